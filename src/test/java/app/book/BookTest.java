/*
 * Tests how a chapter Book works out its duration: from text in seconds, else the sum of its
 * clips, else 5000 ms.
 */
package app.book;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BookTest {

    @Test
    public void durationTextTakesACommaOrAPoint() {
        Book comma = new Book();
        // The text is in seconds and takes either decimal separator: 12,5 and 12.5 both give 12500
        // ms.
        comma.setDurationText("12,5");
        Book point = new Book();
        point.setDurationText("12.5");
        assertEquals(12500, comma.getTotalDuration());
        assertEquals(12500, point.getTotalDuration());
    }

    @Test
    public void totalDurationFallsBackToTheClipsThenADefault() {
        Book chapter = new Book();
        assertEquals(5000, chapter.getTotalDuration());
        chapter.addItem().setDuration(1000);
        chapter.addItem().setDuration(2000);
        assertEquals(3000, chapter.getTotalDuration());
    }
}
