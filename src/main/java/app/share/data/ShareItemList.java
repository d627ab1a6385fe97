/*
 * Ordered share items; addItem creates an empty item, appends it and returns it to be filled.
 */
package app.share.data;

import java.util.ArrayList;

public class ShareItemList extends ArrayList<ShareItem> {

    public ShareItem addItem(String path) {
        ShareItem item = new ShareItem();
        item.setUnused(path);
        this.add(item);
        return item;
    }
}

/* EOF */
