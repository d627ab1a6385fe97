/*
 * The formats a book's text can be stored in: SFM or HTML.
 */
package app.book;

public enum BookFormat {
    SFM,
    HTML
}
