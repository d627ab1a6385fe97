package ext.app.base.android.common;

import app.book.AppContext;
import app.core.BaseApplication;
import app.core.PopupHost;
import app.ui.editor.ItemEditor;

/**
 * AppActivity.java
 *
 * The app's activity base: its session, the item editor bound to it, and the analytics handler;
 * it shows popups such as the text-size popup.
 *
 */
public abstract class AppActivity extends PopupHost {

    private ItemEditor itemEditor = null;

    public abstract AppContext getSession();

    public ItemEditor getItemEditor() {
        if (itemEditor == null) {
            itemEditor = new ItemEditor();
            itemEditor.init(this, getSession());
        }
        return itemEditor;
    }

    // The app's analytics handler
    public AnalyticsHandler getAnalytics() {
        return ((BaseApplication) getApplication()).getAnalyticsHandler();
    }
}
