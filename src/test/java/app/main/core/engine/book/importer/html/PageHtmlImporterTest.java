/*
 * Tests importing an HTML picture book into pages. The sample has a cover, two numbered pages and
 * back matter, and only the numbered pages become pages, each with a background picture. The first
 * numbered page also carries background music, a pan-and-zoom motion and a 4.5 s duration. The
 * second test removes the first picture's style and checks that the motion is still read.
 */
package app.main.core.engine.book.importer.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.book.Annotation;
import app.book.Book;
import app.book.Book2;
import app.book.BookFormat;
import app.book.BookType;
import app.book.StartAction;
import app.ui.model.MediaEntry;
import app.ui.model.MediaType;

import org.junit.Test;

public class PageHtmlImporterTest {

  /**
   * The first numbered page takes its picture from a CSS background-image URL with escaped quotes
   * and a percent-encoded space, and gives its motion as start and end rectangles plus a duration.
   * The second page uses a plain img tag and has two sentences.
   */
  private static final String HTML = "<html><head><meta name=\"BloomFormatVersion\" content=\"2.0\"/></head><body>\n"
      + "<div class=\"bloom-page cover\"><div class=\"bloom-editable\" lang=\"en\">The Lost Sheep</div></div>\n"
      + "<div class=\"bloom-page numberedPage\" data-backgroundaudio=\"field%20music.mp3\" data-backgroundaudiovolume=\"0.5\">"
      + "<div class=\"bloom-backgroundImage\" style=\"background-image:url(&quot;sheep%201.jpg&quot;)\""
      + " data-initialrect=\"0 0 1 1\" data-finalrect=\"0.2 0.2 0.6 0.6\" data-duration=\"4.5\"></div>\n"
      + "<div class=\"bloom-editable\" lang=\"en\"><span class=\"audio-sentence\" id=\"s1\">A shepherd had sheep.</span></div>\n"
      + "</div><div class=\"bloom-page numberedPage\"><img src=\"hill.jpg\"/>\n"
      + "<div class=\"bloom-editable\" lang=\"en\"><span class=\"audio-sentence\" id=\"s2\">One was lost.</span>"
      + "<span class=\"audio-sentence\" id=\"s3\">He looked.</span></div></div>\n"
      + "<div class=\"bloom-page bloom-backMatter\">The end</div></body></html>";

  @Test
  public void eachStoryPageBecomesAPageWithItsPictureAndAudio() {
    Book2 book = new Book2();
    book.setBookFormat(BookFormat.HTML);
    book.getFrames().findOrCreate("index.htm").setContent(HTML);
    // Only s1.mp3 and s2.mp3 exist as frames and s3 has none, so the second page gets one audio
    // item for its two sentences.
    book.getFrames().findOrCreate("s1.mp3");
    book.getFrames().findOrCreate("s2.mp3");

    book.renderPages(new MediaEntry("A1", MediaType.ASSETS));

    assertEquals(BookType.PICTURE_STORY, book.getBookType());
    assertEquals(2, book.getPages().size());
    Annotation first = book.findPage(1);
    Annotation second = book.findPage(2);
    assertTrue(first.hasBackground() && first.hasMotion());
    assertTrue(second.hasBackground());
    assertFalse(second.hasMotion());

    Book audio = first.getAudio();
    assertEquals(1, audio.getItems().size());
    // The percent-encoded name field%20music.mp3 is decoded to field music.mp3.
    assertEquals("field music.mp3", audio.getAltItem().getFilename());
    assertEquals(StartAction.PLAY_FILE, audio.getStartAction());
    // The page's data-duration of 4.5 s becomes 4500 ms.
    assertEquals(4500, audio.getTotalDuration());
    assertEquals(1, second.getAudio().getItems().size());
    // With no background audio, the second page does not start playing a file on its own.
    assertEquals(StartAction.NONE, second.getAudio().getStartAction());
  }

  @Test
  public void aBackgroundImageWithNoStyleKeepsItsMotion() {
    Book2 book = new Book2();
    book.setBookFormat(BookFormat.HTML);
    // Dropping the style attribute leaves the div's rectangles and duration, and the page still
    // gets motion.
    book.getFrames().findOrCreate("index.htm").setContent(HTML.replace(" style=\"background-image:url(&quot;sheep%201.jpg&quot;)\"", ""));

    book.renderPages(new MediaEntry("A1", MediaType.ASSETS));

    assertEquals(2, book.getPages().size());
    assertTrue(book.findPage(1).hasMotion());
  }
}
