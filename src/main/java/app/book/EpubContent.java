package app.book;

/**
 * The EPUB text of a book or a book collection.
 */
public class EpubContent {

    private String text;

    public void setText(String text) {
        this.text = text;
    }
}
