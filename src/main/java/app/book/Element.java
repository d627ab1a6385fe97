package app.book;

import app.ui.util.PathUtils;

/**
 * One USFM element of a page: its marker, number and text.
 */
public class Element {

    private String marker;
    private String number;
    private String text;

    public Element(String marker, String number, String text) {
        this.marker = marker;
        this.number = number;
        this.text = text;
    }

    public String getMarker() {
        return marker;
    }

    public String getNumber() {
        return number;
    }

    public String getText() {
        return text;
    }

    // Continues the text with the next line of the file
    public void appendText(String line) {
        text = text.isEmpty() ? line : text + " " + line;
    }

    public boolean isText() {
        return PathUtils.isNotEmpty(text);
    }
}
