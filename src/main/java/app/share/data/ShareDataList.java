/*
 * Creates and appends share data records and finds the first record with a matching kbId. Records
 * without one compare as an empty string, so a null id matches none.
 */
package app.share.data;

import java.util.ArrayList;

/**
* ShareDataList.java
* 
* List of ShareData.java data.
*
 */
public class ShareDataList extends ArrayList<ShareData> {

    public ShareData addData(String path) {
        ShareData data = new ShareData();
        data.setUnused(path);
        this.add(data);
        return data;
    }

    public ShareData findByKbId(String kbId) {

        for(ShareData data : this) {
            if (data.getKbId().equals(kbId)) return data;
        }

        return null;
    }
}

/* EOF */
