package lib.app.core.shared.scripture.book;

import app.book.BookRef;

/**
 * A place the search found: its reference and the text around the match.
 */
public class SearchResult {

    private final BookRef reference;
    private final String context;

    public SearchResult(BookRef reference, String context) {
        this.reference = reference;
        this.context = context;
    }

    public BookRef getReference() {
        return reference;
    }

    public String getContext() {
        return context;
    }
}
