/*
 * Base editor for shared items and groups: init stores the host, then bindAll walks every item and
 * then every group from the host's settings, calling the per-element hooks, which do nothing here
 * so subclasses can override them.
 */
package app.ui.editor;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import app.book.AppContext;
import app.share.data.ShareData;
import app.share.data.ShareDataList;
import app.share.data.ShareItem;
import app.share.data.ShareItemList;

public class ItemEditor {
    private AppContext host;

    public void onItemRemoved(ShareData item) {}

    public EditText createEntryField(Context context) {
        return new AppCompatEditText(context);
    }

    protected ShareDataList getItems() {
        return host.getSettings().getItems();
    }

    protected ShareItemList getGroups() {
        return host.getSettings().getGroups();
    }

    /**
     * Must run before bindAll, getItems or getGroups, since host stays null until this call.
     */
    public void init(Context context, AppContext host) {
        this.host = host;
    }

    public boolean isReadOnly() {
        return false;
    }

    public void bindAll() {
        for (ShareData item : getItems()) {
            onItemBound(item);
        }
        for (ShareItem group : getGroups()) {
            onGroupBound(group);
        }
    }

    public void onGroupBound(ShareItem group) {
    }

    public void onItemBound(ShareData item) {
    }
}
