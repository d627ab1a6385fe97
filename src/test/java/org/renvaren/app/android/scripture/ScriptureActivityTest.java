/*
 * Starts ScriptureActivity on the library the app ships and checks what the first screen loads:
 * the collection, its current book and chapter, verse text, audio timings, interface strings and a
 * scheduled alarm. Other tests edit the shared library before the activity is built, to start with
 * an empty collection or on the picture story, or they switch the theme and read the app bar and
 * status bar colours back. Each change to the session must come before buildActivity, because
 * setup reads it while starting.
 */
package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import app.book.Annotation;
import app.book.AppContext;
import app.book.Book2;
import app.book.Element;
import app.book.VerseKeyList;
import app.common.util.Localizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScriptureActivityTest {

    @Test
    public void startsOnTheLibraryTheAppShips() {
        // setup drives the activity through create, start and resume.
        ScriptureActivity activity = Robolectric.buildActivity(ScriptureActivity.class).setup().get();
        AppContext session = activity.getSession();

        assertTrue(activity.isLoaded());
        assertEquals("C01", session.getBible().getName());
        assertEquals(2, activity.getBookSet().size());
        // The reading screen opens on the first book
        Book2 john = session.getCurrentBook();
        assertEquals("JHN", john.getShortTitle());
        assertEquals("John", activity.getTitle().toString());
        // in the reading screen itself: only a song book has a screen of its own
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        // which shows its first chapter
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // assertSame checks identity, so the session holds the very page object the book returns,
        // not a copy.
        assertSame(john.findPage(1), session.getCurrentChapter());
        TextView page = (TextView) activity.getBookFragment().getPageView().getChildAt(0);
        assertTrue(page.getText().toString().startsWith("The Word became flesh\n1 In the beginning was the Word,"));
        // Its USFM text and the timings of chapter 1's audio
        Annotation chapter1 = john.findPage(1);
        // The verse is the fourth element of the chapter, and it is rebuilt as marker, number and
        // text joined by spaces.
        Element verse1 = chapter1.getElements().get(3);
        assertEquals("v 1 In the beginning was the Word, and the Word was with God, and the Word was God.",
                verse1.getMarker() + " " + verse1.getNumber() + " " + verse1.getText());
        VerseKeyList timings = john.getAudioFor(chapter1).getTimings();
        assertEquals(9, timings.size());
        // Index 8 is the last of the nine timings.
        assertEquals(20500, timings.get(8).getStartTime());
        // The interface strings of the app definition are in use
        assertEquals("Search", Localizer.INSTANCE.getString("Menu_Search"));
        // The app's settings ask for the daily reminder
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(Shadows.shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void aCollectionWithoutBooksStartsWithNoReadingScreen() {
        // The application's library is the session the activity will use, so the edits below are
        // already in place when it starts.
        AppContext session = ((ScriptureApp) RuntimeEnvironment.getApplication()).getLibrary();
        session.getBible().getBooks().clear();
        // With no books and no current book, setup builds no reading-screen fragment, so
        // getBookFragment returns null.
        session.setCurrentBook(null);
        ScriptureActivity activity = Robolectric.buildActivity(ScriptureActivity.class).setup().get();
        assertNull(activity.getBookFragment());
    }

    @Test
    public void theAppBarTakesTheThemesColoursAtStartAndWhenTheThemeChanges() {
        ScriptureActivity activity = Robolectric.buildActivity(ScriptureActivity.class).setup().get();
        // The app bar's container view, whose private background drawable is read by reflection
        // below.
        View bar = activity.findViewById(androidx.appcompat.R.id.action_bar_container);
        // The app definition's PrimaryColor and the theme's PrimaryDarkColor
        assertEquals(Color.parseColor("#3F51B5"), ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor());
        assertEquals(Color.parseColor("#303F9F"), activity.getWindow().getStatusBarColor());
        // The Dark theme chosen in the text-size popup
        Shadows.shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
        // Menu.FIRST + 1 opens a popup. The view tagged "Dark" in its content is clicked, and the
        // colours that follow come from that theme.
        Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag("Dark").performClick();
        assertEquals(Color.parseColor("#181818"), ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor());
        assertEquals(Color.parseColor("#121212"), activity.getWindow().getStatusBarColor());
    }

    @Test
    public void thePictureStoryShowsItsPages() {
        ScriptureApp app = (ScriptureApp) RuntimeEnvironment.getApplication();
        Book2 story = app.getLibrary().getBible().findBook("A01");
        // The current book is set before the activity is built, so the reading screen opens on the
        // story and not on John.
        app.getLibrary().setCurrentBook(story);
        ScriptureActivity activity = Robolectric.buildActivity(ScriptureActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The story has four pages, and the first page's text is the sentence checked below.
        assertEquals(4, story.getPages().size());
        TextView page = (TextView) activity.getBookFragment().getPageView().getChildAt(0);
        assertEquals("A shepherd had a hundred sheep.", page.getText().toString().trim());
    }
}
