/*
 * Builds the HTML pages and plain-text exports for a list of annotation items (highlights,
 * bookmarks, notes) on top of the inherited book HTML writer, and fills note text for verses from
 * an annotation's elements. Each public render call resets the inherited buffer, writes the head
 * styles, then one block per item, and returns the collected HTML, so two renders must not
 * interleave on one instance. Styles come from the app settings and from each Bible's and book's
 * text options. The layout direction is read once at construction and mirrors floats and
 * alignment. Generated links carry a one-letter action prefix plus the item's list index, which
 * the host view maps back to the list it passed in.
 */
package app.annotation.io;

import app.ui.settings.AppSettings;
import e.a.a.b.a.d.theme.StyleRegistry;
import app.ui.util.PathUtils;
import e.a.a.b.a.d.font.FontFace;
import app.core.lib.text.common.html.RenderTarget;
import app.common.util.Localizer;
import app.book.AppContext;
import app.book.Annotation;
import app.book.Bible;
import app.book.BookRef;
import app.book.Book2;
import app.book.Element;
import app.book.VerseKey;
import app.core.lib.text.common.model.styles.FontStyleInfo;
import app.core.lib.text.common.model.styles.LineMode;
import app.ui.settings.TextOptions;
import app.zalnolio.marker.MarkerType;
import app.zalnolio.marker.UsfmMarkerMap;
import e.a.a.b.b.render.BookHtmlRenderer;
import app.verse.VerseEntry;
import app.verse.VerseEntryList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AnnotationHtmlRenderer extends BookHtmlRenderer {

    private AppContext context;
    /**
     * Captured at construction; formatDate uses it for month names.
     */
    private Locale locale;
    /**
     * Read once from the "layout-direction" preference with default 0, so a later change to the
     * preference needs a new renderer; isRtl treats only the value 1 as right-to-left.
     */
    private final int layoutDirection;

    public AnnotationHtmlRenderer(AppContext context) {
        this.context = context;
        this.locale = Locale.getDefault();
        AppSettings settings = context.getSettings();

        this.layoutDirection = settings.getPreferences().getInt("layout-direction", 0);
    }

    /**
     * Falls back to the family name "system" when the settings have no first font face; the result
     * goes into the dropdown menu CSS.
     */
    private String getFontFamily() {
        FontFace face = context.getSettings().getFonts().getFirstFace();
        return face != null ? face.getFamily() : "system";
    }

    /**
     * Right-to-left layout gets left-aligned text and left-to-right gets right-aligned; used for
     * the date line under each item.
     */
    private String getAlignClass() {
        return isRtl() ? "annotation-align-left" : "annotation-align-right";
    }

    private String getFloatClass() {
        return isRtl() ? "annotation-float-left" : "annotation-float-right";
    }

    /**
     * Theme picks the white icon for a dark theme and the black one otherwise; the menu and note
     * icons below follow the same rule.
     */
    private String getEditIconName() {
        return context.getSettings().isDarkTheme() ? "ic_edit_24_white.png" : "ic_edit_24_black.png";
    }

    /**
     * Start and end floats mirror with direction: in left-to-right the type marker floats left and
     * the menu floats right, and right-to-left swaps them.
     */
    private String getStartFloatClass() {
        return isRtl() ? "annotation-float-right" : "annotation-float-left";
    }

    private String getEndFloatClass() {
        return isRtl() ? "annotation-float-left" : "annotation-float-right";
    }

    private String getMenuIconName() {
        return context.getSettings().isDarkTheme() ? "ic_dots_vertical_24_white.png" : "ic_dots_vertical_24_black.png";
    }

    private String getNoteIconName() {
        return context.getSettings().isDarkTheme() ? "ic_note_24_white.png" : "ic_note_24_black.png";
    }

    /**
     * Walks the elements in order, remembering the verse from the last "v" marker; text elements
     * count only while that verse matches the requested one, so elements before the first verse
     * marker are skipped. Section headings and major titles are left out, and the kept pieces are
     * joined with single spaces, e.g. texts "In the" and "beginning" give "In the beginning". No
     * match gives an empty string.
     */
    private String collectNoteText(Annotation annotation, VerseKey verse) {
        UsfmMarkerMap markerMap = context.getSettings().getMarkerMap();
        StringBuilder sb = new StringBuilder();
        VerseKey key = null;
        Iterator<Element> it = annotation.getElements().iterator();

        while (it.hasNext()) {
            Element node = it.next();
            if (node.getMarker().equals("v")) {
                key = new VerseKey(node.getNumber());
            }

            if (key != null && key.matches(verse.getReference())) {
                EnumSet<MarkerType> types = markerMap.getTags(node.getMarker());
                if (node.isText() && !types.contains(MarkerType.SECTION_HEADING) && !types.contains(MarkerType.MAJOR_TITLE)) {
                    if (sb.length() > 0) {
                        sb.append(" ");
                    }

                    sb.append(processText(node.getText()));
                }
            }
        }

        return sb.toString();
    }

    private boolean isRtl() {
        // layout-direction preference: 1 means right-to-left
        return layoutDirection == 1;
    }

    /**
     * Turns plain note text into HTML-ready text. The ampersand is replaced first so the entities
     * added for < and > are not escaped again, e.g. "a<b & c" becomes "a&lt;b &amp; c".
     */
    private String formatText(String text) {
        String s = text;

        // Note text is plain text: escape markup before building HTML
        s = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");

        if (s.contains("~")) {
            s = s.replaceAll("~", tildeReplacement);
        }

        // Runs after escaping so the inserted <br/> tags stay markup; both CRLF and LF become one
        // break.
        s = s.replaceAll("\\r?\\n", "<br/>");

        return s;
    }

    /**
     * Writes the CSS shared by the list page and the note page: body colours, size and spacing,
     * then the non-UI, non-system font styles, then per-Bible and per-book rules for the
     * reference, title and text blocks, then the alignment helpers.
     */
    private void addItemStyles() {
        AppSettings settings = context.getSettings();

        addBodyStyles(settings.getBackgroundColor(), getTextSize(), settings.getTextColor(), getLineSpacing());

        StyleRegistry styles = settings.getStyleRegistry();
        String fontFamily = settings.getDefaultFontName();
        // Full HTML output renders styles in multi-line mode; any other render target uses
        // single-line mode.
        LineMode lineMode = renderTarget == RenderTarget.HTML ? LineMode.MULTI_LINE : LineMode.SINGLE_LINE;

        for (FontStyleInfo fontInfo : settings.getFontStyles()) {
            if (!fontInfo.isUiStyle() && !fontInfo.isSystemStyle()) {
                String css = fontInfo.toCss(styles, fontFamily, lineMode, settings.getCurrentTheme());
                addLine(css);
            }
        }

        // Bible and book default fonts
        for (Bible bc : context.getBibles()) {
            // Each Bible first gets rules for the three item blocks from its default options, with
            // a null book.
            TextOptions bcOptions = bc.getDefaultOptions();

            writeBookStyle("div.annotation-item-reference", styles, fontFamily, bc, null, bcOptions);
            writeBookStyle("div.annotation-item-title", styles, fontFamily, bc, null, bcOptions);
            writeBookStyle("div.annotation-item-text", styles, fontFamily, bc, null, bcOptions);

            for (Book2 book : bc.getBooks()) {
                TextOptions bookOptions = book.getTextOptions();
                // A book adds its own rules only when its options differ from the default, so
                // unchanged books rely on the Bible-level rules.
                if (!bookOptions.isDefault()) {
                    writeBookStyle("div.annotation-item-reference", styles, fontFamily, bc, book, bookOptions);
                    writeBookStyle("div.annotation-item-title", styles, fontFamily, bc, book, bookOptions);
                    writeBookStyle("div.annotation-item-text", styles, fontFamily, bc, book, bookOptions);
                }
            }
        }

        addAlignmentStyles();
    }

    private void addAlignmentStyles() {
        // These class names are the values returned by the float and align helpers above, so the
        // helpers and these rules must keep the same names.
        addLine(".annotation-float-left { float: left; overflow:hidden; }");
        addLine(".annotation-float-right { float: right; overflow:hidden; }");

        addLine(".annotation-align-left { text-align: left; }");
        addLine(".annotation-align-right { text-align: right; }");

        addLine(".annotation-item-content-block { overflow:hidden; margin-left: 4px; margin-right: 4px; }");
    }

    /**
     * The dropdown and its content panel are anchored on the end side: right for left-to-right and
     * left for right-to-left, matching the menu's end float.
     */
    private void addDropdownStyles() {
        addLine(".dropbtn { color: gray; border: none; cursor: pointer; }");

        addLine(".dropbtn:hover, .dropbtn:focus { }");

        addLine(".dropdown { float: " + (isRtl() ? "left" : "right") + "; position: relative; display: inline-block; }");

        String ff = getFontFamily();
        addLine(".dropdown-content { display: none; position: absolute; " + (!isRtl() ? "right" : "left") + ": 12px; font-family: " + ff + "; background-color: #f9f9f9; min-width: 160px; box-shadow: 0px 8px 16px 0px rgba(0,0,0,0.2); z-index: 1; }");

        addLine(".dropdown-content a { color: black; padding: 12px 16px; text-decoration: none; display: block; }");

        addLine(".dropdown-content a:hover { background-color: #f1f1f1; }");

        // .show is the class the script adds to open a menu, and .hidden is what hideAnnotation
        // appends to take an item off the page without rendering again.
        addLine(".show { display: block; }");

        // Current display state (on view), not style
        addLine(".hidden { display: none; }");
    }

    /**
     * Emits the page script: clicks on an item's reference, title or text open it, the menu button
     * toggles its own dropdown, and clicks elsewhere close every open dropdown.
     */
    private void addScript() {
        addLine("function onClickItem(e) {");
        addLine("    var target = e.target;");
        // Climbs from the clicked node to the nearest ancestor with an id, which is the item
        // block, then navigates to I-<index> for the host to intercept.
        addLine("    while (target.id == '') { target = target.parentNode; }");
        addLine("    window.location.href = 'I-' + target.id;");
        addLine("}");
        addLine("");
        // Runs when the script element is parsed; renderAnnotations places it after all item
        // blocks, so every item div already exists.
        addLine("els = document.getElementsByTagName('div');");
        addLine("");
        addLine("for (var i = 0; i < els.length; i++) {");
        addLine("    if ((els[i].className.indexOf('annotation-item-text') >= 0) || (els[i].className.indexOf('annotation-item-title') >= 0) || (els[i].className.indexOf('annotation-item-reference') >= 0)) {");
        addLine("        els[i].addEventListener('click', onClickItem, false);");
        addLine("    }");
        addLine("}");
        addLine("");
        addLine("function onShowDropdownMenu(id) {");
        addLine("    var el = document.getElementById(\"menu-\" + id);");
        // Records the state before closing all menus, so a second click on the same button leaves
        // it closed instead of reopening it.
        addLine("    var isShowing = el.className.indexOf('show') >= 0");
        addLine("");
        addLine("    closeDropdownMenus();");
        addLine("");
        addLine("    if (!isShowing) {");
        addLine("        el.className = 'dropdown-content show';");
        addLine("    };");
        addLine("}");
        addLine("");
        addLine("window.onclick = function(event) {");
        // Clicks on the button span or its icon image are left to onShowDropdownMenu; any other
        // click closes all menus.
        addLine("    if (!event.target.matches('.dropbtn') && !event.target.matches('.dropbtn-image')) {");
        addLine("        closeDropdownMenus();");
        addLine("   }");
        addLine("}");
        addLine("");
        addLine("function closeDropdownMenus() {");
        addLine("    var dropdowns = document.getElementsByClassName(\"dropdown-content\");");
        addLine("");
        addLine("    for (var i = 0; i < dropdowns.length; i++) {");
        addLine("        var openDropdown = dropdowns[i];");
        // A position above 0 is enough because an open menu's class is 'dropdown-content show',
        // where 'show' never starts at position 0.
        addLine("        if (openDropdown.className.indexOf('show') > 0) {");
        addLine("            openDropdown.className = 'dropdown-content';");
        addLine("        }");
        addLine("    }");
        addLine("}");
        addLine("");
        addLine("function hideAnnotation(id) {");
        // Appends rather than replaces, so the item keeps its existing classes and only gains the
        // hiding rule.
        addLine("    document.getElementById(id).className = document.getElementById(id).className + ' hidden';");
        addLine("}");
    }

    /**
     * Writes one item block whose id is the given index: a leading type marker, an end-side
     * dropdown menu, a content block with reference, title and text, and an optional date line.
     * The menu's element id "menu-" plus the index is the one onShowDropdownMenu looks up.
     */
    private void writeAnnotationItem(AnnotationItem item, String id) {
        addLine("<div id=\"" + id + "\" class=\"annotation-item-block\">");

        String startFloat = getStartFloatClass();
        String s;

        // Only the three handled types draw a leading marker; a highlight draws a swatch whose
        // class is "hlp" followed by the stored colour.
        switch (item.getType()) {
            case HIGHLIGHT:
                s = openDiv("annotation-item-color hlp" + item.getColor() + " " + startFloat);
                addLine(s);
                addLine(closeDiv());
                break;
            case BOOKMARK:
                addLine(openDiv("annotation-item-icon " + startFloat));
                s = "<img src=\"ic_bookmark_24_red.png\" />";
                s = "<span>" + s + "</span>";
                addLine(s);
                addLine(closeDiv());
                break;
            case NOTE:
                addLine(openDiv("annotation-item-icon " + startFloat));
                s = "<img src=\"" + getNoteIconName() + "\" />";
                s = "<span>" + s + "</span>";
                addLine(s);
                addLine(closeDiv());
                break;
        }

        // Drop down menu
        addLine(openDiv("annotation-item-menu " + getEndFloatClass()));

        s = "<img class=\"dropbtn-image\" src=\"" + getMenuIconName() + "\" /> " + Localizer.INSTANCE.getString("Annotation_Menu");
        addLine("<span onclick=\"onShowDropdownMenu('" + id + "')\" class=\"dropbtn\">" + s + "</span>");

        addLine("<div id=\"menu-" + id + "\" class=\"dropdown-content\">");
        addLine("  <a href=\"I-" + id + "\">" + Localizer.INSTANCE.getString("Annotation_Menu_View") + "</a>");

        // Only notes offer Edit; every item gets View, Share and Delete, each as a link with its
        // own prefix before the index.
        if (item.getType() == AnnotationType.NOTE) {
            addLine("  <a href=\"E-" + id + "\">" + Localizer.INSTANCE.getString("Annotation_Menu_Edit") + "</a>");
        }

        addLine("  <a href=\"S-" + id + "\">" + Localizer.INSTANCE.getString("Annotation_Menu_Share") + "</a>");
        addLine("  <a href=\"D-" + id + "\">" + Localizer.INSTANCE.getString("Annotation_Menu_Delete") + "</a>");
        addLine(closeDiv());   // dropdown
        addLine(closeDiv());   // menu

        // Main content
        addLine(openDiv("annotation-item-content-block"));
        Bible bc = null;
        boolean hasRef = item.hasReference();
        String bibleName = "";
        // bookId stays empty when the item has no reference, so the title and text class names are
        // then built with an empty book id and Bible name.
        String bookId = hasRef ? item.getReference().getBookId() : "";

        if (item.hasReference()) { // BookRef
            // bc is null when no Bible has the stored id; the name then stays empty while the
            // reference text is still requested with the null Bible.
            bc = context.findBible(item.getReference().getBibleId());
            bibleName = bc != null ? bc.getName() : "";

            addLine(openDiv(buildClassName("annotation-item-reference", bibleName, bookId)));
            addLine(context.getReferenceText(bc, item.getReference()));
            addLine(closeDiv());
        }

        if (item.hasTitle()) { // Title
            addLine(openDiv(buildClassName("annotation-item-title", bibleName, bookId)));
            addLine(formatText(item.getTitle()));
            addLine(closeDiv());
        }

        if (item.hasText()) { // Text
            addLine(openDiv(buildClassName("annotation-item-text", bibleName, bookId)));
            addLine(formatText(item.getText()));
            addLine(closeDiv());
        }

        addLine(closeDiv()); // content

        // The date is written after the content block closes, so it sits on its own line aligned
        // by direction.
        if (item.hasDate()) { // Date
            addLine(openDiv("annotation-item-date " + getAlignClass()));
            addLine(formatDate(item.getDate()));
            addLine(closeDiv());
        }

        addLine(closeDiv()); // div

    }

    /**
     * Appends the non-empty parts of an item in display order: reference, title, text, and the
     * date only when keepDate is set. Title and text are added as stored, without HTML escaping.
     */
    private void addItemTexts(List<String> items, AnnotationItem item, boolean keepDate) {

        if (item.hasReference()) { // BookRef
            items.add(getReferenceText(item.getReference()));
        }

        if (item.hasTitle()) { // Title
            items.add(item.getTitle());
        }

        if (item.hasText()) { // Text
            items.add(item.getText());
        }

        if (keepDate && item.hasDate()) { // Date
            items.add(formatDate(item.getDate()));
        }

    }

    /**
     * Returns a new list holding the items of one type in their original order; the input list is
     * not changed.
     */
    private AnnotationList filterByType(AnnotationList annotations, AnnotationType type) {
        AnnotationList items = new AnnotationList();

        for (AnnotationItem item : annotations) {
            if (item.getType() == type) {
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Formats as two-digit day, abbreviated month name in the renderer's locale, and four-digit
     * year.
     */
    private String formatDate(Date d) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", locale);
        return sdf.format(d);
    }

    /**
     * Looks up the Bible by the reference's id and lets the context produce the display text.
     */
    private String getReferenceText(BookRef ref) {
        Bible bible = context.findBible(ref.getBibleId());
        return context.getReferenceText(bible, ref);
    }

    // Start public section

    /**
     * All the annotations.
     */
    public String renderAnnotations(AnnotationList annotations) {

        // Order matters: reset clears the previous page, and the style block must be closed before
        // the head closes so that all CSS ends up inside it.
        reset();
        writeDocType();
        openHtml();
        openHead();
        openStyle();

        // CSS

        addItemStyles();

        addDropdownStyles();

        closeStyle();

        // End head

        closeHead();

        // Body

        openBody("annotations");

        // Ids are list positions counting from 0, so a link such as D-2 refers to the third item
        // of the list passed in.
        int index = 0;

        for (AnnotationItem item : annotations) {
            writeAnnotationItem(item, Integer.toString(index));
            index++;
        }

        // The script goes last in the body because it collects the item divs as soon as it runs.
        addLine("<script>");
        addScript();
        addLine("</script>");

        closeBody();

        closeHtml();

        return getHtml();
    }

    /**
     * The note editing page.
     */
    public String renderNoteEditor(AnnotationItem item) {

        // Builds a single-note page with an edit link, the reference and the escaped note text.
        reset();
        writeDocType();
        openHtml();
        openHead();

        // CSS

        addLine("<style type=\"text/css\">");

        // Only the item styles are written; this page has no dropdown menus and no script.
        addItemStyles();

        addLine("</style>");

        // End head

        closeHead();

        // Body

        openBody("annotation-note");

        addLine(openDiv("annotation-edit-button " + getFloatClass()));

        String icon = getEditIconName();
        icon = "<img src=\"" + icon + "\" /> " + Localizer.INSTANCE.getString("Annotation_Menu_Edit");
        // The link always carries id 0, since the page shows one item; the host watches for the A-
        // prefix.
        addLine("<a href=\"A-" + 0 + "\">" + icon + "</a>");

        addLine(closeDiv());

        if (item.hasReference()) {
            addLine(openDiv("annotation-item-reference"));
            addLine(getReferenceText(item.getReference()));
            addLine(closeDiv());
        }

        if (item.hasText()) { // Text
            addLine(openDiv("annotation-item-text"));
            addLine(formatText(item.getText()));
            addLine(closeDiv());
        }

        closeBody();

        closeHtml();

        return getHtml();
    }

    /**
     * The plain text of one annotation, for copying.
     */
    public String getPlainText(AnnotationItem item, boolean keepDate) {

        // The parts are joined with newlines, one line each for reference, title, text and, if
        // kept, date; missing parts leave no empty lines.
        ArrayList<String> items = new ArrayList<String>();

        addItemTexts(items, item, keepDate);

        return PathUtils.join(items, "\n");
    }

    /**
     * The plain text of all the annotations, for copying.
     */
    public List<String> getPlainTexts(AnnotationList annotations, boolean keepDate) {

        List<String> items = new ArrayList<String>();

        for (AnnotationItem item : annotations) {
            // An empty entry comes before each item, so the result starts with a blank line and
            // items are separated by a blank line when joined with newlines.
            items.add("");
            addItemTexts(items, item, keepDate);
        }

        return items;
    }

    /**
     * Sorts the list of annotations.
     */
    public void sortAnnotations(AnnotationList items, AnnotationSortMode mode) {
        // Sorts in place using the comparator built from the context and mode.
        Collections.sort(items, new AnnotationComparator(context, mode));
    }

    /**
     * Overwrites each entry's text with the note text collected for its verse; an entry whose
     * verse is never matched gets an empty string.
     */
    public void fillNoteTexts(Annotation annotation, VerseEntryList noteTexts) {
        for (VerseEntry entry : noteTexts) {
            String text = collectNoteText(annotation, new VerseKey(entry.getVerse()));
            entry.setText(text);
        }
    }

    /**
     * The annotations of the given type, sorted in the given order.
     */
    public AnnotationList getSortedAnnotations(AnnotationList annotations, AnnotationType type, AnnotationSortMode mode) {
        // Filtering makes a new list first, so the sort never reorders the caller's list.
        AnnotationList items = filterByType(annotations, type);

        sortAnnotations(items, mode);

        return items;
    }

}
