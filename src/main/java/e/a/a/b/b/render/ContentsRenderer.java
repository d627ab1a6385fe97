/*
 * Renders a ContentsScreen as an HTML page in which every item is a link to "I-" followed by its
 * zero-based position. An item can show an image, a title, a subtitle and reference text, and the
 * contents model's settings switch each text part on or off. Image sources pass through
 * resolveImagePath, which depends on the LinkFilter set through setLinkFilter. The head holds a
 * stylesheet built from font faces, theme font styles, an optional contents font size, and a
 * #content rule that differs for HTML and app output.
 */
package e.a.a.b.b.render;

import app.core.lib.text.common.html.RenderTarget;
import app.ui.model.Settings;
import app.ui.model.TranslationMap;
import app.ui.model.UiKeys;
import app.core.lib.text.common.model.styles.FontStyleInfo;
import app.core.lib.text.common.model.styles.LineMode;
import e.a.a.b.a.d.theme.StyleRegistry;
import app.ui.util.PathUtils;
import app.book.AppContext;
import app.book.Bible;
import app.book.Book2;
import app.book.BookRef;
import app.contents.ContentsItem;
import app.contents.ContentsModel;
import app.contents.ContentsScreen;
import app.ui.settings.AppSettings;

public class ContentsRenderer extends BookHtmlRenderer {

    public interface LinkFilter {
        boolean accept(String link);
    }

    /**
     * Remains null until setLinkFilter is called. While it is null, image sources are written
     * exactly as given.
     */
    private LinkFilter linkFilter;
    private AppContext app;

    public ContentsRenderer(AppContext app, RenderTarget renderTarget) {
        super(renderTarget);
        this.app = app;
    }

    private String replaceTildes(String s) {
        // replaceAll treats tildeReplacement as a replacement string, so any $ or backslash in it
        // is read as a group reference or an escape.
        if (s.contains("~")) {
            return s.replaceAll("~", tildeReplacement);
        }
        return s;
    }

    private ContentsModel getContentsModel() {
        return app.getContentsModel();
    }

    // Tries the language folder, then the shared folder, then the book's own folders.
    private String resolveImagePath(String source, Bible bible, Book2 book) {
        if (linkFilter != null) {
            if ((bible != null) && (book != null)) {
                String language = AppContext.getLanguagePrefix(bible, book);
                // The language prefix is joined directly to the file name with no separator added,
                // so for example a prefix "x" with source "a.png" gives imageFolder/xa.png.
                String path = getImageFolder() + "/" + language + source;
                String sharedPath = getImageFolder() + "/" + source;

                if (linkFilter.accept(path)) {
                    return path;
                }

                if (linkFilter.accept(sharedPath)) {
                    return sharedPath;
                }

                // The book's own folders are tried only for Bloom player books. The plain book
                // folder is checked before its language-prefixed variant.
                if (book.isBloomPlayer()) {
                    path = "books/" + bible.getName() + "/" + book.getShortTitle() + "/" + source;
                    if (linkFilter.accept(path)) {
                        return path;
                    }

                    path = "books/" + bible.getName() + "/" + book.getShortTitle() + "/" + language + source;
                    if (linkFilter.accept(path)) {
                        return path;
                    }
                }
            } else {
                // Without both a bible and a book, the shared image-folder path is returned
                // without asking the filter.
                return getImageFolder() + "/" + source;
            }
        }

        // Reached when there is no filter or when no candidate path was accepted.
        return source;
    }

    private String resolveTitle(TranslationMap titles) {
        // Lookup order is the current locale code, then TranslationMap.DEFAULT_KEY, then the first
        // non-empty value.
        String selectedLanguage = app.getSettings().getLocaleList().getCurrentCode();
        String title = titles.getValue(selectedLanguage);

        if (PathUtils.isEmpty(title)) {
            title = titles.getValue(TranslationMap.DEFAULT_KEY);
        }

        if (PathUtils.isEmpty(title)) {
            title = titles.firstNonEmptyValue();
        }

        return title;
    }

