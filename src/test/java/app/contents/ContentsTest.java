/*
 * Tests the contents menu. ContentsParserFactory reads contents XML into the app's ContentsModel,
 * and ContentsRenderer renders a screen as HTML in the device language. The main test parses three
 * items and a screen, checks links, layouts and feature overrides, then renders with the default
 * locale set to French and restores it afterwards. The other tests check that a layout-collection
 * without a layout is skipped, and that the contents style and font size of the app definition
 * reach the page.
 */
package app.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.AppDefinitions;
import app.book.AppContext;
import app.core.lib.text.common.html.RenderTarget;
import e.a.a.b.b.render.ContentsRenderer;
import e.a.a.b.b.render.ViewMode;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.Test;

public class ContentsTest {

    /**
     * The titles test the fallbacks: john has French, more has only English and default, and pics
     * has only German. The closing features apply to the whole model.
     */
    private static final String CONTENTS =
            "<contents>"
            + "<contents-item id=\"john\"><title lang=\"en\">John</title><title lang=\"fr\">Jean</title>"
            + "<subtitle lang=\"default\">Gospel</subtitle><image-filename>john.png</image-filename>"
            + "<link type=\"reference\" target=\"C01.JHN.3\"/><layout mode=\"two\"/><layout-collection id=\"C01\"/></contents-item>"
            + "<contents-item id=\"more\"><title lang=\"en\">More</title><title lang=\"default\">Further</title>"
            + "<link type=\"screen\" target=\"s2\"/></contents-item>"
            + "<contents-item id=\"pics\"><title lang=\"de\">Bilder</title></contents-item>"
            + "<contents-screen id=\"main\"><title lang=\"en\">Main</title>"
            + "<item id=\"john\"/><item id=\"more\"/><item id=\"pics\"/><feature name=\"columns\" value=\"2\"/></contents-screen>"
            + "<feature name=\"show-subtitles\" value=\"false\"/><feature name=\"launch-action\" value=\"previous\"/>"
            + "</contents>";

    @Test
    public void loadsTheContentsAndRendersAScreenInTheCurrentLanguage() throws Exception {
        AppContext app = AppDefinitions.load();
        ContentsModel model = app.getContentsModel();
        ContentsParserFactory parser = new ContentsParserFactory();
        parser.setModel(model);
        parser.parse(new ByteArrayInputStream(CONTENTS.getBytes(StandardCharsets.UTF_8)));

        assertEquals(3, model.getContents().size());
        // Lookup ignores case: JOHN finds the item with id john.
        ContentsItem john = model.findItem("JOHN");
        assertEquals("Jean", john.getTitle().getValue("fr"));
        assertTrue(john.isLinkToReference());
        // The target C01.JHN.3 splits into collection, book JHN and chapter 3.
        assertEquals("JHN", john.getTargetReference().getBookId());
        assertEquals(3, john.getTargetReference().getChapter());
        // Layout mode two maps to the two-pane view, and its layout-collection id serves as both
        // name and id.
        assertEquals(ViewMode.TWO_PANE, john.getLayout().getViewMode());
        assertEquals("C01", john.getLayout().getCollections().get(0).getName());
        assertEquals("C01", john.getLayout().getCollections().get(0).getId());
        assertEquals(LinkType.LINK_TO_SCREEN, model.findItem("more").getLinkType());
        ContentsScreen screen = model.getCurrentScreen();
        assertEquals("main", screen.getScreenId());
        assertEquals(3, screen.getItems().size());
        // A screen's features go to the screen's own settings.
        assertEquals("2", screen.getSettings().getString("columns"));
        // Features of the contents override the model's defaults
        assertEquals(LaunchAction.GO_TO_PREVIOUS_REFERENCE, model.getLaunchAction());
        assertFalse(model.getSettings().getBoolean("show-subtitles"));

        Locale device = Locale.getDefault();
        // The renderer picks titles by the default locale, so it is set to French and restored in
        // finally, so that later tests are not affected.
        Locale.setDefault(Locale.FRENCH);
        try {
            String html = new ContentsRenderer(app, RenderTarget.APP).renderContents(screen);
            assertTrue(html.contains("<title>Contents - Main</title>"));
            // Links are named by item index. I-0 is the first item, and it links to a reference.
            assertTrue(html.contains("<a href=\"I-0\" class=\"contents-link contents-link-ref\""));
            assertTrue(html.contains("<img class=\"contents-image\" src=\"john.png\"/>"));
            // The current language, else the default, else the first title
            assertTrue(html.contains("<div class=\"contents-title\">Jean</div>"));
            // more has no French title and falls back to its default, Further. pics has no default
            // either, so its first title, Bilder, is used.
            assertTrue(html.contains("<div class=\"contents-title\">Further</div>"));
            assertTrue(html.contains("<div class=\"contents-title\">Bilder</div>"));
            // A reference link shows the book title and chapter, John 3.
            assertTrue(html.contains("<div class=\"contents-ref\">John 3</div>"));
            // show-subtitles set to false hides the Gospel subtitle.
            assertFalse(html.contains("Gospel"));
            assertEquals(html.split("<div").length, html.split("</div>").length);
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void aLayoutCollectionWithoutItsLayoutIsSkipped() throws Exception {
        ContentsModel model = AppDefinitions.load().getContentsModel();
        ContentsParserFactory parser = new ContentsParserFactory();
        parser.setModel(model);
        parser.parse(new ByteArrayInputStream(("<contents><contents-item id=\"a\"><layout-collection id=\"C01\"/>"
                + "</contents-item><contents-item id=\"b\"/></contents>").getBytes(StandardCharsets.UTF_8)));

        // Item a keeps no layout, and item b still loads, so the stray element does not stop
        // parsing.
        assertFalse(model.findItem("a").hasLayout());
        assertEquals(2, model.getContents().size());
    }

    @Test
    public void theContentsStyleAndFontSizeOfTheAppDefinitionReachTheContentsPage() {
        AppContext app = AppDefinitions.load("<features><feature name=\"contents-font-size\" value=\"20\"/></features>"
                + "<styles><style name=\"body.contents\">color: #102030;</style></styles>");
        String html = new ContentsRenderer(app, RenderTarget.APP).renderContents(new ContentsScreen("main"));
        // The font size of 20 from the definition is added to its body.contents style as 20px.
        assertTrue(html.contains("body.contents { color: #102030; font-size: 20px;"));
    }
}
