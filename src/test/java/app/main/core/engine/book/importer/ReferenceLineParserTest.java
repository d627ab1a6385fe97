/*
 * Feeds label lines to the reference line parser and checks the timings it adds to a chapter, each
 * shown as its level code, key, and start and end in milliseconds.
 */
package app.main.core.engine.book.importer;

import static org.junit.Assert.assertEquals;

import app.book.Book;
import app.book.StartAction;
import app.book.VerseKey;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ReferenceLineParserTest {

  @Test
  public void labelsBecomeTimingsOfVersesPhrasesAndHeadings() {
    Book chapter = new Book();
    // A byte-order mark comes before the duration directive. Where a label's end equals its start,
    // as with title at 2.5 and 4a_2 at 6.0, the end becomes the next label's start, 4.0 and 8.0.
    // The last "." label yields no timing.
    new ReferenceLineParser().parseLines(List.of("\uFEFF\\duration 30.5", "\\background play",
        "0.0\t2.5\ts1", "2.5\t2.5\ttitle", "4.0\t6.0\t4a", "6.0\t6.0\t4a_2",
        "8.0\t9.0\t5-6", "9.0\t11.0\t7b!", "11.0\t12.0\t."), chapter, List.of("title", "12"));

    List<String> keys = new ArrayList<>();
    for (VerseKey key : chapter.getTimings()) {
      keys.add(key.getLevel().getCode() + " " + key.getKey() + " " + key.getStartTime() + "-" + key.getEndTime());
    }
    assertEquals(List.of("heading s1 0-2500", "verse title 2500-4000", "phrase 4=a 4000-6000",
        "phrase 4=a_2 6000-8000", "verse 5-6 8000-9000", "phrase 7=b 9000-11000"), keys);
    // The trailing ! of 7b! is kept as the sixth timing's punctuation.
    assertEquals("!", chapter.getTimings().get(5).getPunctuation());
    assertEquals(30500, chapter.getTotalDuration());
    assertEquals(StartAction.PLAY_FILE, chapter.getStartAction());
  }
}
