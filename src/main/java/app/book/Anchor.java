/*
 * Records a reading position: the collection, book and chapter annotation it points into, plus an
 * integer offset that starts at 0. The has methods report whether book and chapter are set, and
 * setters let the position move.
 */
package app.book;

public class Anchor {

    private Book2 book;
    private Bible bible;
    private Annotation chapter;
    private int offset = 0;

    public Anchor() {
    }

    /**
     * The offset stays 0 here, and only setOffset changes it.
     */
    public Anchor(Bible bible, Book2 book, Annotation chapter) {
        this.bible = bible;
        this.book = book;
        this.chapter = chapter;
    }

    public boolean hasChapter() {
        return chapter != null;
    }

    public boolean hasBook() {
        return book != null;
    }

    public Book2 getBook() {
        return book;
    }


    public Bible getBible() {
        return bible;
    }

    public Annotation getChapter() {
        return chapter;
    }

    public int getOffset() {
        return offset;
    }


    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setBook(Book2 book) {
        this.book = book;
    }

    public void setChapter(Annotation chapter) {
        this.chapter = chapter;
    }


}
