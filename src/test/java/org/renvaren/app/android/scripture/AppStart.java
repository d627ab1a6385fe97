/*
 * Starts ScriptureActivity under Robolectric and prints, for each collection in the session, every
 * book with its page count and its total number of audio timings. It then lets the main looper run
 * its queued work, so the reading screen shows a chapter, and prints the app title, the chapter's
 * number text, the collection title and the page's text. Nothing is asserted, and a failure shows
 * only as an exception.
 */
package org.renvaren.app.android.scripture;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import app.book.Annotation;
import app.book.Bible;
import app.book.Book;
import app.book.Book2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.audio.BookFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, and prints what it loaded and the chapter its reading screen shows:
 * mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        ScriptureActivity activity = Robolectric.buildActivity(ScriptureActivity.class).setup().get();
        for (Bible bible : activity.getSession().getBibles()) {
            System.out.println("Collection " + bible.getName() + ": " + bible.getDisplayTitle());
            for (Book2 book : bible.getBooks()) {
                // Sums the timings over all of the book's audio chapters, so a book with two
                // audios of 9 and 5 timings prints 14.
                int timings = 0;
                for (Book chapter : book.getAudios()) {
                    timings += chapter.getTimings().size();
                }
                System.out.println("  " + book.getShortTitle() + " " + book.getFullTitle() + ": "
                        + book.getPages().size() + " pages, " + timings + " audio timings");
            }
        }
        // Page content is posted to the main looper and does not exist until that queue is run.
        shadowOf(Looper.getMainLooper()).idle();
        BookFragment reader = activity.getBookFragment();
        Annotation chapter = activity.getSession().getCurrentChapter();
        System.out.println("Screen: " + activity.getTitle() + " " + chapter.getNumberText() + " ("
                + reader.getCurrentBible().getDisplayTitle() + ")");
        // The page's text is the first child of the page view.
        System.out.println(((TextView) reader.getPageView().getChildAt(0)).getText());
    }
}
