/*
 * Tests Book2 on its own: pages built from a page spec, chapter start times from per-chapter
 * audio, and title lists gathered from chapter markers. Pages appear only after reconcilePages,
 * which rebuilds them from the current spec.
 */
package app.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class Book2Test {

    private static List<Integer> pageNumbers(Book2 book) {
        List<Integer> numbers = new ArrayList<>();
        for (Annotation page : book.getPages()) {
            numbers.add(page.getPageNumber());
        }
        return numbers;
    }

    @Test
    public void pageSpecGivesThePages() {
        Book2 book = new Book2();
        // Ranges and single numbers mix: 1-5 plus 7 make six pages, with 6 skipped.
        book.setPageSpec("1-5 7");
        assertEquals(6, book.getPageCount());
        book.reconcilePages();
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 7), pageNumbers(book));

        // Reconciling again drops the pages the new spec leaves out, so page 7 is gone.
        book.setPageSpec("2-3");
        book.reconcilePages();
        assertEquals(Arrays.asList(2, 3), pageNumbers(book));
        assertNull(book.findPage(7));
    }

    @Test
    public void chapterStartTimesFollowTheAudioOfEarlierChapters() {
        Book2 book = new Book2();
        // Audio added out of order is kept sorted by chapter. getAudio(2) creates chapter 2's
        // entry between 1 and 3, and that entry gets its duration from text.
        book.getOrAddAudio(3, "c3").getMainItem().setDuration(30000);
        book.getOrAddAudio(1, "c1").getMainItem().setDuration(10000);
        book.getAudio(2).setDurationText("20.5");
        book.setPageSpec("1-3");
        book.reconcilePages();

        assertEquals(2, book.getAudios().get(1).getId());
        assertEquals(0, book.getPageStartTime(1));
        // Each earlier chapter adds its duration plus 1000 ms: 10000 + 1000 = 11000, then 11000 +
        // 20500 + 1000 = 32500.
        assertEquals(11000, book.getPageStartTime(2));
        assertEquals(32500, book.getPageStartTime(3));
        // The total is the last start plus its duration: 32500 + 30000 = 62500.
        assertEquals(62500, book.getTotalDuration());
        // 20000 ms falls in chapter 2, which runs from 11000 to 32500.
        assertEquals(2, book.getChapterNumberAt(20000));

        // One audio file for a whole picture story: its timings mark where each page starts
        Book2 story = new Book2();
        story.setBookType(BookType.PICTURE_STORY);
        story.setSplitMode(SplitMode.SINGLE_FILE);
        // A timing from 12.5 s to 20 s marked with reference 2 starts page 2. The page starts at
        // 13500, 1000 ms after the 12.5 s mark.
        story.getOrAddAudio(1, "story").addTiming("12.5", "20").setReference("2");
        assertEquals(13500, story.getPageStartTime(2));
    }

    /**
     * Writes each entry as position and label, each ended by a bar, so order and content compare
     * as one string.
     */
    private static String items(BookmarkList items) {
        StringBuilder text = new StringBuilder();
        for (Bookmark item : items) {
            text.append(item.getPosition()).append(' ').append(item.getLabel()).append('|');
        }
        return text.toString();
    }

    @Test
    public void songItemsAreEachPagesFirstTitleByNumberAndByTitle() {
        Book2 book = new Book2();
        // Only each chapter's first title counts, and both zs and s are titles. Chapter 1's later
        // heading and chapter 2's plain paragraph add nothing.
        book.addChapter("1").addMarker("zs", "", "Zeta");
        book.findPage(1).addMarker("s", "", "A later heading");
        book.addChapter("2").addMarker("p", "", "No title");
        book.addChapter("3").addMarker("s", "", "alpha");
        assertEquals("1 Zeta|3 alpha|", items(book.getCachedItems()));
        // alpha comes before Zeta although Z sorts before a by character code, so the sort by
        // title ignores case.
        assertEquals("3 alpha|1 Zeta|", items(book.getItemsByTitle()));
        // Gathered anew from a new text
        book.clear();
        book.addChapter("4").addMarker("s", "", "beta");
        // Only beta remains, so clear also drops the cached list, not just the chapters.
        assertEquals("4 beta|", items(book.getItemsByTitle()));
    }
}
