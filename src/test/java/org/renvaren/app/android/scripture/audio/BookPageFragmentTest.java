/*
 * Drives BookPageFragment for John in collection C01 inside a plain AppCompatActivity. Helpers
 * open a chapter, read its spanned text, tap a phrase through its ClickableSpan, and gather the
 * text under background spans of one colour. Tests check verse selection, that bookmarks and
 * highlights reload after the in-memory list is cleared, phrase and search marking, and the pages
 * BookPagerAdapter gives with swiping between books on or off and with right-to-left text.
 */
package org.renvaren.app.android.scripture.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.book.AppContext;
import app.book.Book2;
import app.book.BookRef;
import app.ui.model.TextDirection;
import ext.app.base.shared.scripture.search.TextLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.android.scripture.adapters.BookPagerAdapter;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookPageFragmentTest {

    /**
     * A plain host activity, so the fragment is tested without the reading screen around it.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final AppContext session = ((ScriptureApp) activity.getApplication()).getLibrary();

    private BookPageFragment open(int chapter) {
        BookPageFragment page = BookPageFragment.newInstance("C01", "JHN", chapter, 0);
        // Each call adds another fragment, and the newest one's text is what the test reads.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    private static Spanned text(BookPageFragment page) {
        return (Spanned) ((TextView) page.getPageView().getChildAt(0)).getText();
    }

    private static void tap(BookPageFragment page, String words) {
        Spanned text = text(page);
        int at = text.toString().indexOf(words);
        // Clicks the first clickable span that covers where the words start.
        text.getSpans(at, at, ClickableSpan.class)[0].onClick(page.getPageView());
    }

    // The text under the page's background marks of that colour
    private static String marked(BookPageFragment page, int color) {
        Spanned text = text(page);
        StringBuilder marked = new StringBuilder();
        // Spans come back in the order Spanned returns them, and each matching one adds its text
        // and a '|'.
        for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class)) {
            if (span.getBackgroundColor() == color) {
                marked.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span))).append('|');
            }
        }
        return marked.toString();
    }

    @Test
    public void showsTheChapterAndATapSelectsAVerse() {
        BookPageFragment page = open(1);
        assertTrue(text(page).toString().startsWith("The Word became flesh\n1 In the beginning was the Word,"));

        tap(page, "The same was in the beginning");
        // The tapped phrase lies in verse 2 of chapter 1.
        assertEquals(new BookRef("C01.JHN.1.2"), page.getSelectedVerse());
        // Tapping the selected verse again clears the selection.
        tap(page, "The same was in the beginning");
        assertFalse(page.hasSelection());
    }

    @Test
    public void bookmarksAndHighlightsAreKeptAndLoadAgain() {
        BookPageFragment page = open(1);
        tap(page, "In the beginning");
        page.toggleBookmark();
        tap(page, "All things");
        page.onStyleSelected(2);
        // Applying a style ends the selection.
        assertFalse(page.hasSelection());

        // Clears the chapter's in-memory annotations, so any marks on the page reopened next must
        // come from what was kept.
        session.getBibles().get(0).findBook("JHN").findPage(1).getAnnotationItems().clear();
        Spanned text = text(open(1));
        ForegroundColorSpan bookmark = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        // The bookmark colours only the verse number "1 ".
        assertEquals("1 ", text.subSequence(text.getSpanStart(bookmark), text.getSpanEnd(bookmark)).toString());
        BackgroundColorSpan highlight = text.getSpans(0, text.length(), BackgroundColorSpan.class)[0];
        assertTrue(text.subSequence(text.getSpanStart(highlight), text.getSpanEnd(highlight)).toString().startsWith("All things"));
    }

    @Test
    public void marksTheAudiosPhraseOrVerseAndSearchMatches() {
        BookPageFragment page = open(1);
        page.highlightPhrase("1b", "#FFFF00", 1, true);
        // "#FFFF00" is compared as 0xFFFFFF00, fully opaque. Key "1b" marks only the clause "and
        // the Word was with God,".
        assertEquals("and the Word was with God,|", marked(page, 0xFFFFFF00));
        page.highlightPhrase("3", "#FFFF00", 1, false);
        // Key "3" with false marks the whole of verse 3.
        assertEquals("All things were made through him. Without him, nothing was made that has been made.|", marked(page, 0xFFFFFF00));
        page.highlightPhrase("3", "", 0, true);
        // An empty colour with 0 removes the mark.
        assertEquals("", marked(page, 0xFFFFFF00));

        page.showSearchResult(new TextLocation(new BookRef("C01.JHN.1.4"), "Light"));
        // The query "Light" marks the lowercase "light" in verse 4.
        assertEquals("light|", marked(page, 0x66FFC107));
        page.clearSearchResult();
        assertEquals("", marked(page, 0x66FFC107));
    }

    @Test
    public void pagesFollowTheBookOrTheWholeCollectionInItsDirection() {
        Book2 john = session.getBibles().get(0).findBook("JHN");
        session.setCurrentBook(john);
        BookPagerAdapter collection = new BookPagerAdapter(activity, activity.getSupportFragmentManager(),
                session, session.getBibles().get(0), 3, 0);
        // Swiping runs across the whole collection. John's three chapters are positions 0 to 2, so
        // the glossary's one page is at 3.
        assertEquals(11, collection.getCount());
        assertEquals("GLO 1", describe(collection, 3));
        // The picture story's first page
        assertEquals("A01 1", describe(collection, 4));

        session.getSettings().getFeatures().setBoolean("book-swipe-between-books", false);
        session.getBibles().get(0).getDefaultOptions().setTextDirection(TextDirection.RIGHT_TO_LEFT);
        BookPagerAdapter book = new BookPagerAdapter(activity, activity.getSupportFragmentManager(),
                session, session.getBibles().get(0), 3, 0);
        // With swiping off, only John's three chapters are paged.
        assertEquals(3, book.getCount());
        // Right to left reverses the order, so position 0 is chapter 3.
        assertEquals("JHN 3", describe(book, 0));
        // No page has been made primary yet.
        assertNull(book.getPrimaryItem());
    }

    /**
     * Reads the book id and chapter from the fragment arguments the adapter sets.
     */
    private static String describe(BookPagerAdapter adapter, int position) {
        Bundle args = adapter.getItem(position).requireArguments();
        return args.getString("book-id") + " " + args.getInt("chapter");
    }
}
