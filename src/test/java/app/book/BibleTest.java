/*
 * Tests a Bible built in code: books found by id in either case, chapter offsets across books, and
 * the categories a book takes from BookCatalog when added.
 */
package app.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class BibleTest {

    @Test
    public void findsBooksByIdOrByChapterAcrossBooks() {
        Bible bible = new Bible("C01");
        Book2 genesis = bible.addBook("GEN");
        Book2 exodus = bible.addBook("EXO");
        genesis.setPageCount(50);
        exodus.setPageCount(40);
        assertSame(exodus, bible.findBook("exo"));
        assertNull(bible.findBook("MAT"));
        // Offsets are zero-based chapter indexes. Genesis holds 0 to 49, so Exodus starts at 50
        // and index 49 is still Genesis.
        assertEquals(50, bible.getBookOffset(exodus));
        assertSame(genesis, bible.getBookAt(49));
        assertSame(exodus, bible.getBookAt(50));
    }

    @Test
    public void booksTakeTheirCatalogCategories() {
        Bible bible = new Bible("C01");
        Book2 john = bible.addBook("JHN");
        assertEquals("NT", john.getGroup());
        assertEquals("Gospel", john.getSubgroup());
        assertEquals(BookType.GLOSSARY, bible.addBook("GLO").getBookType());
        assertSame(john, bible.findFirstCanonicalBook());
        // The catalog gives each book's usual chapter count, 10 for Esther.
        assertEquals(10, BookCatalog.getChapterCount("EST"));
    }
}
