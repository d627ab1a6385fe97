/*
 * Orders annotations for display, and the sort mode chosen at construction picks the key for every
 * comparison. BY_DATE compares timestamps, newest first. Any other mode compares by position:
 * first the collection's index in the context's list, then the book's index in that collection,
 * then the chapter, then the section read as a number. Each key is used only when the keys before
 * it tie.
 */
package app.annotation.io;

import app.book.AppContext;
import app.book.Bible;
import app.book.BookRef;
import app.ui.util.PathUtils;

import java.util.Comparator;

/**
 * Orders annotations by their place (collection, book, chapter and section, in the app's order),
 * or by date, newest first and undated last.
 */
public class AnnotationComparator implements Comparator<AnnotationItem> {

    private final AppContext context;
    private final AnnotationSortMode mode;

    public AnnotationComparator(AppContext context, AnnotationSortMode mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public int compare(AnnotationItem a, AnnotationItem b) {
        if (mode == AnnotationSortMode.BY_DATE) {
            long timeA = a.hasDate() ? a.getDate().getTime() : Long.MIN_VALUE;
            long timeB = b.hasDate() ? b.getDate().getTime() : Long.MIN_VALUE;
            // The arguments are swapped so that larger (newer) times come first. An undated item
            // gets Long.MIN_VALUE, so it sorts after every dated one.
            return Long.compare(timeB, timeA);
        }
        int result = Integer.compare(bibleIndex(a), bibleIndex(b));
        if (result == 0) {
            result = Integer.compare(bookIndex(a), bookIndex(b));
        }
        if (result == 0) {
            result = Integer.compare(chapter(a), chapter(b));
        }
        if (result == 0) {
            result = Integer.compare(PathUtils.toInt(a.getSection()), PathUtils.toInt(b.getSection()));
        }
        return result;
    }

    private Bible findBible(AnnotationItem item) {
        return item.hasReference() ? context.findBible(item.getReference().getBibleId()) : null;
    }

    private int bibleIndex(AnnotationItem item) {
        return context.getBibles().indexOf(findBible(item));
    }

    private int bookIndex(AnnotationItem item) {
        Bible bible = findBible(item);
        // When no collection is found, this gives -1, which places the item before books at index
        // 0 or higher in the same collection position.
        return bible != null ? bible.indexOfBook(item.getReference().getBookId()) : -1;
    }

    private int chapter(AnnotationItem item) {
        BookRef ref = item.getReference();
        return ref != null ? ref.getChapter() : 0;
    }
}
