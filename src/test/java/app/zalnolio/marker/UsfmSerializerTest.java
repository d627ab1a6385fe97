/*
 * Checks UsfmSerializer's import of USFM lines into a book's pages and its export back to lines.
 * markers flattens a page's elements into marker, number and text so that whole pages can be
 * compared, and an empty number shows as a doubled space. The tests cover a round trip of the
 * shipped JHN file, how continuation lines join, picture-story pages, and replacing chapters of a
 * book already imported.
 */
package app.zalnolio.marker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.book.Annotation;
import app.book.AppContext;
import app.book.Book2;
import app.book.BookType;
import app.book.Element;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class UsfmSerializerTest {

  private final AppContext app = new AppContext();
  /**
   * The serializer is built on this test's AppContext, whose settings are read again after an
   * import.
   */
  private final UsfmSerializer serializer = new UsfmSerializer(app);

  private static List<String> markers(Annotation page) {
    List<String> list = new ArrayList<>();
    for (Element element : page.getElements()) {
      list.add(element.getMarker() + " " + element.getNumber() + " " + element.getText());
    }
    return list;
  }

  @Test
  public void importThenExportKeepsTheMarkersAndText() throws Exception {
    List<String> lines = Files.readAllLines(Paths.get("src/main/assets/JHN.sfm"), StandardCharsets.UTF_8);
    Book2 book = new Book2();

    serializer.importBook(lines, book);

    assertEquals("JHN", book.getShortTitle());
    assertEquals(3, book.getPages().size());
    assertEquals(List.of("c 1 ", "s1  The Word became flesh", "p  ",
        "v 1 In the beginning was the Word, and the Word was with God, and the Word was God.",
        "v 2 The same was in the beginning with God.",
        "v 3 All things were made through him. Without him, nothing was made that has been made.",
        "v 4 In him was life, and the life was the light of men."), markers(book.findPage(1)));
    assertEquals(3, book.getCoverSection().size());
    assertTrue(app.getSettings().getFeatures().getBoolean("has-verse-numbers"));
    // Exporting the imported book gives back exactly the lines that were read, line for line.
    assertEquals(lines, serializer.buildLines(book));
  }

  @Test
  public void linesJoinTheMarkerBeforeThem() {
    Book2 book = new Book2();
    // The leading byte order mark does not reach the \id value, and a line with no marker joins
    // the verse before it, as do the \w and \f lines, while \rem is dropped and the unknown \zfoo
    // marker is kept as an element of its own.
    serializer.importBook(List.of("\uFEFF\\id TST", "\\ip About this book.", "\\c 1", "\\s Heading", "\\zfoo odd",
        "\\rem not kept", "\\p", "\\v 1 First", "line \\w word|lemma=\"w\"\\w*", "\\f + \\ft note\\f*"), book);

    assertEquals("TST", book.getShortTitle());
    // The \ip line before the first chapter goes to the intro page, not to a chapter.
    assertEquals(List.of("ip  About this book."), markers(book.getIntroPage()));
    assertEquals(List.of("c 1 ", "s  Heading", "zfoo  odd", "p  ",
        "v 1 First line \\w word|lemma=\"w\"\\w* \\f + \\ft note\\f*"), markers(book.findPage(1)));
  }

  @Test
  public void pagesOfAPictureStoryKeepTheirPictureAndTimes() {
    Book2 book = new Book2();
    // \img, \imgms and \imgme are not kept as elements; they give the page its picture and the
    // start and end of its time range.
    serializer.importBook(List.of("\\id STO", "\\page 1", "\\img sheep.jpg", "\\imgms 0", "\\imgme 4.5",
        "\\p A shepherd had sheep.", "\\page 2", "\\p One was lost."), book);

    Annotation page = book.findPage(1);
    assertEquals(BookType.PICTURE_STORY, book.getBookType());
    assertEquals(2, book.getPages().size());
    assertTrue(page.hasBackground() && page.getTimeRange().hasStart() && page.getTimeRange().hasEnd());
    assertEquals(List.of("p  A shepherd had sheep."), markers(page));
  }

  @Test
  public void chaptersAreReplacedOneByOne() {
    Book2 book = new Book2();
    serializer.importBook(List.of("\\id TST", "\\ip Old intro", "\\c 1", "\\p One", "\\c 2", "\\p Two"), book);

    // importBookReplacing swaps in only the chapter its lines hold, and importChapter fills the
    // page it is given.
    serializer.importBookReplacing(List.of("\\c 2", "\\p Second"), book);
    serializer.importChapter(List.of("\\p First"), book, book.findPage(1));

    // After both calls the old intro is gone.
    assertTrue(book.getIntroPage().getElements().isEmpty());
    // Page 1 has no c element after importChapter, since the lines given to it had none, while
    // page 2 keeps the \c 2 from its lines.
    assertEquals(List.of("p  First"), markers(book.findPage(1)));
    assertEquals(List.of("c 2 ", "p  Second"), markers(book.findPage(2)));
  }
}
