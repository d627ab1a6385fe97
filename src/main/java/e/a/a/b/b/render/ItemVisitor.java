/*
 * Callback that takes an annotation along with a Bible and Book2.
 */
package e.a.a.b.b.render;

import app.book.Annotation;
import app.book.Bible;
import app.book.Book2;

public interface ItemVisitor {

    void visit(Bible bible, Book2 book, Annotation item);
}
