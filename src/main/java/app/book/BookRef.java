package app.book;

import app.ui.util.PathUtils;

import java.util.Objects;

/**
 * A place in the books: a book of a collection, and a chapter and verse in it.
 * As text it is written "C01.JHN.3.16"; the collection and the verse may be left out.
 */
public class BookRef {

    private String bibleId = "";
    private String bookId = "";
    private int chapter = 0;
    private int verse = 0;

    public BookRef(String reference) {
        int numbers = 0;
        for (String part : PathUtils.split(reference != null ? reference : "", '.')) {
            if (PathUtils.isInteger(part)) {
                if (numbers++ == 0) {
                    chapter = PathUtils.toInt(part);
                } else {
                    verse = PathUtils.toInt(part);
                }
            } else if (PathUtils.hasText(part)) {
                // A name before the book's is the collection's
                bibleId = bookId;
                bookId = part;
            }
        }
    }

    public BookRef(String bibleId, String bookId, int chapter) {
        this.bibleId = bibleId != null ? bibleId : "";
        this.bookId = bookId != null ? bookId : "";
        this.chapter = chapter;
    }

    public String getBibleId() {
        return bibleId;
    }

    public boolean hasBibleId() {
        return PathUtils.isNotEmpty(bibleId);
    }

    public String getBookId() {
        return bookId;
    }

    public boolean hasBookId() {
        return PathUtils.isNotEmpty(bookId);
    }

    public int getChapter() {
        return chapter;
    }

    public boolean hasChapter() {
        return chapter > 0;
    }

    public int getVerse() {
        return verse;
    }

    public boolean hasVerse() {
        return verse > 0;
    }

    // The verse of an annotation, as its section is written ("9", "9-10")
    public void setSection(String section) {
        this.verse = PathUtils.getNumericVerse(section);
    }

    public String getDisplayName() {
        return bookId + " " + chapter + (hasVerse() ? ":" + verse : "");
    }

    // The text that BookRef(String) reads back
    public String toRefString() {
        return (hasBibleId() ? bibleId + "." : "") + bookId + "." + chapter + (hasVerse() ? "." + verse : "");
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BookRef)) {
            return false;
        }
        BookRef ref = (BookRef) obj;
        return bibleId.equals(ref.bibleId) && bookId.equals(ref.bookId) && chapter == ref.chapter && verse == ref.verse;
    }

    @Override
    public int hashCode() {
        return Objects.hash(bibleId, bookId, chapter, verse);
    }
}
