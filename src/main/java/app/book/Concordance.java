package app.book;

import app.ui.model.TranslationMap;

/**
 * Texts by language, such as the footer of a book or a collection.
 */
public class Concordance extends TranslationMap {
}
