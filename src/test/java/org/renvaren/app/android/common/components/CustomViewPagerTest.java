/*
 * Checks CustomViewPager's page-change speed and its swipe lock on a pager of three plain views
 * inside a Robolectric activity. showThreePages runs before each test: it gives the pager an
 * adapter, makes it the activity's content and lays it out at 480 by 800, so pages have a width to
 * scroll by. One test places a FixedSpeedScroller in ViewPager's private scroller field through
 * reflection, and the other sends a touch-down event with swiping off and then on.
 */
package org.renvaren.app.android.common.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomViewPagerTest {

    /**
     * Created again by showThreePages before each test.
     */
    private CustomViewPager pager;

    @Before
    public void showThreePages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        pager = new CustomViewPager(activity);
        // The adapter adds each page view to the container itself and removes it on destroy, and
        // isViewFromObject compares by identity because the item object is the view.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object page) {
                container.removeView((View) page);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object page) {
                return view == page;
            }
        });
        activity.setContentView(pager);
        // Exact measure specs fix the pager's size at 480 by 800.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
    }

    // The reading screen puts its scroller in the pager's private field by this name
    @Test
    public void pageChangesTakeTheDurationOfTheScrollerPutInThePager() throws Exception {
        // getDeclaredField depends on this field name in ViewPager and throws NoSuchFieldException
        // if the name is not there.
        Field field = ViewPager.class.getDeclaredField("mScroller");
        field.setAccessible(true);
        FixedSpeedScroller scroller = new FixedSpeedScroller(pager.getContext(), new DecelerateInterpolator());
        field.set(pager, scroller);
        // The duration is set on the scroller that is already in the pager, so the smooth scroll
        // started below uses it.
        scroller.setDuration(1000);

        pager.setCurrentItem(2, true);

        assertEquals(1000, scroller.getDuration());
        // Page 2 starts at twice the page width of 480, so the scroll ends at x 960.
        assertEquals(960, scroller.getFinalX());
    }

    @Test
    public void swipesAreIgnoredWhilePagingIsLocked() {
        long now = SystemClock.uptimeMillis();
        // A down event at 100,100 with no meta state, used for all three calls below.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0);

        pager.setSwipeable(false);
        // With swiping off, neither interception nor touch handling takes the event.
        assertFalse(pager.onInterceptTouchEvent(down) || pager.onTouchEvent(down));
        pager.setSwipeable(true);
        // With swiping on, the pager's own touch handling takes the same event.
        assertTrue(pager.onTouchEvent(down));
    }
}
