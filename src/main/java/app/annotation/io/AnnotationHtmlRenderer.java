package app.annotation.io;

import app.ui.AppSettings;
import e.a.a.b.a.d.theme.StyleRegistry;
import app.ui.util.PathUtils;
import app.ui.font.FontInfo;
import app.ui.text.OutputFormat;
import app.ui.text.Translations;
import app.book.AppContext;
import app.book.Annotation;
import app.book.Bible;
import app.book.BookRef;
import app.book.Book;
import app.book.Element;
import app.book.VerseKey;
import app.ui.model.style.FontStyleInfo;
import app.ui.model.style.LineMode;
import app.ui.settings.TextOptions;
import app.zalnolio.marker.MarkerType;
import app.zalnolio.marker.UsfmMarkerMap;
import app.render.HtmlPageBuilder;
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

public class AnnotationHtmlRenderer extends HtmlPageBuilder {

    private AppContext context;
    private Locale locale;
    private final int layoutDirection;

    public AnnotationHtmlRenderer(AppContext context) {
        this.context = context;
        this.locale = Locale.getDefault();
        AppSettings settings = context.getSettings();

        this.layoutDirection = settings.getPreferences().getInt("layout-direction", 0);
    }

    private String getFontFamily() {
        FontInfo fontInfo = context.getFonts().getCurrentFont();
        String family = fontInfo != null ? fontInfo.getFamily() : "system";
        return family;
    }

    private String getAlignClass() {
        return isRtl() ? "annotation-align-left" : "annotation-align-right";
    }

    private String getFloatClass() {
        return isRtl() ? "annotation-float-left" : "annotation-float-right";
    }

    private String getEditIconName() {
        return context.getSettings().isDarkTheme() ? "ic_edit_24_white.png" : "ic_edit_24_black.png";
    }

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

