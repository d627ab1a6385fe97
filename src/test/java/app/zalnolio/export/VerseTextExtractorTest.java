/*
 * Checks how VerseTextExtractor gives each timing on a page's audio its text from a page imported
 * from USFM lines. extract parses tab-separated timing lines onto that audio, runs the extractor
 * with phrase splitting and headings on and a fixed set of end characters, and returns the audio's
 * timings, which now carry their text.
 */
package app.zalnolio.export;

import static org.junit.Assert.assertEquals;

import app.book.AppContext;
import app.book.Book;
import app.book.Book2;
import app.book.BookType;
import app.book.SplitMode;
import app.book.VerseKeyList;
import app.main.core.engine.book.importer.ReferenceLineParser;
import app.zalnolio.marker.UsfmSerializer;

import java.util.List;

import org.junit.Test;

public class VerseTextExtractorTest {

  private final AppContext app = new AppContext();

  private VerseKeyList extract(Book2 book, int page, String timings) {
    Book audio = book.getAudio(page);
    // Each line holds a start, an end and a label separated by tabs.
    new ReferenceLineParser().parseLines(List.of(timings.split("\n")), audio, null);
    ExportSettings settings = new ExportSettings();
    settings.setSplitPhrases(true);
    settings.setSectionHeadings(true);
    settings.setPhraseEndChars(". ? ! : ; ,");
    new VerseTextExtractor(settings, app.getSettings().getMarkerMap()).applyVerseText(book, book.findPage(page));
    return audio.getTimings();
  }

  @Test
  public void partialPhrasesStartAtTheWordTheirNumberGives() {
    Book2 book = new Book2();
    new UsfmSerializer(app).importBook(List.of("\\c 1", "\\p", "\\v 1 A man came to us, sent from God."), book);

    // 1a_2 starts at the second word and 1a_4 at the fourth, so verse 1 splits into A, man came
    // and to us, and then 1b takes the rest after the comma.
    VerseKeyList keys = extract(book, 1, "0\t1\t1a\n1\t2\t1a_2\n2\t3\t1a_4\n3\t4\t1b");

    assertEquals("A", keys.get(0).getText());
    assertEquals("man came", keys.get(1).getText());
    assertEquals("to us,", keys.get(2).getText());
    assertEquals("sent from God.", keys.get(3).getText());
  }

  @Test
  public void aSingleFileStoryIsTimedByPageNumbers() {
    Book2 book = new Book2();
    new UsfmSerializer(app).importBook(List.of("\\page 1",
        "\\p A shepherd \\w had|lemma=\"have\"\\w* \\add many\\add* sheep.\\f + \\ft Or: lambs.\\f*",
        "\\page 2", "\\s One is lost", "\\p He looked, and looked.", "\\zs (music)"), book);
    book.setSplitMode(SplitMode.SINGLE_FILE);

    // Labels here are page numbers: 2s1 is page 2's heading, and label 3 names a page the story
    // does not have, so its text is empty.
    VerseKeyList keys = extract(book, 1, "0\t1\t1\n1\t2\t2s1\n2\t3\t2\n3\t4\t3");

    assertEquals(BookType.PICTURE_STORY, book.getBookType());
    // The \w markup with its attributes and the \add markup are reduced to their words, and the
    // footnote is dropped.
    assertEquals("A shepherd had many sheep.", keys.get(0).getText());
    assertEquals("One is lost", keys.get(1).getText());
    // The (music) line after the paragraph is not part of page 2's text.
    assertEquals("He looked, and looked.", keys.get(2).getText());
    assertEquals("", keys.get(3).getText());
  }
}
