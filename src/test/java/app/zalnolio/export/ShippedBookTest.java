/*
 * Loads the shipped assets in the same steps as startup and checks the timings that result for
 * chapter one. A SAX handler parses the app definition into an AppContext, the JHN book found
 * there names its text file for UsfmSerializer, and the audio for chapter one names the timing
 * file that ReferenceLineParser reads onto it. Each step reads what the one before it stored.
 * VerseTextExtractor then gives every timing its text, splitting phrases at the definition's end
 * characters and including section headings.
 */
package app.zalnolio.export;

import static org.junit.Assert.assertEquals;

import app.bible.book.sax.BookXmlHandler;
import app.book.Annotation;
import app.book.AppContext;
import app.book.Book;
import app.book.Book2;
import app.book.VerseKey;
import app.main.core.engine.book.importer.ReferenceLineParser;
import app.zalnolio.marker.UsfmSerializer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

/**
 * The shipped book's text and timing file, loaded as the app's start joins the importers.
 */
public class ShippedBookTest {

  private static List<String> asset(String name) throws Exception {
    // Paths are relative to the working directory the tests run in, so the files read are the ones
    // in the app's assets folder.
    return Files.readAllLines(Paths.get("src/main/assets", name), StandardCharsets.UTF_8);
  }

  @Test
  public void eachTimingOfChapterOneGetsItsText() throws Exception {
    AppContext app = new AppContext();
    BookXmlHandler handler = new BookXmlHandler();
    // The handler stores what it parses into this context, from which the bibles and settings are
    // read later.
    handler.setLibrary(app);
    try (InputStream in = Files.newInputStream(Paths.get("src/main/assets/appDef.xml"))) {
      SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
    }
    Book2 john = app.getBibles().get(0).findBook("JHN");

    new UsfmSerializer(app).importBook(asset(john.getFilename()), john);
    Annotation chapter = john.findPage(1);
    Book audio = john.getAudioFor(chapter);
    // The timing file has the audio file's name with .txt in place of .mp3.
    new ReferenceLineParser().parseLines(asset(audio.getMainItem().getFilename().replace(".mp3", ".txt")), audio, null);

    ExportSettings settings = new ExportSettings();
    settings.setProject(app);
    settings.setSplitPhrases(true);
    settings.setSectionHeadings(true);
    // The phrase end characters come from the shipped definition's features, not from a fixed list
    // as in VerseTextExtractorTest.
    settings.setPhraseEndChars(app.getSettings().getFeatures().getString("audio-phrase-end-chars"));
    new VerseTextExtractor(settings, app.getSettings().getMarkerMap()).applyVerseText(john, chapter);

    // The book has three chapters and chapter three has its own audio file, though only chapter
    // one is timed here.
    assertEquals(3, john.getPages().size());
    assertEquals("jhn-03.mp3", john.getAudioFor(john.findPage(3)).getMainItem().getFilename());
    List<String> segments = new ArrayList<>();
    for (VerseKey key : audio.getTimings()) {
      segments.add(key.getKey() + " " + key.getStartTime() + "-" + key.getEndTime() + " " + key.getText());
    }
    // Keys ending =a, =b and =c are phrases of one verse and s1 is the heading timed before verse
    // 1; each segment ends where the next one starts, as 2400 ends the heading and starts 1=a.
    assertEquals(List.of(
        "s1 0-2400 The Word became flesh",
        "1=a 2400-5100 In the beginning was the Word,",
        "1=b 5100-7300 and the Word was with God,",
        "1=c 7300-9000 and the Word was God.",
        "2 9000-12200 The same was in the beginning with God.",
        "3=a 12200-15000 All things were made through him.",
        "3=b 15000-17800 Without him,",
        "3=c 17800-20500 nothing was made that has been made.",
        "4 20500-24600 In him was life, and the life was the light of men."), segments);
  }
}
