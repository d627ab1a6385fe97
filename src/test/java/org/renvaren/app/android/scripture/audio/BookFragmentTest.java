package org.renvaren.app.android.scripture.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.book.AppContext;
import app.book.Book2;
import app.book.BookRef;
import app.book.Element;
import e.a.a.b.b.render.ViewMode;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureActivity;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.android.scripture.adapters.BookPagerAdapter;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BookFragmentTest {

    private final ScriptureApp app = (ScriptureApp) RuntimeEnvironment.getApplication();
    private final AppContext session = app.getLibrary();
    private ActivityController<ScriptureActivity> controller;
    private ViewGroup panes;

    private void start() {
        controller = Robolectric.buildActivity(ScriptureActivity.class).setup();
        // The pager creates its pages through posted work, so the looper is idled before the
        // container is read.
        shadowOf(Looper.getMainLooper()).idle();
        panes = controller.get().getBookFragment().getView().findViewById(R.id.pagerContainer);
    }

    private TextView page(int pane) {
        ViewPager pager = (ViewPager) panes.getChildAt(pane);
        // The adapter's primary item is the page the pager is showing.
        return (TextView) ((BookPagerAdapter) pager.getAdapter()).getPrimaryItem().getPageView().getChildAt(0);
    }

    // The text of the page a pane shows
    private String shown(int pane) {
        return page(pane).getText().toString();
    }

    // A swipe to the page: the pager settles on it over the frames the screen draws
    private void swipe(int pane, int position) {
        ViewPager pager = (ViewPager) panes.getChildAt(pane);
        // This is a smooth scroll, so the pager lands on the page only after its animation has
        // run.
        pager.setCurrentItem(position, true);
        settle(pager);
    }

    // The pane's pager dragged by dx
    private void drag(int pane, int dx) {
        drag(panes.getChildAt(pane), dx);
    }

    // A finger drags the view by dx (a pager to the left for the next page) and lets go
    static void drag(View view, int dx) {
        // The finger goes down, makes two moves and lifts, 20 ms apart, and the path is centred on
        // the view. For a width of 480 and dx -200 the x values are 340, 240, 140, 140. With dx 0
        // it is a tap at the middle.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, actions[i], (view.getWidth() - dx) / 2 + dx * Math.min(i, 2) / 2, 100, 0));
        }
        settle(view);
    }

    private static void settle(View view) {
        // Two seconds covers the scroll animation. No frames are drawn here, so computeScroll is
        // called by hand to apply the scroller's position, and the last idle runs what the page
        // change posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.computeScroll();
        view.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, int y) {
        long time = SystemClock.uptimeMillis();
        // An x of 5 keeps the touch inside the view. Only y moves the divider.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipingShowsTheNextChapterAndRecordsTheVisit() {
        start();
        Book2 john = session.getCurrentBook();
        // A drag of -200 goes left, to the next page, which is John 2.
        drag(0, -200);
        assertSame(john.findPage(2), session.getCurrentChapter());
        assertTrue(shown(0).startsWith("The wedding at Cana"));
        // The visit is recorded under collection C01.
        assertEquals(new BookRef("C01", "JHN", 2), app.getHistory().getLastItem().getRef());
        // On to the glossary and back to John 3
        drag(0, -200);
        // The drags go to John 3, then the glossary, then back to John 3. The title follows the
        // book, and the last visit is John 3 again.
        drag(0, -200);
        drag(0, 200);
        assertEquals("John", controller.get().getTitle().toString());
        assertEquals(new BookRef("C01", "JHN", 3), app.getHistory().getLastItem().getRef());
    }

    @Test
    public void aRebuiltScreenKeepsTheBookSwipedTo() {
        start();
        // Position 3 is the glossary's first page when pages run through all books.
        swipe(0, 3);
        shadowOf(controller.get()).clickMenuItem(Menu.FIRST);
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Going back rebuilt the book fragment's view, so the old container is gone and is looked
        // up again.
        panes = controller.get().getBookFragment().getView().findViewById(R.id.pagerContainer);
        assertEquals("GLO", session.getCurrentBook().getShortTitle());
        assertTrue(shown(0).startsWith("Rabbi"));
    }

    @Test
    public void aChapterOfOnlyItsMarkerIsNotShown() {
        session.getSettings().getFeatures().setBoolean("book-swipe-between-books", false);
        List<Element> chapter2 = session.getBible().findBook("JHN").findPage(2).getElements();
        // Only the first element, the chapter's marker, is kept, so chapter 2 has no text.
        chapter2.subList(1, chapter2.size()).clear();
        start();
        // With the empty chapter 2 left out, position 1 of John's pages is chapter 3.
        swipe(0, 1);
        assertTrue(shown(0).startsWith("Jesus and Nicodemus"));
    }

    @Test
    public void aChapterOfOnlyItsMarkerTakesNoPageAmongTheBooks() {
        List<Element> chapter2 = session.getBible().findBook("JHN").findPage(2).getElements();
        chapter2.subList(1, chapter2.size()).clear();
        start();
        // From John 1, two drags land on the glossary. Chapter 3 comes first, because the emptied
        // chapter 2 takes no position.
        drag(0, -200);
        drag(0, -200);
        assertTrue(shown(0).startsWith("Rabbi"));
    }

    @Test
    public void twoPanesShowBothCollectionsAtOneChapter() {
        session.getSettings().getLayouts().setDefaultLayout(ViewMode.TWO_PANE);
        start();
        assertTrue(shown(0).contains("1 In the beginning was the Word"));
        // Child 2 of the container is the second pane's pager.
        assertTrue(shown(2).startsWith("1 Au commencement était la Parole"));
        // The second pane follows a swipe of the first
        swipe(0, 2);
        // Position 2 is John 3, shown here in the second collection.
        assertTrue(shown(2).startsWith("1 Mais il y eut un homme d’entre les pharisiens, nommé Nicodème"));
        // The divider dragged to the top collapses the first pane; a tap on it gives the pane its size back
        View first = panes.getChildAt(0);
        int size = first.getHeight();
        // The divider's handle is the second child of the container's parent.
        View handle = ((ViewGroup) panes.getParent()).getChildAt(1);
        // The press starts at a y equal to the first pane's height and moves to 0.
        touch(handle, MotionEvent.ACTION_DOWN, size);
        touch(handle, MotionEvent.ACTION_MOVE, 0);
        touch(handle, MotionEvent.ACTION_UP, 0);
        assertEquals(0, first.getHeight());
        // A tap with no move gives back the height the pane had before it collapsed.
        touch(handle, MotionEvent.ACTION_DOWN, 0);
        touch(handle, MotionEvent.ACTION_UP, 0);
        assertEquals(size, first.getHeight());
    }

    @Test
    public void theAppBarsTextSizePopupResizesThePageText() {
        start();
        shadowOf(controller.get()).clickMenuItem(Menu.FIRST + 1);
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((SeekBar) popup.findViewById(R.id.seekBarTextSize)).setProgress(20);
        // Progress 20 gives a page text size of 30, scaled by density into pixels.
        assertEquals(30 * app.getResources().getDisplayMetrics().density, page(0).getTextSize(), 0.1);
    }

    @Test
    public void aPictureStoryInLandscapeIsShownOnBlack() {
        session.setCurrentBook(session.getBible().findBook("A01"));
        // The qualifier is set before start, so the first layout is the landscape one.
        RuntimeEnvironment.setQualifiers("+land");
        start();
        assertEquals(Color.BLACK, ((ColorDrawable) panes.getChildAt(0).getBackground()).getColor());
        RuntimeEnvironment.setQualifiers("+port");
        // The screen is rebuilt with portrait resources, so the panes are looked up again.
        controller.configurationChange();
        panes = controller.get().getBookFragment().getView().findViewById(R.id.pagerContainer);
        assertEquals(Color.WHITE, ((ColorDrawable) panes.getChildAt(0).getBackground()).getColor());
    }
}