    private void writeContentsStyles() {
        AppSettings settings = app.getSettings();

        addFontFaces(settings.getFonts(), getFontFolder(), settings.getFontLocation(), assetBase);

        int fontSize = settings.getContentsFontSize();
        // A size of 0 or less leaves the body.contents style unchanged. A size of 18, for example,
        // sets font-size to "18px".
        if (fontSize > 0) {
            settings.getFontStyles().findStyle("body.contents").setProperty("font-size", fontSize + "px");
        }

        StyleRegistry registry = settings.getStyleRegistry();
        String defaultFontName = settings.getDefaultFontName();
        LineMode lineMode = LineMode.SINGLE_LINE;
        if (renderTarget == RenderTarget.HTML) {
            lineMode = LineMode.MULTI_LINE;
        }

        for (FontStyleInfo fontInfo : settings.getFontStyles()) {
            // Styles whose names are UI keys, or whose names are empty, are left out of the page.
            if (!UiKeys.isUiKey(fontInfo.getName())) {
                if (PathUtils.isNotEmpty(fontInfo.getName())) {
                    addLine(fontInfo.toCss(registry, defaultFontName, lineMode, settings.getCurrentTheme()));
                }
            }
        }

        addLine("#content {");

        // HTML output limits the content width to 500px. App output instead turns off the tap
        // highlight.
        if (getRenderTarget() == RenderTarget.HTML) {
            addLine("    max-width: 500px;");
        } else {
            // Both declarations are kept so that the later transparent value wins where it is
            // supported, while the rgba form covers the rest.
            addLine("    -webkit-tap-highlight-color: rgba(0,0,0,0);");
            addLine("    -webkit-tap-highlight-color: transparent;");
        }

        addLine("}");
    }

    private void writeContentsHead(ContentsScreen screen) {
        writeDocType();
        openHtml();
        openHead();
        // The page title takes the screen title's first non-empty value and ignores the current
        // locale.
        addLine("<title>Contents - " + screen.getTitle().firstNonEmptyValue() + "</title>");
        writeStyleBlock();
        closeHead();
        addLine("");
    }

    private void writeStyleBlock() {
        addLine("<style type=\"text/css\">");
        writeContentsStyles();
        addLine("</style>");
    }

    public String renderContents(ContentsScreen screen) {
        reset();
        writeContentsHead(screen);
        openBody("contents");
        addLine("<div id=\"content\">");

        Settings settings = getContentsModel().getSettings();
        boolean showTitles = settings.getBoolean("show-titles");
        boolean showSubtitles = settings.getBoolean("show-subtitles");
        boolean showReferences = settings.getBoolean("show-references");
        String defaultFontFamily = app.getSettings().getDefaultFontName();
        StyleRegistry registry = app.getSettings().getStyleRegistry();
        // Each link gets an inline onclick that paints it in the theme's ContentsItemTouchColor
        // when tapped.
        String event = "onclick=\"javascript:this.style.background='" + registry.getColor("ContentsItemTouchColor", app.getSettings().getCurrentTheme()) + "';\"";
        int count = 0;

        for (ContentsItem item : screen.getItems()) {
            // The link carries the item's zero-based position in screen.getItems(), not its item
            // id. The id goes on the inner div instead.
            String virtualURL = "I-" + count;
            String elementName = item.isLinkToReference() ? "contents-link-ref" : "contents-link-screen";
            String className = "contents-link " + elementName;
            addLine("<a href=\"" + virtualURL + "\" class=\"" + className + "\" " + event + ">");
            addLine("<div class=\"contents-item-block\" id=\"" + item.getItemId() + "\">");

            if (item.hasImage()) {
                Bible bible = app.getBible();
                Book2 book = null;

                // A book is looked up only for reference links. Any other item passes a null book,
                // so once a filter is set its image resolves to the shared image folder.
                if (item.isLinkToReference()) {
                    book = bible.findBook(item.getTargetReference().getBookId());
                }

                String path = resolveImagePath(item.getImageFilename(), bible, book);

                addLine(openDiv("contents-image-block"));
                addLine("<img class=\"contents-image\" src=\"" + path + "\"/>");
                addLine(closeDiv());
            }

            addLine("<div class=\"contents-text-block\">");

            if (item.hasTitle() && showTitles) {
                String title = replaceTildes(resolveTitle(item.getTitle()));
                addLine("<div class=\"contents-title\">" + title + "</div>");
            }

            if (item.hasSubtitle() && showSubtitles) {
                String subtitle = replaceTildes(resolveTitle(item.getSubtitle()));
                addLine("<div class=\"contents-subtitle\">" + subtitle + "</div>");
            }

            // Reference text appears only when all four hold: the item is a reference link,
            // show-references is on, the reference is non-null, and its text is non-empty.
            if (item.isLinkToReference() && showReferences) {
                BookRef ref = item.getTargetReference();

                if (ref != null) {
                    Bible bible = app.getBible();
                    String referenceText = app.getReferenceText(bible, ref);
                    if (PathUtils.isNotEmpty(referenceText)) {
                        addLine("<div class=\"contents-ref\">" + referenceText + "</div>");
                    }
                }
            }

            // Closes the text block, then the item block, then the link, in the reverse of their
            // opening order.
            addLine(closeDiv());
            addLine("</div>");
            addLine("</a>");
            count++;
        }

        // Closes the #content div opened right after the body.
        addLine(closeDiv());
        closeBody();
        closeHtml();

        return getHtml();
    }

    /**
     * The filter is read during rendering, so it must be set before renderContents for images to
     * be resolved.
     */
    public void setLinkFilter(LinkFilter filter) {
        linkFilter = filter;
    }
}