    private String collectNoteText(Annotation annotation, VerseKey verse) {
        UsfmMarkerMap tags = context.getSettings().getMarkerMap();
        StringBuilder sb = new StringBuilder();
        VerseKey key = null;
        Iterator<Element> it = annotation.getElements().iterator();

        while (it.hasNext()) {
            Element node = (Element)it.next();
            if (node.getMarker().equals("v")) {
                key = new VerseKey(node.getValue());
            }

            if (key != null && key.matches(verse)) {
                EnumSet<MarkerType> _types = tags.getTags(node.getMarker());
                if (node.isText() && !_types.contains(MarkerType.SECTION_HEADING) && !_types.contains(MarkerType.MAJOR_TITLE)) {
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

    private String formatText(String text) {
        String s = text;

        // Note text is plain text: escape markup before building HTML
        s = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");

        if (s.contains("~")) {
            s = s.replaceAll("~", tildeReplacement);
        }

        s = s.replaceAll("\\r?\\n", "<br/>");

        return s;
    }

    private void addItemBlocks() {
        AppSettings settings = context.getSettings();

        addBodyStyles(settings.getBackgroundColor(), getTextSize(), settings.getTextColor(), getLineSpacing());

        StyleRegistry styles = settings.getStyleRegistry();
        String fontFamily = settings.getFontFamily();
        LineMode lineMode = outputFormat == OutputFormat.HTML ? LineMode.MULTI_LINE : LineMode.SINGLE_LINE;

        for (FontStyleInfo fontInfo : settings.getFontStyles()) {
            if (!fontInfo.isHidden() && !fontInfo.isEmpty()) {
                String css = fontInfo.toCss(styles, fontFamily, lineMode, getFontScale());
                appendLine(css);
            }
        }

        // Bible and book default fonts
        for (Bible bc : context.getBibles()) {
            TextOptions bcOptions = bc.getDefaultOptions();

            addTextStyles("div.annotation-item-reference", styles, fontFamily, bc, null, bcOptions);
            addTextStyles("div.annotation-item-title", styles, fontFamily, bc, null, bcOptions);
            addTextStyles("div.annotation-item-text", styles, fontFamily, bc, null, bcOptions);

            for (Book book : bc.getBooks()) {
                TextOptions bookOptions = book.getPageStore();
                if (!bookOptions.isDefault()) {
                    addTextStyles("div.annotation-item-reference", styles, fontFamily, bc, book, bookOptions);
                    addTextStyles("div.annotation-item-title", styles, fontFamily, bc, book, bookOptions);
                    addTextStyles("div.annotation-item-text", styles, fontFamily, bc, book, bookOptions);
                }
            }
        }

        addAlignmentStyles();
    }

    private void addAlignmentStyles() {
        appendLine(".annotation-float-left { float: left; overflow:hidden; }");
        appendLine(".annotation-float-right { float: right; overflow:hidden; }");

        appendLine(".annotation-align-left { text-align: left; }");
        appendLine(".annotation-align-right { text-align: right; }");

        appendLine(".annotation-item-content-block { overflow:hidden; margin-left: 4px; margin-right: 4px; }");
    }

    private void addDropdownStyles() {
        appendLine(".dropbtn { color: gray; border: none; cursor: pointer; }");

        appendLine(".dropbtn:hover, .dropbtn:focus { }");

        appendLine(".dropdown { float: " + (isRtl() ? "left" : "right") + "; position: relative; display: inline-block; }");

        String ff = getFontFamily();
        appendLine(".dropdown-content { display: none; position: absolute; " + (!isRtl() ? "right" : "left") + ": 12px; font-family: " + ff + "; background-color: #f9f9f9; min-width: 160px; box-shadow: 0px 8px 16px 0px rgba(0,0,0,0.2); z-index: 1; }");

        appendLine(".dropdown-content a { color: black; padding: 12px 16px; text-decoration: none; display: block; }");

        appendLine(".dropdown-content a:hover { background-color: #f1f1f1; }");

        appendLine(".show { display: block; }");

        // Current display state (on view), not style
        appendLine(".hidden { display: none; }");
    }

    private void addScript() {
        appendLine("function onClickItem(e) {");
        appendLine("    var target = e.target;");
        appendLine("    while (target.id == '') { target = target.parentNode; }");
        appendLine("    window.location.href = 'I-' + target.id;");
        appendLine("}");
        appendLine("");
        appendLine("els = document.getElementsByTagName('div');");
        appendLine("");
        appendLine("for (var i = 0; i < els.length; i++) {");
        appendLine("    if ((els[i].className.indexOf('annotation-item-text') >= 0) || (els[i].className.indexOf('annotation-item-title') >= 0) || (els[i].className.indexOf('annotation-item-reference') >= 0)) {");
        appendLine("        els[i].addEventListener('click', onClickItem, false);");
        appendLine("    }");
        appendLine("}");
        appendLine("");
        appendLine("function onShowDropdownMenu(id) {");
        appendLine("    var el = document.getElementById(\"menu-\" + id);");
        appendLine("    var isShowing = el.className.indexOf('show') >= 0");
        appendLine("");
        appendLine("    closeDropdownMenus();");
        appendLine("");
        appendLine("    if (!isShowing) {");
        appendLine("        el.className = 'dropdown-content show';");
        appendLine("    };");
        appendLine("}");
        appendLine("");
        appendLine("window.onclick = function(event) {");
        appendLine("    if (!event.target.matches('.dropbtn') && !event.target.matches('.dropbtn-image')) {");
        appendLine("        closeDropdownMenus();");
        appendLine("   }");
        appendLine("}");
        appendLine("");
        appendLine("function closeDropdownMenus() {");
        appendLine("    var dropdowns = document.getElementsByClassName(\"dropdown-content\");");
        appendLine("");
        appendLine("    for (var i = 0; i < dropdowns.length; i++) {");
        appendLine("        var openDropdown = dropdowns[i];");
        appendLine("        if (openDropdown.className.indexOf('show') > 0) {");
        appendLine("            openDropdown.className = 'dropdown-content';");
        appendLine("        }");
        appendLine("    }");
        appendLine("}");
        appendLine("");
        appendLine("function hideAnnotation(id) {");
        appendLine("    document.getElementById(id).className = document.getElementById(id).className + ' hidden';");
        appendLine("}");
    }

    private void writeAnnotationItem(AnnotationItem item, String id) {
        appendLine("<div id=\"" + id + "\" class=\"annotation-item-block\">");

        String sFloat = getStartFloatClass();
        String s;

        switch (item.getType()) {
            case HIGHLIGHT:
                s = openDiv("annotation-item-color hlp" + item.getColor() + " " + sFloat);
                appendLine(s);
                appendLine(closeDiv());
                break;
            case BOOKMARK:
                appendLine(openDiv("annotation-item-icon " + sFloat));
                s = "<img src=\"ic_bookmark_24_red.png\" />";
                s = "<span>" + s + "</span>";
                appendLine(s);
                appendLine(closeDiv());
                break;
            case NOTE:
                appendLine(openDiv("annotation-item-icon " + sFloat));
                s = "<img src=\"" + getNoteIconName() + "\" />";
                s = "<span>" + s + "</span>";
                appendLine(s);
                appendLine(closeDiv());
                break;
        }

        // Drop down menu
        appendLine(openDiv("annotation-item-menu " + getEndFloatClass()));

        s = "<img class=\"dropbtn-image\" src=\"" + getMenuIconName() + "\" />";
        appendLine("<span onclick=\"onShowDropdownMenu('" + id + "')\" class=\"dropbtn\">" + s + "</span>");

        appendLine("<div id=\"menu-" + id + "\" class=\"dropdown-content\">");
        appendLine("  <a href=\"I-" + id + "\">" + Translations.getString("Annotation_Menu_View") + "</a>");

        if (item.getType() == AnnotationType.NOTE) {
            appendLine("  <a href=\"E-" + id + "\">" + Translations.getString("Annotation_Menu_Edit") + "</a>");
        }

        appendLine("  <a href=\"S-" + id + "\">" + Translations.getString("Annotation_Menu_Share") + "</a>");
        appendLine("  <a href=\"D-" + id + "\">" + Translations.getString("Annotation_Menu_Delete") + "</a>");
        appendLine(closeDiv());   // dropdown
        appendLine(closeDiv());   // menu

        // Main content
        appendLine(openDiv("annotation-item-content-block"));
        Bible bc = null;
        boolean hasRef = item.hasReference();
        String bc_id = "";
        String book_id = hasRef ? item.getReference().getBookId() : "";

        if (item.hasReference()) { // BookRef
            bc = context.findBible(item.getReference().getBibleId());
            bc_id = bc != null ? bc.getName() : "";

            appendLine(openDiv(buildClassName("annotation-item-reference", bc_id, book_id)));
            appendLine(context.formatReference(bc, item.getReference()));
            appendLine(closeDiv());
        }

        if (item.hasTitle()) { // Title
            appendLine(openDiv(buildClassName("annotation-item-title", bc_id, book_id)));
            appendLine(formatText(item.getTitle()));
            appendLine(closeDiv());
        }

        if (item.hasText()) { // Text
            appendLine(openDiv(buildClassName("annotation-item-text", bc_id, book_id)));
            appendLine(formatText(item.getText()));
            appendLine(closeDiv());
        }

        appendLine(closeDiv()); // content

        if (item.hasDate()) { // Date
            appendLine(openDiv("annotation-item-date " + getAlignClass()));
            appendLine(formatDate(item.getDate()));
            appendLine(closeDiv());
        }

        appendLine(closeDiv()); // div

    }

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

    private AnnotationList filterByType(AnnotationList annotations, AnnotationType type) {
        AnnotationList items = new AnnotationList();

        for (AnnotationItem item : annotations) {
            if (item.getType() == type) {
                items.add(item);
            }
        }

        return items;
    }

    private String formatDate(Date d) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", locale);
        return sdf.format(d);
    }

    private String getReferenceText(BookRef ref) {
        Bible bible = context.findBible(ref.getBibleId());
        return context.formatReference(bible, ref);
    }

    // Start public section

    /**
     * Все аннотации.
     */
    public String renderAnnotations(AnnotationList annotations) {

        clear();
        writeDocType();
        openHtml();
        openHead();
        openStyle();

        // CSS

        addItemBlocks();

        addDropdownStyles();

        closeStyle();

        // End head

        closeHead();

        // Body

        openBody("annotations");

        int index = 0;

        for (AnnotationItem item : annotations) {
            writeAnnotationItem(item, Integer.toString(index));
            index++;
        }

        appendLine("<script>");
        addScript();
        appendLine("</script>");

        closeBody();

        closeHtml();

        return getHtml();
    }

    /**
     * Окно редактирования.
     */
    public String renderNoteEditor(AnnotationItem item) {

        clear();
        writeDocType();
        openHtml();
        openHead();

        // CSS

        appendLine("<style type=\"text/css\">");

        addItemBlocks();

        appendLine("</style>");

        // End head

        closeHead();

        // Body

        openBody("annotation-note");

        appendLine(openDiv("annotation-edit-button " + getFloatClass()));

        String icon = getEditIconName();
        icon = "<img src=\"" + icon + "\" />";
        appendLine("<a href=\"A-" + 0 + "\">" + icon + "</a>");

        appendLine(closeDiv());

        if (item.hasReference()) {
            appendLine(openDiv("annotation-item-reference"));
            appendLine(getReferenceText(item.getReference()));
            appendLine(closeDiv());
        }

        if (item.hasText()) { // Text
            appendLine(openDiv("annotation-item-text"));
            appendLine(formatText(item.getText()));
            appendLine(closeDiv());
        }

        closeBody();

        closeHtml();

        return getHtml();
    }

    /**
     * Чистый текст для одной аннотации в режиме копирования.
     */
    public String getPlainText(AnnotationItem item, boolean keepDate) {

        ArrayList<String> items = new ArrayList<String>();

        addItemTexts(items, item, keepDate);

        return PathUtils.join(items, "\n");
    }

    /**
     * Чистый текст для всех аннотаций в режиме копирования.
     */
    public List<String> getPlainTexts(AnnotationList annotations, boolean keepDate) {

        List<String> items = new ArrayList<String>();

        for (AnnotationItem item : annotations) {
            items.add("");
            addItemTexts(items, item, keepDate);
        }

        return items;
    }

    /**
     * Сортировка списка аннотаций.
     */
    public void sortAnnotations(AnnotationList items, AnnotationSortMode mode) {
        Collections.sort(items, new AnnotationComparator(context, mode));
    }

    public void fillNoteTexts(Annotation annotation, VerseEntryList noteTexts) {
        for (VerseEntry vn : noteTexts) {
            String text = collectNoteText(annotation, new VerseKey(vn.getVerse()));
            vn.setText(text);
        }
    }

    /**
     * Список аннотаций заданного типа, с указанным режимом сортировки.
     */
    public AnnotationList getSortedAnnotations(AnnotationList annotations, AnnotationType type, AnnotationSortMode mode) {
        AnnotationList items = filterByType(annotations, type);

        sortAnnotations(items, mode);

        return items;
    }

}
