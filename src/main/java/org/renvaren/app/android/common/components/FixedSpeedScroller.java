package org.renvaren.app.android.common.components;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * FixedSpeedScroller.java
 *
 * A scroller that takes the same time for every scroll, however far it goes: put in a view pager
 * in place of its own so that page changes last a chosen duration.
 *
 */
public class FixedSpeedScroller extends Scroller {

    public static final int DEFAULT_DURATION = 400;

    private int duration = DEFAULT_DURATION;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignoredDuration) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
