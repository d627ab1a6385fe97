/*
 * A ViewPager that can ignore user swipes and report its size changes. While swipeable is false,
 * both touch hooks return false, so the pager neither takes gestures from its children nor scrolls
 * itself. Page changes made in code are not blocked by these overrides. Each resize is passed on
 * to at most one listener, after the base class has handled it.
 */
package org.renvaren.app.android.common.components;

import android.content.Context;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * CustomViewPager.java
 *
 * A view pager whose swiping can be turned off, and which tells a listener when its size changes.
 *
 */
public class CustomViewPager extends ViewPager {

    private boolean swipeable = true;
    private SizeChangedListener sizeChangedListener = null;

    public CustomViewPager(Context context) {
        super(context);
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    public void setSizeChangedListener(SizeChangedListener listener) {
        this.sizeChangedListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // This short-circuits: when the pager is not swipeable, the base class never sees the
        // event.
        return swipeable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeable && super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(width, height, oldWidth, oldHeight);
        }
    }

    public interface SizeChangedListener {
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }
}
