package org.renvaren.app.android.scripture.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import app.book.Annotation;
import app.book.AppContext;
import app.book.Bible;
import app.book.Book2;

import org.renvaren.app.android.scripture.audio.BookPageFragment;

/**
 * BookPagerAdapter.java
 *
 * The chapter pages of a book collection in a pane of the reading screen: the current book's
 * introduction page first when it has one, then its chapters; the pages of all the collection's
 * books when swiping between books ("book-swipe-between-books"); in reverse order when the
 * collection's text runs right to left.
 *
 */
public class BookPagerAdapter extends FragmentStatePagerAdapter {

    private final FragmentManager manager;
    private final AppContext session;
    private final Bible bible;
    private final Book2 book;
    private final int count;
    private final int pane;
    private final boolean swipeBetweenBooks;
    private final List<BookPageFragment> pages = new ArrayList<>();
    private BookPageFragment primaryItem = null;
    private boolean pagingDisabled = false;

    /**
     * The pages of the session's current book in the collection, whose visible chapters are count;
     * pane 0 is the first pane.
     */
    public BookPagerAdapter(Context app, FragmentManager manager, AppContext session, Bible bible, int count, int pane) {
        // Keeps the older visibility behaviour, where the pager tells its pages they are shown
        // through setUserVisibleHint.
        super(manager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.manager = manager;
        this.session = session;
        this.bible = bible;
        this.count = count;
        this.pane = pane;
        swipeBetweenBooks = session.getSettings().getFeatures().getBoolean("book-swipe-between-books");
        Book2 current = session.getCurrentBook();
        // The book is looked up in this collection by the current book's short title, so it is
        // null when there is no current book or this collection lacks it; getCount is then 0
        // unless swiping between books.
        book = current != null ? bible.findBook(current.getShortTitle()) : null;
    }

    @Override
    public int getCount() {
        if (swipeBetweenBooks) {
            return session.getPageCount(bible);
        }
        // The count given leaves out the introduction: 12 chapters with an introduction give 13
        // pages.
        return book != null ? count + (book.hasIntroPage() ? 1 : 0) : 0;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Right to left, position 0 is the last page: with 13 pages, position 0 gives index 12.
        // ScriptureApp.getAnchorAt must map positions the same way.
        int index = bible.isRightToLeft() ? getCount() - position - 1 : position;
        Book2 pageBook = swipeBetweenBooks ? session.getBookAt(bible, index) : book;
        int chapter = -1;
        if (pageBook != null) {
            if (swipeBetweenBooks) {
                index -= session.getBookOffset(bible, pageBook);
            }
            // The post-decrement both tests for the introduction and shifts the later pages down
            // by one; without an introduction the test is skipped and index is left as is. Chapter
            // 0 is the introduction page.
            if (pageBook.hasIntroPage() && index-- == 0) {
                chapter = 0;
            } else {
                List<Annotation> chapters = session.getVisibleChapters(pageBook);
                // An index past the visible chapters leaves chapter -1, an empty page.
                if (index < chapters.size()) {
                    chapter = chapters.get(index).getPageNumber();
                }
            }
        }
        BookPageFragment page = BookPageFragment.newInstance(bible.getName(),
                pageBook != null ? pageBook.getShortTitle() : "", chapter, pane);
        // Tracked so clear can remove every page made; destroyItem drops them again.
        pages.add(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        pages.remove(object);
        super.destroyItem(container, position, object);
    }

    // The page shown becomes the primary one; the page left keeps no selection
    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // The page swiped away loses its verse selection, so a selection never stays on a page no
        // longer shown.
        if (object != primaryItem) {
            if (primaryItem != null) {
                primaryItem.clearSelection();
            }
            primaryItem = (BookPageFragment) object;
        }
    }

    // The page shown; none while the pager cannot page to the current chapter
    public BookPageFragment getPrimaryItem() {
        return pagingDisabled ? null : primaryItem;
    }

    public void setPagingDisabled(boolean disabled) {
        pagingDisabled = disabled;
    }

    // Removes the pages from the screen before their pager goes
    public void clear() {
        if (!pages.isEmpty()) {
            FragmentTransaction transaction = manager.beginTransaction();
            for (BookPageFragment page : pages) {
                transaction.remove(page);
            }
            // Runs at once, even after the state is saved, so the pages are gone before their
            // pager is.
            transaction.commitNowAllowingStateLoss();
            pages.clear();
        }
        primaryItem = null;
    }
}
