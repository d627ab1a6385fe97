/*
 * Loads the shipped definition, imports each book that has a file through UsfmSerializer, and
 * parses John 1's timing lines into its audio. This all happens in the constructor, so each test
 * starts from a fresh app. Tests then look timings up by time, verse and id, step between verses
 * and phrases, move between chapters and on into the next book, and fill the timings with phrase
 * text.
 */
package app.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.AppDefinitions;
import app.main.core.engine.book.importer.ReferenceLineParser;
import app.zalnolio.marker.UsfmMarkerMap;
import app.zalnolio.marker.UsfmSerializer;
import ext.app.base.shared.scripture.phrases.PhraseBuilder;
import ext.app.base.shared.scripture.phrases.PhraseSettings;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

/**
 * The shipped John with chapter 1's timings: what the reading screen's audio looks up.
 */
public class ChapterAudioTest {

    private final AppContext app = AppDefinitions.load();
    private final Bible bible = app.getBibles().get(0);
    private final Book2 john = bible.findBook("JHN");
    private final Annotation chapter1;
    /**
     * Field initialisers run before the constructor body, so bible and john are ready when books
     * are imported.
     */
    private final VerseKeyList timings;

    public ChapterAudioTest() throws Exception {
        for (Book2 book : bible.getBooks()) {
            if (book.getFilename() != null) {
                new UsfmSerializer(app).importBook(asset(book.getFilename()), book);
            }
        }
        chapter1 = john.findPage(1);
        // The list is taken before parsing and checked afterwards, so the parser is expected to
        // fill this same list.
        timings = chapter1.getAudio().getTimings();
        new ReferenceLineParser().parseLines(asset("jhn-01.txt"), chapter1.getAudio(), null);
    }

    private static List<String> asset(String name) throws Exception {
        return Files.readAllLines(Paths.get("src/main/assets", name), StandardCharsets.UTF_8);
    }

    @Test
    public void timingsAreFoundByTimeVerseAndId() {
        assertEquals("s1", timings.findAt(0).getKey());
        // findAt gives the timing that covers a time: 6000 ms lies in 1=b, and 24600 ms lies past
        // the end of the last one.
        assertEquals("1=b", timings.findAt(6000).getKey());
        // After the last timing ends
        assertNull(timings.findAt(24600));
        // Verse 3 is found by its first timing, 3=a.
        assertEquals("3=a", timings.findByVerse("3").getKey());
        assertEquals(17800, timings.findById("3=c").getStartTime());
        // Of this chapter's timings, only s1 is a separator.
        assertEquals(List.of("s1"), timings.getSeparators());
    }

    @Test
    public void verseSkipsFollowTheChapterVerses() {
        UsfmMarkerMap markers = app.getSettings().getMarkerMap();
        assertEquals("1", chapter1.getFirstVerse());
        // Chapter 1 of the shipped John runs from verse 1 to 4. The first verse has no previous
        // one, which gives an empty string rather than null.
        assertEquals("4", chapter1.getLastVerse(markers));
        assertEquals("2", chapter1.getPreviousVerse("3", markers));
        assertEquals("", chapter1.getPreviousVerse("1", markers));
        // After verse 2 the next phrase id is verse 3's first timing. After the last verse there
        // is none.
        assertEquals("3=a", chapter1.getNextPhraseId("2", markers));
        assertEquals("", chapter1.getNextPhraseId("4", markers));
        // Only chapter 1's audio has timings to cut a verse by
        assertTrue(chapter1.isMediaShareable());
        assertFalse(john.findPage(2).isMediaShareable());
    }

    @Test
    public void chaptersFollowOnIntoTheNextBook() {
        Annotation chapter3 = john.findPage(3);
        // Past John's last chapter, the next anchor lies in the next book, GLO.
        Anchor next = app.getNextChapter(bible, john, chapter3);
        assertEquals("GLO", next.getBook().getShortTitle());
        assertSame(john.findPage(2), app.getPreviousChapter(bible, john, chapter3).getChapter());
        assertNull(app.getPreviousChapter(bible, john, chapter1));

        app.setCurrentBook(john);
        // Setting the book selects its first chapter.
        assertSame(chapter1, app.getCurrentChapter());
        assertTrue(app.hasNextChapter(john));
        app.setCurrentChapter(chapter3);
        // At the last chapter there is no next one, even though getNextChapter reaches into GLO.
        assertFalse(app.hasNextChapter(john));
        app.setCurrentChapter(chapter1);
        john.getMetadata().setBoolean("audio-goto-next-chapter", false);
        // With audio-goto-next-chapter off, even chapter 1 reports no next chapter.
        assertFalse(app.hasNextChapter(john));
    }

    @Test
    public void theOverlayShowsEachTimingsText() {
        PhraseSettings settings = new PhraseSettings();
        settings.setPhraseEndChars(app.getSettings().getFeatures().getString("audio-phrase-end-chars"));
        settings.setSession(app);
        settings.setEnabled(true);
        // The builder needs the app, the phrase end characters from the features and the timings'
        // separators before it splits the chapter text.
        settings.setSeparators(timings.getSeparators());
        new PhraseBuilder(settings, app.getSettings().getMarkerMap()).buildPhrases(john, chapter1);

        assertTrue(timings.hasPhrases());
        assertEquals("The Word became flesh", timings.findById("s1").getText());
        // The same timing found at 6000 ms above, 1=b, now carries its phrase of verse 1.
        assertEquals("and the Word was with God,", timings.findAt(6000).getText());
    }
}
