package org.renvaren.app.android.common.components;

import android.content.Context;
import android.widget.ScrollView;

/**
 * PageView.java
 *
 * The scrolling view of a chapter page. Its bottom padding keeps the end of the text clear
 * of the bars shown over it.
 *
 */
public class PageView extends ScrollView {

    public PageView(Context context) {
        super(context);
        setFillViewport(true);
        setClipToPadding(false);
    }

    // Whether a line at this height in the page is on the screen, clear of the bars
    public boolean isOnScreen(int y) {
        return y >= getScrollY() && y < getScrollY() + getHeight() - getPaddingBottom();
    }
}
