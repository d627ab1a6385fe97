/*
 * Builds an HTML page that lists the app's current search results for one bible, each as a link to
 * "R-" followed by its zero-based position. The stylesheet holds theme font styles plus reference
 * and context rules for each bible and for each book with non-default text options.
 * renderSearchResult returns a single result as a self-contained fragment. The page's
 * addSearchResult script accepts that same kind of markup and appends it to the body.
 */
package e.a.a.b.b.render;

import app.core.lib.text.common.html.RenderTarget;
import app.core.lib.text.common.model.styles.FontStyleInfo;
import app.core.lib.text.common.model.styles.LineMode;
import e.a.a.b.a.d.theme.StyleRegistry;
import app.book.AppContext;
import app.book.Bible;
import app.book.Book2;
import lib.app.core.shared.scripture.book.SearchResult;
import app.ui.settings.AppSettings;
import app.ui.settings.TextOptions;

public class SearchResultsRenderer extends BookHtmlRenderer {

    private AppContext app;

    public SearchResultsRenderer(AppContext app) {
        // The render target is fixed to the app.
        super(RenderTarget.APP);
        this.app = app;
    }

    private AppSettings getSettings() {
        return app.getSettings();
    }

    private void writeSearchStyles() {
        AppSettings options = getSettings();

        addFontFaces(options.getFonts(), getFontFolder(), options.getFontLocation(), getAssetBase());

        StyleRegistry registry = options.getStyleRegistry();
        String defaultFontName = options.getDefaultFontName();
        LineMode lineMode = LineMode.SINGLE_LINE;

        if (renderTarget == RenderTarget.HTML) {
            lineMode = LineMode.MULTI_LINE;
        }

        for (FontStyleInfo fontInfo : options.getFontStyles()) {
            if (!fontInfo.isUiStyle()) {
                if (!fontInfo.isSystemStyle()) {
                    addLine(fontInfo.toCss(registry, defaultFontName, lineMode, options.getCurrentTheme()));
                }
            }
        }

        // Links inherit the surrounding text colour and carry no underline, so each result reads
        // as plain text.
        addLine("a.search-result-link { text-decoration: none; color: inherit; }");
        addLine("");

        for (Bible bible : app.getBibles()) {
            TextOptions bibleOptions = bible.getDefaultOptions();

            String styleName = "div.search-result-reference";
            writeBookStyle(styleName, registry, defaultFontName, bible, null, bibleOptions);
            styleName = "div.search-result-context";
            writeBookStyle(styleName, registry, defaultFontName, bible, null, bibleOptions);

            for (Book2 book : bible.getBooks()) {
                TextOptions bookOptions = book.getTextOptions();

                // Only books with their own text options get extra rules, written after their
                // bible's rules.
                if (!bookOptions.isDefault()) {
                    styleName = "div.search-result-reference";
                    writeBookStyle(styleName, registry, defaultFontName, bible, book, bookOptions);
                    styleName = "div.search-result-context";
                    writeBookStyle(styleName, registry, defaultFontName, bible, book, bookOptions);
                }
            }
        }
    }

    /**
     * For index 3 the link points to "R-3". The reference div is classed by bible only, and the
     * context div also carries the book id when the reference has one.
     */
    public String renderSearchResult(SearchResult result, Bible bible, int index) {
        return "<a class=\"search-result-link\" href=\"R-" + Integer.toString(index) + "\">" +
                openDiv("search-result-block") +
                wrapInDiv(buildClassName("search-result-reference", bible.getName(), null),
                        app.getReferenceText(bible, result.getReference())) +
                wrapInDiv(buildClassName("search-result-context", bible.getName(),
                        (result.getReference().hasBookId() ? result.getReference().getBookId() : null)),
                        result.getContext()) +
                closeDiv() +
                "</a>";
    }

    public String renderSearchResults(Bible bible) {
        reset();
        writeDocType();
        openHtml();
        openHead();
        openStyle();
        writeSearchStyles();
        closeStyle();
        closeHead();
        openBody("search-results");

        // Zero-based, so it matches the index that renderSearchResult writes into each link.
        int count = 0;

        for (SearchResult result : app.getSearchResults()) {
            addLine(renderSearchResult(result, bible, count));
            count++;
        }

        addLine("");
        addLine("<script>");
        // Wraps the given markup in a new div and adds it at the end of the body, after any
        // results already shown.
        addLine("function addSearchResult(element) {");
        addLine("    var div = document.createElement('div');");
        addLine("    div.innerHTML = element;");
        addLine("    document.body.appendChild(div);");
        addLine("}");
        addLine("</script>");
        closeBody();
        closeHtml();

        return getHtml();
    }
}
