/*
 * Robolectric tests that drive the search screen of ScriptureActivity. Each test opens it from the
 * app bar, types a query and presses search, then idles the main looper. The tests then read the
 * hits from the session's search results and from the views, either the web page or the list.
 * openSearch must run before search or text, because it sets root. After the reading screen
 * replaces the search fragment, root has to be looked up again by calling openSearch a second
 * time.
 */
package org.renvaren.app.android.scripture.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.book.AppContext;
import app.book.BookRef;
import lib.app.core.shared.scripture.book.SearchResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.common.components.AppWebView;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureActivity;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    private ScriptureActivity activity;
    private AppContext session;
    private View root;

    @Before
    public void start() {
        // Runs each paused AsyncTask's background work inline on the calling thread, so a search
        // is done as soon as the button is clicked. Its results, posted to the main looper, arrive
        // on the next idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(ScriptureActivity.class).setup().get();
        session = activity.getSession();
    }

    // The app bar's search action
    private void openSearch() {
        shadowOf(activity).clickMenuItem(Menu.FIRST);
        // Idling commits the fragment transaction that the menu click queued; without it the
        // lookup below would still find the previous fragment.
        shadowOf(Looper.getMainLooper()).idle();
        // Reassigned on every call, since navigating to the reading screen and back puts a new
        // fragment, with new views, into mainContent.
        root = activity.getSupportFragmentManager().findFragmentById(R.id.mainContent).getView();
    }

    private void search(String query) {
        ((EditText) root.findViewById(R.id.edtSearch)).setText(query);
        root.findViewById(R.id.btnSearch).performClick();
        // Delivers the search results posted by the inline background task.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the hits from the session rather than the screen, so it works for both the web page
     * and the list. Each hit becomes a reference string such as "C01.JHN.2.1".
     */
    private List<String> hits() {
        List<String> refs = new ArrayList<>();
        for (SearchResult result : session.getSearchResults()) {
            refs.add(result.getReference().toRefString());
        }
        return refs;
    }

    @Test
    public void searchesTheShippedBooksAndShowsTheHitsInTheWebPage() {
        openSearch();
        // Whole-word matching is on by default, and the accent option is hidden.
        assertTrue(((CheckBox) root.findViewById(R.id.chkWholeWords)).isChecked());
        assertEquals(View.GONE, root.findViewById(R.id.chkAccents).getVisibility());

        // "wed" is no whole word of the text
        search("wed");
        assertEquals("No matches found", text(R.id.lblSearchProgress));
        // The progress button switches the ViewSwitcher back to child 0, the entry view.
        root.findViewById(R.id.btnSearchProgress).performClick();
        assertEquals(0, ((ViewSwitcher) root.findViewById(R.id.viewSwitcher)).getDisplayedChild());

        // An input button inserts its text at the cursor; accents are not matched, within words too
        EditText entry = root.findViewById(R.id.edtSearch);
        entry.setText("Cn");
        // The cursor sits between "C" and "n". The first button of the first row of the first
        // button group inserts its text there, turning "Cn" into "Cán".
        entry.setSelection(1);
        ((ViewGroup) ((ViewGroup) ((ViewGroup) root.findViewById(R.id.viewButtons)).getChildAt(0)).getChildAt(0))
                .getChildAt(0).performClick();
        assertEquals("Cán", entry.getText().toString());
        ((CheckBox) root.findViewById(R.id.chkWholeWords)).setChecked(false);
        root.findViewById(R.id.btnSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("C01.JHN.2.1", "C01.JHN.3.3"), hits());
        assertEquals("2 found", text(R.id.lblSearchInfoRight));
        AppWebView page = (AppWebView) ((ViewGroup) root.findViewById(R.id.searchResults)).getChildAt(0);
        // Each hit is written as a link "R-<n>", where n is the hit's zero-based index. "R-1" is
        // therefore the second hit, JHN.3.3.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("href=\\\"R-1\\\""));
        // The collection does not allow long-press select
        assertFalse(page.isLongClickable());

        // A link opens its hit in the reading screen
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/R-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, session.getCurrentChapter().getPageNumber());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof BookFragment);

        // The hits are shown again; the button then leaves them for a new search
        openSearch();
        assertEquals("2 found", text(R.id.lblSearchInfoRight));
        assertTrue(shadowOf((AppWebView) ((ViewGroup) root.findViewById(R.id.searchResults)).getChildAt(0))
                .getLastLoadDataWithBaseURL().data.contains("can’t"));
        root.findViewById(R.id.btnSearchProgress).performClick();
        assertEquals(0, ((ViewSwitcher) root.findViewById(R.id.viewSwitcher)).getDisplayedChild());
    }

    @Test
    public void showsTheHitsInTheListWhenNoCollectionHasItsOwnTextOptions() {
        // Switching the default text options on makes the screen show the hits in a ListView
        // instead of the web page.
        session.getBible().getDefaultOptions().setDefault(true);
        openSearch();
        // Headings are not searched
        search("Nicodemus");
        ListView list = root.findViewById(R.id.lstView);
        // Only the verse John 3:1 matches.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("John 3:1", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("1 found", text(R.id.lblSearchInfoRight));

        list.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, session.getCurrentChapter().getPageNumber());
        // Opening a hit also records its chapter in the app history, as the BookRef of collection,
        // book and chapter.
        assertEquals(new BookRef("C01", "JHN", 3), ((ScriptureApp) activity.getApplication()).getHistory().getLastItem().getRef());
        // The reading screen, in one pane, marks the match on the chapter's page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Spanned page = (Spanned) ((TextView) activity.getBookFragment().getPageView().getChildAt(0)).getText();
        // The first BackgroundColorSpan is taken as the mark, and its range must cover exactly the
        // query text.
        BackgroundColorSpan mark = page.getSpans(0, page.length(), BackgroundColorSpan.class)[0];
        assertEquals("Nicodemus", page.subSequence(page.getSpanStart(mark), page.getSpanEnd(mark)).toString());
    }

    // A collection with its own text options takes the query in the item editor's field
    @Test
    public void cancelLeavesOneInlineEntryField() {
        session.getBible().getDefaultOptions().setEnabled(true);
        openSearch();
        ViewGroup panel = root.findViewById(R.id.searchEntry);
        // The field count is taken before the search, so the assertion shows that the search and
        // cancel cycle adds no further entry field.
        int fields = panel.getChildCount();
        ((EditText) panel.getChildAt(0)).setText("Nicodemus");
        root.findViewById(R.id.btnSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        root.findViewById(R.id.btnSearchProgress).performClick();
        assertEquals(fields, panel.getChildCount());
    }

    @Test
    public void aHitOutsideAnyVerseIsMarkedOnItsPage() {
        openSearch();
        search("title");
        // The only match for "title" has a two-part reference with no verse number. Its link is
        // "R-0", the first hit.
        assertEquals(Arrays.asList("C01.GLO.1"), hits());
        AppWebView results = (AppWebView) ((ViewGroup) root.findViewById(R.id.searchResults)).getChildAt(0);
        shadowOf(results).getWebViewClient().shouldOverrideUrlLoading(results, "file:///android_asset/R-0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Spanned page = (Spanned) ((TextView) activity.getBookFragment().getPageView().getChildAt(0)).getText();
        BackgroundColorSpan mark = page.getSpans(0, page.length(), BackgroundColorSpan.class)[0];
        assertEquals("title", page.subSequence(page.getSpanStart(mark), page.getSpanEnd(mark)).toString());
    }
}
