/*
 * Checks how ScriptureApp maps a pager position in a collection to an anchor, that is a book and
 * chapter. With swiping between books on, positions run on through every book, and with it off,
 * positions count only the current book's pages.
 */
package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;

import app.book.Anchor;
import app.book.AppContext;
import app.book.Bible;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScriptureAppTest {

    /**
     * Renders an anchor as the book's short title and the chapter's page number, for example "JHN
     * 2".
     */
    private static String name(Anchor anchor) {
        return anchor.getBook().getShortTitle() + " " + anchor.getChapter().getPageNumber();
    }

    @Test
    public void aPagerPositionLeadsToItsBookAndChapter() {
        ScriptureApp app = (ScriptureApp) RuntimeEnvironment.getApplication();
        AppContext library = app.getLibrary();
        Bible bible = library.getBible();

        // Swiping between books, the pages run through all books
        assertEquals("JHN 2", name(app.getAnchorAt(bible, 1)));
        // Position 1 is John 2, so John starts at 0. John's three chapters take positions 0 to 2,
        // and the glossary's first page falls at 3.
        assertEquals("GLO 1", name(app.getAnchorAt(bible, 3)));
        // Else through the current book
        library.getSettings().getFeatures().setBoolean("book-swipe-between-books", false);
        library.setCurrentBook(bible.findBook("GLO"));
        // With the flag off, position 0 is the first page of the current book, which was just set
        // to GLO.
        assertEquals("GLO 1", name(app.getAnchorAt(bible, 0)));
    }
}
