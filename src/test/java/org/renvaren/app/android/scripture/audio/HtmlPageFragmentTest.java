/*
 * Opens the pages the reading screen's app bar offers: bookmarks, notes, highlights, history and
 * contents. A link on a page is followed by passing its asset URL to the web view client, then
 * running the main looper for 100 ms. The tests check what each page lists, then share, open,
 * delete and edit items through links such as "S-0", "I-0", "D-0", "E-0" and "A-0". They also
 * check the effects on the reading screen's marked text, the started share intent and the saved
 * annotation file. Contents come from a definition parsed into the session before the activity
 * starts.
 */
package org.renvaren.app.android.scripture.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.book.AppContext;
import app.contents.ContentsParserFactory;
import app.book.BookRef;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.common.components.AppWebView;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureActivity;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// The pages of annotations, history and contents that the reading screen's app bar offers
@RunWith(RobolectricTestRunner.class)
public class HtmlPageFragmentTest {

    private final ScriptureApp app = (ScriptureApp) RuntimeEnvironment.getApplication();
    private final AppContext session = app.getLibrary();
    /**
     * Set by each test before any helper is used.
     */
    private ScriptureActivity activity;

    private void open(int action) {
        shadowOf(activity).clickMenuItem(action);
        // Running the looper lets the fragment transaction the menu item started complete.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The page shown in the screen's place
    private AppWebView page() {
        // Whatever fragment is in the main content supplies the web view; the cast fails if its
        // view is not an AppWebView.
        return (AppWebView) activity.getSupportFragmentManager().findFragmentById(R.id.mainContent).getView();
    }

    private String html() {
        // The HTML of the most recent loadDataWithBaseURL call on the page.
        return shadowOf(page()).getLastLoadDataWithBaseURL().data;
    }

    // A link of the page, as its web view's client hears it
    private void follow(String link) {
        shadowOf(page()).getWebViewClient().shouldOverrideUrlLoading(page(), "file:///android_asset/" + link);
        // Runs main-looper work due within the next 100 ms, so delayed page updates take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // The text of the verse, or the page, marked on the reading screen
    private String marked() {
        Spanned text = (Spanned) ((TextView) activity.getBookFragment().getPageView().getChildAt(0)).getText();
        BackgroundColorSpan mark = text.getSpans(0, text.length(), BackgroundColorSpan.class)[0];
        return text.subSequence(text.getSpanStart(mark), text.getSpanEnd(mark)).toString();
    }

    // Writes the text in the dialog shown and presses OK
    private static void answer(SelectionBarTest bar, String text) {
        // Fills the first EditText found in the latest dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        bar.shown(dialog.getWindow().getDecorView(), EditText.class, new ArrayList<>()).get(0).setText(text);
        bar.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void theAppBarOffersThePagesOfTheFeaturesOnAndBackReturnsToTheReadingScreen() {
        // Notes are turned off before the activity builds its menu, so the item at Menu.FIRST + 4
        // is missing.
        session.getSettings().getFeatures().setBoolean("annotation-notes", false);
        activity = Robolectric.buildActivity(ScriptureActivity.class).setup().get();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals("Bookmarks", menu.findItem(Menu.FIRST + 3).getTitle());
        assertNull(menu.findItem(Menu.FIRST + 4));
        assertEquals("Highlights", menu.findItem(Menu.FIRST + 5).getTitle());
        assertEquals("History", menu.findItem(Menu.FIRST + 6).getTitle());
        // No contents are shipped
        assertNull(menu.findItem(Menu.FIRST + 7));
        open(Menu.FIRST + 5);
        // The highlights page is recognised by its body class.
        assertTrue(html().contains("<body class=\"annotations\""));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // After back, the reading screen's fragment is in the main content again.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof BookFragment);
    }

    @Test
    public void theSelectionBarsBookmarkAndNoteAreListedOpenedSharedChangedAndRemoved() throws Exception {
        SelectionBarTest bar = new SelectionBarTest();
        activity = bar.activity;
        bar.selectVerse();
        bar.click(bar.button(R.drawable.ic_bookmark_border_black_24dp));
        // Bookmarks the selected verse, then opens the note dialog, which is answered with
        // "Creation".
        bar.click(bar.button(R.drawable.ic_note_black_24dp));
        answer(bar, "Creation");

        open(Menu.FIRST + 3);
        assertTrue(html().contains("John 1:3\n</div>\n<div class=\"annotation-item-text") && html().contains(SelectionBarTest.VERSE));
        follow("S-0");
        // The started activity wraps the share intent in EXTRA_INTENT, as a chooser does, and the
        // shared text is the reference, a newline, then the verse.
        Intent sent = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("John 1:3\n" + SelectionBarTest.VERSE, sent.getStringExtra(Intent.EXTRA_TEXT));
        follow("I-0");
        // Opening the bookmark marks its verse on the reading screen.
        assertEquals(SelectionBarTest.VERSE, marked());
        // The bookmarks page is opened again, because following "I-0" left it for the reading
        // screen.
        open(Menu.FIRST + 3);
        follow("D-0");
        assertFalse(html().contains(SelectionBarTest.VERSE));

        // Menu.FIRST + 4 is the notes page, present here because notes were not turned off.
        open(Menu.FIRST + 4);
        // "E-0" shows the edit link "A-0", which opens the dialog whose answer replaces the note's
        // text.
        follow("E-0");
        assertTrue(html().contains("<a href=\"A-0\">") && html().contains(" Edit</a>") && html().contains("Creation"));
        follow("A-0");
        answer(bar, "Made");
        assertTrue(html().contains("Made"));
        String file = Files.readString(bar.saved("a-C01-JHN-001.xml").toPath());
        // The saved file has the edited note and no bookmark, which was deleted above.
        assertTrue(file.contains("<text>Made</text>") && !file.contains("bookmark"));
    }

    @Test
    public void theHistoryPageOpensAVisit() {
        // A visit to John 3 long ago, then the start on John 1
        app.recordVisit(new BookRef("C01", "JHN", 3));
        // Dating the visit at time 0 makes it old, ahead of the start on John 1.
        app.getHistory().getLastItem().setDate(new Date(0));
        activity = Robolectric.buildActivity(ScriptureActivity.class).setup().get();
        open(Menu.FIRST + 6);
        assertTrue(html().contains("John 3\n</div>"));
        // The first history item opens John 3.
        follow("I-0");
        assertEquals(3, session.getCurrentChapter().getPageNumber());
        assertTrue(((TextView) activity.getBookFragment().getPageView().getChildAt(0)).getText().toString().startsWith("Jesus and Nicodemus"));
    }

    @Test
    public void theContentsOpenAtStartOnTheirFirstScreenAndFollowTheirItems() throws Exception {
        // A contents definition read as the app's start reads contents.xml
        ContentsParserFactory parser = new ContentsParserFactory();
        parser.setModel(session.getContentsModel());
        // Screen s1 lists "More", which links to screen s2, and s2 lists a John 3 reference with a
        // two-pane layout.
        parser.parse(new ByteArrayInputStream(("<contents>"
                + "<contents-item id=\"more\"><title lang=\"en\">More</title><link type=\"screen\" target=\"s2\"/></contents-item>"
                + "<contents-item id=\"john\"><title lang=\"en\">Nicodemus</title><link type=\"reference\" target=\"JHN.3\"/>"
                + "<layout mode=\"two\"/></contents-item>"
                + "<contents-screen id=\"s1\"><item id=\"more\"/></contents-screen>"
                + "<contents-screen id=\"s2\"><item id=\"john\"/></contents-screen></contents>").getBytes(StandardCharsets.UTF_8)));
        activity = Robolectric.buildActivity(ScriptureActivity.class).setup().get();
        assertEquals("Contents", shadowOf(activity).getOptionsMenu().findItem(Menu.FIRST + 7).getTitle());
        // With contents defined, the app starts on their first screen rather than on a chapter.
        assertTrue(html().contains("<div class=\"contents-title\">More</div>"));
        follow("I-0");
        assertTrue(html().contains("<div class=\"contents-ref\">John 3</div>"));
        // Back returns from screen s2 to s1.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(html().contains("More</div>"));
        follow("I-0");
        // The first "I-0" goes to s2 and the second opens John 3 on the reading screen.
        follow("I-0");
        assertEquals(3, session.getCurrentChapter().getPageNumber());
        // Two panes, a divider between them
        assertEquals(3, ((ViewGroup) activity.getBookFragment().getView().findViewById(R.id.pagerContainer)).getChildCount());
    }
}
