package lib.app.core.shared.scripture.render;

import app.book.Bible;

/**
 * Where a search looks: the book collection that the host is showing.
 */
public class SearchContext {

    private final Bible bible;

    /**
     * Holds the collection as given; getBible returns the same object.
     */
    public SearchContext(Bible bible) {
        this.bible = bible;
    }

    public Bible getBible() {
        return bible;
    }
}
