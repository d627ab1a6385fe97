package app.book;

/**
 * A descriptive text, such as the description of a book collection.
 */
public class BibleInfo {

    private String text;

    public void setText(String text) {
        this.text = text;
    }
}
