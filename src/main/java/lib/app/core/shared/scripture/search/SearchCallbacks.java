package lib.app.core.shared.scripture.search;

import app.book.Annotation;
import app.book.Bible;
import app.book.Book2;
import lib.app.core.shared.scripture.book.SearchResult;
import lib.app.core.shared.scripture.render.SearchContext;

/**
 * What the search engine asks of the one who runs it. Called on the thread the search runs on.
 */
public interface SearchCallbacks {

    // The collection to search
    SearchContext getSearchContext();

    // A verse that matches
    void publishResult(SearchResult result);

    // The book's text is needed and not there yet: load it
    void onTextLoaded(Bible bible, Book2 book);

    // The chapter that is searched next
    void onPassageLoaded(Bible bible, Book2 book, Annotation page);
}
