/*
 * Drives the song book. openSongs makes it the current book, starts ScriptureActivity, and builds
 * SongActivity from the intent that activity tried to start. Each test then works the song list:
 * it sorts by number or title, keeps the order across a recreate, and opens a song. After a song
 * is picked, the test cycles the stored ScriptureActivity controller back to the front so the
 * reading screen shows the chosen song. The rows helper flattens the list into "number title|"
 * text for comparison.
 */
package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.book.AppContext;
import app.book.Book2;
import app.contents.ContentsParserFactory;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.audio.HtmlPageFragment;
import org.renvaren.app.android.scripture.audio.SongListFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SongActivityTest {

    /**
     * The application's library, shared by both activities; changes made here are seen when they
     * start.
     */
    private final AppContext session = ((ScriptureApp) RuntimeEnvironment.getApplication()).getLibrary();
    private final Book2 songBook = session.getBible().findBook("S01");
    /**
     * Kept so a test can later pause, stop and resume the reading screen that launched the songs.
     */
    private ActivityController<ScriptureActivity> start;

    // The reading screen, started on the song book, opens it in its own screen
    private ActivityController<SongActivity> openSongs() {
        // The song book must be current before setup, or the reading screen would not start
        // SongActivity.
        session.setCurrentBook(songBook);
        start = Robolectric.buildActivity(ScriptureActivity.class).setup();
        // The intent the reading screen asked to start becomes SongActivity's launch intent.
        Intent intent = shadowOf(start.get()).getNextStartedActivity();
        return Robolectric.buildActivity(SongActivity.class, intent).setup();
    }

    @Test
    public void songBookListsItsSongsByNumberOrTitleAndATapOpensTheSong() {
        SongActivity activity = openSongs().get();
        ScriptureActivity reader = start.get();
        ListView list = activity.findViewById(R.id.lstView);
        assertEquals("1 What a Friend We Have in Jesus|2 Amazing Grace|3 Be Thou My Vision|", rows(list));
        // The number column: at least 40dp, its text in the ui.song.number style (16px)
        float density = activity.getResources().getDisplayMetrics().density;
        TextView number = (TextView) ((LinearLayout) list.getAdapter().getView(0, null, list)).getChildAt(0);
        // Layout params are in pixels, so 40dp is 40 times the density.
        assertTrue(number.getLayoutParams().width >= 40 * density);
        // Text size is read in pixels, with a tolerance of 0.1.
        assertEquals(16 * density, number.getTextSize(), 0.1);

        // The app bar's sort action shows the list by title
        assertEquals("Sort by title", shadowOf(activity).getOptionsMenu().findItem(Menu.FIRST + 2).getTitle());
        shadowOf(activity).clickMenuItem(Menu.FIRST + 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The list is looked up again after the sort rather than reused.
        list = activity.findViewById(R.id.lstView);
        // Title order is alphabetical: Amazing, Be, What.
        assertEquals("2 Amazing Grace|3 Be Thou My Vision|1 What a Friend We Have in Jesus|", rows(list));

        // Under title order, row 0 is "2 Amazing Grace", so the session's chapter becomes page 2.
        list.performItemClick(null, 0, 0);
        assertSame(songBook.findPage(2), session.getCurrentChapter());
        assertTrue(activity.isFinishing());
        // The reading screen, in front again, shows the song's page
        start.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        TextView page = (TextView) reader.getBookFragment().getPageView().getChildAt(0);
        assertTrue(page.getText().toString().startsWith("Amazing Grace"));
    }

    @Test
    public void theSongListKeepsItsOrderWhenTheDeviceTurns() {
        ActivityController<SongActivity> songs = openSongs();
        // Switches to title order before the recreate.
        shadowOf(songs.get()).clickMenuItem(Menu.FIRST + 2);
        songs.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After the recreate the action still offers "Sort by number", so the title order
        // survived. A second click returns to number order.
        assertEquals("Sort by number", shadowOf(songs.get()).getOptionsMenu().findItem(Menu.FIRST + 2).getTitle());
        shadowOf(songs.get()).clickMenuItem(Menu.FIRST + 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 What a Friend We Have in Jesus|2 Amazing Grace|3 Be Thou My Vision|",
                rows(songs.get().findViewById(R.id.lstView)));
    }

    @Test
    public void aSongChosenUnderContentsThatTheAppOpensOnIsShown() throws Exception {
        ContentsParserFactory parser = new ContentsParserFactory();
        parser.setModel(session.getContentsModel());
        // Defines one contents item linking to a screen that lists that same item.
        parser.parse(new ByteArrayInputStream(("<contents><contents-item id=\"s\"><link type=\"screen\" target=\"m\"/></contents-item>"
                + "<contents-screen id=\"m\"><item id=\"s\"/></contents-screen></contents>").getBytes()));
        SongActivity songs = openSongs().get();
        // Even with contents defined, SongActivity still opens on its song list.
        assertTrue(songs.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof SongListFragment);
        // The song chosen there is shown on the reading screen, with no screen under it
        ((ListView) songs.findViewById(R.id.lstView)).performItemClick(null, 1, 0);
        start.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        TextView page = (TextView) start.get().getBookFragment().getPageView().getChildAt(0);
        assertTrue(page.getText().toString().startsWith("Amazing Grace"));
        // No back-stack entry means no contents page lies under the reading screen.
        assertEquals(0, start.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void theSongScreensBookmarksActionShowsTheBookmarks() {
        SongActivity songs = openSongs().get();
        assertEquals("Bookmarks", shadowOf(songs).getOptionsMenu().findItem(Menu.FIRST + 3).getTitle());
        shadowOf(songs).clickMenuItem(Menu.FIRST + 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(songs.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof HtmlPageFragment);
    }

    /**
     * getView is called with no view to reuse, so each row is built fresh. Child 0 is the number
     * and child 1 the title, joined by a space and ended by '|'.
     */
    private static String rows(ListView list) {
        StringBuilder text = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            LinearLayout row = (LinearLayout) adapter.getView(i, null, list);
            text.append(((TextView) row.getChildAt(0)).getText()).append(' ')
                    .append(((TextView) row.getChildAt(1)).getText()).append('|');
        }
        return text.toString();
    }
}
