/*
 * Extends Anchor with a text string that is null until setText is called.
 */
package app.book;

public class TextAnchor extends Anchor {
    private String text;

    public TextAnchor() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
