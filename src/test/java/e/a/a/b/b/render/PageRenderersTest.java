/*
 * Renders HTML pages from the app definition and checks fragments of the markup. The search
 * results page is built from a result and a font style added to the context, and the downloads
 * page from the chapters of a book that have audio.
 */
package e.a.a.b.b.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.AppDefinitions;
import app.book.AppContext;
import app.book.BookRef;
import app.core.lib.text.common.model.styles.FontStyleInfo;
import lib.app.core.shared.scripture.book.SearchResult;

import org.junit.Test;

public class PageRenderersTest {

    /**
     * JUnit creates a new instance for each test, so each test loads its own context and the
     * additions in one test do not reach the other.
     */
    private final AppContext app = AppDefinitions.load();

    @Test
    public void searchResultsPageLinksEachResultWithItsCollectionAndBookClasses() {
        FontStyleInfo context = new FontStyleInfo("div.search-result-context");
        context.setProperty("color", "PrimaryColor");
        app.getSettings().getFontStyles().add(context);
        // The reference's first part, C01, becomes the collection class on the result's divs, and
        // JHN becomes the book class.
        app.getSearchResults().add(new SearchResult(new BookRef("C01.JHN.3.16"), "For God so <b>loved</b>"));

        String html = new SearchResultsRenderer(app).renderSearchResults(app.getBible());

        // Each result links by its index as R-0, shows the reference as a book name with chapter
        // and verse, and keeps the context's markup.
        assertTrue(html.contains("<a class=\"search-result-link\" href=\"R-0\"><div class=\"search-result-block\">"
                + "<div class=\"search-result-reference search-result-reference-C01\">John 3:16</div>"
                + "<div class=\"search-result-context search-result-context-C01 search-result-context-C01-JHN\">For God so <b>loved</b></div>"
                + "</div></a>"));
        // A colour name of a style is the theme's colour
        assertTrue(html.contains("div.search-result-context { color: #3F51B5; }"));
        assertTrue(html.contains("function addSearchResult(element)"));
    }

    @Test
    public void downloadsPageHasAPlayerForEachChapterWithAudio() {
        String html = new AnnotationRenderer(app).renderDownloads(app.getBible().findBook("JHN"));

        // Splitting on the tag gives one piece more than there are tags, so four pieces means
        // three players.
        assertEquals(4, html.split("<audio controls").length);
        assertTrue(html.contains("<audio controls src=\"jhn-02.mp3\"></audio>"));
        // The players come after the body's opening tag.
        assertTrue(html.indexOf("<body class=\"downloads\">") < html.indexOf("<audio"));
    }
}
