/*
 * Checks that BookXmlHandler turns the app definition into the app model: collections, books and
 * chapter counts, chapter audio, grouped settings with their defaults, styles, markers, layouts
 * and interface strings. The first test parses appDef.xml through the Android asset manager under
 * Robolectric. The second uses AppDefinitions to prepend a layout whose mode is unknown and checks
 * that its collection is ignored.
 */
package app.bible.book.sax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.AppDefinitions;
import app.book.AppContext;
import app.book.Bible;
import app.book.Book;
import app.book.Book2;
import app.book.BookType;
import app.reader.lib.core.common.model.style.StyleRule;
import app.ui.model.Settings;
import app.ui.settings.AppSettings;
import app.ui.settings.LayoutSetting;
import app.zalnolio.marker.MarkerType;
import e.a.a.b.b.render.ViewMode;

import java.io.InputStream;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookXmlHandlerTest {

    @Test
    public void loadsTheAppDefinitionFromTheAssets() throws Exception {
        AppContext app = new AppContext();
        BookXmlHandler handler = new BookXmlHandler();
        handler.setLibrary(app);
        // Read through the application's assets, so the packaged copy is parsed, whereas
        // AppDefinitions reads the source tree.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("appDef.xml")) {
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        }

        // The book collections
        assertEquals(2, app.getBibles().size());
        Bible bible = app.getBibles().get(0);
        assertEquals("C01", bible.getName());
        assertEquals("World English Bible", bible.getTitles().getValue("en"));
        assertEquals("WEB", bible.getAbbreviations().getValue("en"));
        assertEquals("Public domain. <a href=\"https://worldenglish.bible\">World English Bible</a>",
            bible.getFooter().getValue("en"));

        // Books and chapter counts
        assertEquals(4, bible.getBooks().size());
        Book2 john = bible.findBook("JHN");
        assertEquals("John", john.getFullTitle());
        assertEquals("JHN.sfm", john.getFilename());
        assertEquals(3, john.getPageCount());
        // John has 3 chapters, and the collection's 11 counts the pages of all four of its books.
        assertEquals(11, bible.getPageCount());
        assertEquals(BookType.GLOSSARY, bible.findBook("GLO").getBookType());
        assertTrue(bible.findBook("A01").isSingleFileStory());

        // Chapter audio: one page per audio chapter, each with its clip
        assertEquals(3, john.getPages().size());
        Book chapter1 = john.getAudioFor(john.findPage(1));
        Book chapter2 = john.getAudioFor(john.findPage(2));
        assertEquals("jhn-01.mp3", chapter1.getMainItem().getFilename());
        assertEquals(60000, chapter1.getTotalDuration());
        assertEquals("jhn-02.mp3", chapter2.getMainItem().getFilename());
        assertEquals("A1", chapter2.getMainItem().getSource());
        assertEquals(45500, chapter2.getTotalDuration());
        // Each earlier chapter adds its duration plus 1000 ms, as Book2Test also shows: 60000 +
        // 1000 = 61000.
        assertEquals(61000, john.getPageStartTime(2));

        // Settings by group, with the defaults beneath them
        AppSettings settings = app.getSettings();
        Settings features = settings.getFeatures();
        assertTrue(features.getBoolean("search"));
        assertTrue(features.getBoolean("history"));
        // Features absent from the definition are not set at app level. The linked dictionary's
        // own features still hold a value for show-scripture-refs.
        assertFalse(features.has("input-buttons"));
        assertFalse(features.has("show-scripture-refs"));
        assertEquals("false", app.getLinkedDictionary().getFeatures().getString("show-scripture-refs"));
        assertFalse(app.getBibles().get(1).getFeatures().has("bc-allow-copy-share"));
        assertFalse(app.getBibles().get(1).getFeatures().getBoolean("bc-allow-share-text"));
        assertTrue(john.getMetadata().getBoolean("show-verse-numbers"));
        // Some settings groups, such as EPUB settings, are kept apart from the features.
        assertEquals("false", settings.getEpubSettings().getString("epub-toc-section-headings"));

        // Styles: fonts applied to the interface rules, used style classes become markers
        assertEquals("Charis SIL", settings.getStyleProperty("ui.song.title", "font-family"));
        StyleRule volumeRule = bible.getDefaultOptions().getStyleSheet().findRule("ui.song.title");
        assertEquals("Gentium Plus", volumeRule.getPropertyValue("font-family"));
        assertEquals("16px", volumeRule.getPropertyValue("font-size"));
        // Style classes such as hl and intro become markers of the matching kind: inline and
        // paragraph.
        assertTrue(settings.getMarkerMap().hasTag("hl", MarkerType.INLINE));
        assertTrue(settings.getMarkerMap().hasTag("intro", MarkerType.PARAGRAPH));
        // Main style colours are looked up by name and by theme.
        assertEquals("#181818", settings.getMainStyles().getColor("PrimaryColor", "Dark"));

        // Layouts and interface strings
        LayoutSetting twoPane = settings.getLayouts().getLayout(ViewMode.TWO_PANE);
        assertEquals("C01", twoPane.getCollections().get(0).getId());
        assertEquals("50", twoPane.getProperties().getString("pane-size"));
        // Interface strings are looked up by key and language.
        assertEquals("Rechercher", settings.getLocaleList().lookupValue("Menu_Search", "fr"));
    }

    @Test
    public void aLayoutCollectionOutsideAKnownLayoutIsSkipped() {
        // Mode none matches no view mode, so its layout-collection for C02 is expected to reach no
        // layout.
        AppContext app = AppDefinitions.load("<layouts><layout mode=\"none\"><layout-collection name=\"C02\"/></layout></layouts>");

        assertEquals(2, app.getBibles().size());
        // The two-pane layout still holds two collections, so the skipped entry did not land in
        // it.
        assertEquals(2, app.getSettings().getLayouts().getLayout(ViewMode.TWO_PANE).getCollections().size());
    }
}
