package app.book;

/**
 * The search index of a book collection.
 */
public class SearchIndex {
}
