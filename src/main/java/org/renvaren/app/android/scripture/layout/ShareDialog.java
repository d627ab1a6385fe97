package org.renvaren.app.android.scripture.layout;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.book.AppContext;
import app.ui.settings.AppSettings;
import app.utils.GraphicsUtils;
import e.a.a.a.a.popup.TextItem;
import e.a.a.a.a.popup.TextItemList;
import ext.app.base.android.common.AppActivity;

/**
 * ShareDialog.java
 *
 * The choice of what to share (text, audio or video): a popup of items, each an icon and a label,
 * that tells its listener the id of the item tapped.
 *
 */
public class ShareDialog {

    /**
     * The activity builds the item views and the popup.
     */
    private final AppActivity activity;
    private final AppContext session;
    private OnShareOptionSelectedListener listener = null;
    private View host = null;
    private PopupWindow popupWindow = null;

    public ShareDialog(AppActivity activity, AppContext session) {
        this.activity = activity;
        this.session = session;
    }

    public void setListener(OnShareOptionSelectedListener listener) {
        this.listener = listener;
    }

    // The view whose window shows the popup
    public void setHost(View host) {
        this.host = host;
    }

    // Shows the items at the foot of the host's window, just above the anchor, x pixels off its centre
    public void show(TextItemList items, int x, View anchor) {
        // The icon and label colour falls back to grey, and the background to white, when the
        // style value does not parse as a colour.
        AppSettings settings = session.getSettings();
        int color = GraphicsUtils.parseColorOr(settings.getStyleProperty("ui.bar.text-select.icon", "color"), Color.GRAY);
        String background = settings.getStyleRegistry().getColor("PopupBackgroundColor", settings.getCurrentTheme());
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(GraphicsUtils.parseColorOr(background, Color.WHITE));
        for (TextItem item : items) {
            layout.addView(createItemView(item, color));
        }
        // Focusable, so the popup takes the window's focus while it is shown.
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // setHost must have been called first. With bottom gravity, y counts up from the foot of
        // the window, so an offset of the anchor's height puts the popup just above an anchor
        // sitting there.
        popupWindow.showAtLocation(host, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, x, anchor.getHeight());
    }

    private TextView createItemView(final TextItem item, int color) {
        TextView view = new TextView(activity);
        // One 12dp measure serves as the padding on every side and as the gap between icon and
        // label; at density 2 that is 24 pixels.
        int padding = GraphicsUtils.dpToPx(activity, 12);
        view.setPadding(padding, padding, padding, padding);
        view.setCompoundDrawablePadding(padding);
        view.setCompoundDrawablesWithIntrinsicBounds(GraphicsUtils.tintDrawable(
                ResourcesCompat.getDrawable(activity.getResources(), item.getIconRes(), null), color), null, null, null);
        view.setTextColor(color);
        view.setText(item.getText());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup from the latest show before the listener hears the choice; with
                // no listener, a tap only closes it.
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onShareOptionSelected(item.getId());
                }
            }
        });
        return view;
    }

    // Hears the share option chosen: 100 text, 101 audio, 102 video
    public interface OnShareOptionSelectedListener {
        void onShareOptionSelected(int option);
    }
}
