package e.a.a.b.b.render;

import app.book.Bible;
import app.book.Book2;
import app.core.lib.text.common.html.RenderTarget;
import app.ui.settings.TextOptions;
import app.ui.util.PathUtils;
import e.a.a.b.a.d.font.FontFace;
import e.a.a.b.a.d.font.FontFaceList;
import e.a.a.b.a.d.theme.StyleRegistry;

/**
 * Builds an HTML page line by line: the document, its styles and the markup of its parts.
 * The pages of the annotations, the history, the search results and the contents build on it.
 */
public abstract class BookHtmlRenderer {

    protected RenderTarget renderTarget;

    // Stands for "~", the no-break space of the texts
    protected String tildeReplacement = "&nbsp;";

    // The base of the asset links; the pages are loaded with the assets as their base
    protected String assetBase = "";

    /**
     * addLine only appends, so reset must be called before each new page.
     */
    private final StringBuilder html = new StringBuilder();

    // Containers opened with beginContent and beginContainer, closed with the body
    private int openContainers = 0;

    public BookHtmlRenderer() {
        this(RenderTarget.APP);
    }

    public BookHtmlRenderer(RenderTarget renderTarget) {
        this.renderTarget = renderTarget;
    }

    public RenderTarget getRenderTarget() {
        return renderTarget;
    }

    protected String getAssetBase() {
        return assetBase;
    }

    // The asset folder of the images
    protected String getImageFolder() {
        return "images";
    }

    // The asset folder of the fonts
    protected String getFontFolder() {
        return "fonts";
    }

    // Body text: its size (%), line height and weight
    protected int getTextSize() {
        return 100;
    }

    protected double getLineSpacing() {
        return 1.5;
    }

    protected boolean isBold() {
        return false;
    }

    // Start a new page
    protected void reset() {
        html.setLength(0);
        // A new page starts with no open containers, so closeBody closes only that page's divs.
        openContainers = 0;
    }

    protected void addLine(String line) {
        html.append(line).append('\n');
    }

    public String getHtml() {
        return html.toString();
    }

    protected void writeDocType() {
        addLine("<!DOCTYPE html>");
    }

    protected void openHtml() {
        addLine("<html>");
    }

    protected void closeHtml() {
        addLine("</html>");
    }

    protected void openHead() {
        addLine("<head>");
    }

    protected void closeHead() {
        addLine("</head>");
    }

    protected void writeMeta() {
        addLine("<meta charset=\"utf-8\"/>");
        addLine("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>");
    }

    protected void writeTitle() {
        addLine("<title></title>");
    }

    protected void openStyle() {
        addLine("<style type=\"text/css\">");
    }

    protected void closeStyle() {
        addLine("</style>");
    }

    protected void openBody(String className) {
        addLine("<body class=\"" + className + "\">");
    }

    protected void closeBody() {
        // Every div opened by beginContent or beginContainer is closed before </body>, so callers
        // need not close them.
        for (; openContainers > 0; openContainers--) {
            addLine(closeDiv());
        }
        addLine("</body>");
    }

    protected void beginContent() {
        addLine("<div id=\"content\">");
        openContainers++;
    }

    protected void beginContainer(String className) {
        addLine(openDiv(className));
        openContainers++;
    }

    protected String openDiv(String className) {
        return "<div class=\"" + className + "\">";
    }

    protected String closeDiv() {
        return "</div>";
    }

    protected String wrapInDiv(String className, String content) {
        return openDiv(className) + content + closeDiv();
    }

    protected String span(String className, String text) {
        // The class and the text are written as given, so the text must already be HTML.
        return "<span class=\"" + className + "\">" + text + "</span>";
    }

    // The text with its no-break spaces marked up
    protected String processText(String text) {
        // "a~b" gives "a&nbsp;b" with the default replacement.
        return text.replace("~", tildeReplacement);
    }

    /**
     * The classes of a part of a page: the prefix, and the prefix for the collection
     * and for its book, which the rules of writeBookStyle select.
     */
    protected String buildClassName(String prefix, String bibleId, String bookId) {
        String className = prefix;
        // buildClassName("text", "c1", "b1") gives "text text-c1 text-c1-b1". A book id without a
        // collection id adds nothing.
        if (PathUtils.hasText(bibleId)) {
            className += " " + prefix + "-" + bibleId;
            if (PathUtils.hasText(bookId)) {
                className += " " + prefix + "-" + bibleId + "-" + bookId;
            }
        }
        return className;
    }

    /**
     * The rule for the text of a collection, or of one of its books when the book is given:
     * its font (the default font if it has none) and its direction.
     */
    protected void writeBookStyle(String selector, StyleRegistry registry, String fontName, Bible bible, Book2 book, TextOptions options) {
        // For this rule to apply, the selector must be the class prefix with its dot, and the
        // collection's name and the book's short title must be the ids given to buildClassName.
        String family = PathUtils.hasText(options.getFontFamily()) ? options.getFontFamily() : fontName;
        String direction = options.lookup("text-direction");
        // With neither a font nor a direction, the rule is written empty, as " { }".
        addLine(selector + "-" + bible.getName() + (book != null ? "-" + book.getShortTitle() : "") + " {"
                + (PathUtils.hasText(family) ? " font-family: '" + family + "';" : "")
                + (PathUtils.hasText(direction) ? " direction: " + direction + ";" : "")
                + " }");
    }

    // A @font-face rule for each font with a file, from the font location or else the assets
    protected void addFontFaces(FontFaceList fonts, String folder, String location, String assetBase) {
        // A font location, when set, replaces the asset base. With the default base "" and the
        // folder "fonts", the URLs start with "fonts/".
        String base = PathUtils.hasText(location) ? location : assetBase + folder;
        for (FontFace face : fonts) {
            if (PathUtils.hasText(face.getRegularUrl())) {
                addLine("@font-face { font-family: '" + face.getFamily() + "'; src: url('" + base + "/" + face.getRegularUrl() + "'); }");
            }
        }
    }

    protected void addBodyStyles(String backgroundColor, int textSize, String textColor, double lineSpacing) {
        // The text size is a percentage, 100 by default, and the line height has no unit, so 1.5
        // is one and a half times the font size.
        addLine("body { background-color: " + backgroundColor + "; font-size: " + textSize + "%; color: "
                + textColor + "; line-height: " + lineSpacing + "; }");
    }

    protected void writeBaseStyle(String fontName, String textColor, double fontSize, boolean bold) {
        // The size is a double, so 20 is written as "20.0px". If addBodyStyles also writes a body
        // rule, whichever rule comes later wins for color and font-size.
        addLine("body { font-family: '" + fontName + "'; color: " + textColor + "; font-size: " + fontSize
                + "px; font-weight: " + (bold ? "bold" : "normal") + "; }");
    }
}
