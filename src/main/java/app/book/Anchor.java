package app.book;

public class Anchor {

    private Book2 book;
    private Bible bible;
    private Annotation annotation;
    private int offset = 0;

    public Anchor() {
    }

    public Anchor(Bible bible, Book2 book, Annotation annotation) {
        this.bible = bible;
        this.book = book;
        this.annotation = annotation;
    }

    public boolean hasChapter() {
        return annotation != null;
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
        return annotation;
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

    public void setAnnotation(Annotation annotation) {
        this.annotation = annotation;
    }


}
