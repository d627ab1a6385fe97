package org.renvaren.app.android.scripture;

import app.book.Annotation;
import app.book.Bible;
import app.book.Book2;
import lib.app.core.shared.scripture.render.SearchContext;

/**
 * ScriptureHost.java
 *
 * The screen a search works for: it says which collection to search, loads the text the search
 * needs, and learns of each passage the search reaches. Called on the search's thread.
 *
 */
public interface ScriptureHost {

    SearchContext getSearchContext();

    // Loads the book's text
    void handleTextLoaded(Bible bible, Book2 book);

    // The passage is reached; when show is set it is to be shown
    void handlePassageLoaded(Bible bible, Book2 book, Annotation page, boolean show);
}
