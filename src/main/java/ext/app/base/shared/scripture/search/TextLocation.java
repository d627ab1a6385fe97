package ext.app.base.shared.scripture.search;

import app.book.BookRef;

/**
 * TextLocation.java
 *
 * A place in the text to show, such as a search match: its reference (book, chapter and verse)
 * and the text found there ("" for the whole verse).
 *
 */
public class TextLocation {

    private final BookRef reference;
    private final String text;

    public TextLocation(BookRef reference, String text) {
        this.reference = reference;
        this.text = text != null ? text : "";
    }

    public BookRef getReference() {
        return reference;
    }

    public String getText() {
        return text;
    }

    // The same place and the same text
    public boolean isSame(TextLocation location) {
        return location != null && reference.equals(location.reference) && text.equals(location.text);
    }
}
