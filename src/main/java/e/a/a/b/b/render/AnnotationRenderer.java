/*
 * Produces a complete HTML page for a Book2's audio downloads. renderDownloads writes a head
 * holding the stylesheet, then one block for each audio entry that has a main item, then an inline
 * script. The stylesheet combines font faces, theme font styles, per-bible and per-book rules for
 * the annotation item classes, fixed annotation layout rules, and dropdown rules that mirror for
 * right-to-left layout. The script turns clicks on annotation item divs into navigation to an "I-"
 * URL, and it runs the dropdown menus and item hiding. All markup builds up through the inherited
 * addLine and div helpers and is returned by getHtml.
 */
package e.a.a.b.b.render;

import android.view.View;

import app.ui.settings.AppSettings;
import e.a.a.b.a.d.font.FontFace;
import app.core.lib.text.common.html.RenderTarget;
import app.ui.model.AudioClip;
import app.core.lib.text.common.model.styles.FontStyleInfo;
import app.core.lib.text.common.model.styles.LineMode;
import e.a.a.b.a.d.theme.StyleRegistry;
import app.book.AppContext;
import app.book.Bible;
import app.book.Book2;
import app.book.Book;
import app.ui.settings.TextOptions;

import java.util.Locale;

public class AnnotationRenderer extends BookHtmlRenderer {

    private AppContext app;
    /**
     * Read once at construction, so a later change to the preference has no effect on this
     * renderer.
     */
    private final int layoutDirection;

    public AnnotationRenderer(AppContext app) {
        this.app = app;
        Locale.getDefault();
        // Defaults to 0 when the preference is absent. Only a value equal to
        // View.LAYOUT_DIRECTION_RTL switches the dropdown styles to right-to-left placement.
        this.layoutDirection = app.getSettings().getPreferences().getInt("layout-direction", 0);
    }

    /**
     * renderDownloads emits this after the audio items and inside the body, so
     * getElementsByTagName finds those divs when the script runs.
     */
    private void writeAnnotationScript() {
        addLine("function onClickItem(e) {");
        addLine("    var target = e.target;");
        // Climbs from the clicked node to the nearest ancestor with a non-empty id. A click on an
        // unnamed child therefore reports the id of the enclosing item.
        addLine("    while (target.id == '') { target = target.parentNode; }");
        addLine("    window.location.href = 'I-' + target.id;");
        addLine("}");
        addLine("");
        addLine("els = document.getElementsByTagName('div');");
        addLine("");
        // Listeners go only on divs whose class contains one of the three annotation-item names.
        // Other divs ignore clicks.
        addLine("for (var i = 0; i < els.length; i++) {");
        addLine("    if ((els[i].className.indexOf('annotation-item-text') >= 0) || (els[i].className.indexOf('annotation-item-title') >= 0) || (els[i].className.indexOf('annotation-item-reference') >= 0)) {");
        addLine("        els[i].addEventListener('click', onClickItem, false);");
        addLine("    }");
        addLine("}");
        addLine("");
        addLine("function onShowDropdownMenu(id) {");
        addLine("    var el = document.getElementById(\"menu-\" + id);");
        // The open state is captured before closeDropdownMenus resets every menu. Clicking the
        // button of an open menu therefore leaves it closed, and clicking another button opens
        // only that menu.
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
        // A click anywhere other than a dropdown button or its image closes all menus.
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
        // A greater-than-zero test works here because the script writes 'show' after the base
        // class, as in 'dropdown-content show'. A closed menu's class does not contain 'show' at
        // all.
        addLine("        if (openDropdown.className.indexOf('show') > 0) {");
        addLine("            openDropdown.className = 'dropdown-content';");
        addLine("        }");
        addLine("    }");
        addLine("}");
        addLine("");
        addLine("function hideAnnotation(id) {");
        // Appends ' hidden', which the .hidden rule from writeDropdownStyles turns into display:
        // none.
        addLine("    document.getElementById(id).className = document.getElementById(id).className + ' hidden';");
        addLine("}");
    }

    // The div markup returned here is not written; only the clip's html is added.
    private void writeAudioItem(Book item, AudioClip clip) {
        openDiv("audio");
        addLine(clip.getHtml());
        closeDiv();
    }

    private String getFontFamily() {
        FontFace font = app.getSettings().getFonts().getFirstFace();
        // Falls back to the generic name "system" when the settings have no first font face.
        return font != null ? font.getFamily() : "system";
    }

    private boolean isRightToLeft() {
        return layoutDirection == View.LAYOUT_DIRECTION_RTL;
    }

    private void writeItemStyles() {
        AppSettings options = app.getSettings();

        addFontFaces(options.getFonts(), getFontFolder(), options.getFontLocation(), getAssetBase());

        StyleRegistry registry = options.getStyleRegistry();
        String defaultFontName = options.getDefaultFontName();
        LineMode lineMode = LineMode.SINGLE_LINE;

        // HTML output uses multi-line style rules, and every other target uses single-line rules.
        if (renderTarget == RenderTarget.HTML) {
            lineMode = LineMode.MULTI_LINE;
        }

        for (FontStyleInfo fontInfo : options.getFontStyles()) {
            // Only styles that are neither UI styles nor system styles reach the stylesheet.
            if (!fontInfo.isUiStyle()) {
                if (!fontInfo.isSystemStyle()) {
                    addLine(fontInfo.toCss(registry, defaultFontName, lineMode, options.getCurrentTheme()));
                }
            }
        }

        // Each bible gets reference, title and text rules from its default options, before any of
        // its books.
        for (Bible bible : app.getBibles()) {
            TextOptions bibleOptions = bible.getDefaultOptions();

            String styleName = "div.annotation-item-reference";
            writeBookStyle(styleName, registry, defaultFontName, bible, null, bibleOptions);
            styleName = "div.annotation-item-title";
            writeBookStyle(styleName, registry, defaultFontName, bible, null, bibleOptions);
            styleName = "div.annotation-item-text";
            writeBookStyle(styleName, registry, defaultFontName, bible, null, bibleOptions);

            for (Book2 book : bible.getBooks()) {
                TextOptions bookOptions = book.getTextOptions();

                // Books with default options get no rules of their own. Other books get all three
                // rules, written after their bible's rules in the stylesheet.
                if (!bookOptions.isDefault()) {
                    styleName = "div.annotation-item-reference";
                    writeBookStyle(styleName, registry, defaultFontName, bible, book, bookOptions);
                    styleName = "div.annotation-item-title";
                    writeBookStyle(styleName, registry, defaultFontName, bible, book, bookOptions);
                    styleName = "div.annotation-item-text";
                    writeBookStyle(styleName, registry, defaultFontName, bible, book, bookOptions);
                }
            }
        }

        writeAnnotationStyles();
    }

    private void writeAnnotationStyles() {
        addLine(".annotation-float-left { float: left; overflow:hidden; }");
        addLine(".annotation-float-right { float: right; overflow:hidden; }");
        addLine(".annotation-align-left { text-align: left; }");
        addLine(".annotation-align-right { text-align: right; }");
        addLine(".annotation-item-content-block { overflow:hidden; margin-left: 4px; margin-right: 4px; }");
    }

    private void writeDropdownStyles() {
        addLine(".dropbtn { color: gray; border: none; cursor: pointer; }");
        addLine(".dropbtn:hover, .dropbtn:focus { }");
        // The menu floats right in left-to-right layout and left in right-to-left layout.
        addLine(".dropdown { float: " + (isRightToLeft() ? "left" : "right") + "; position: relative; display: inline-block; }");

        String defaultFontName = getFontFamily();
        // The open panel sits 12px from the same side the menu floats to, and uses the first
        // configured font family.
        addLine(".dropdown-content { display: none; position: absolute; " + (isRightToLeft() ? "left" : "right") + ": 12px; font-family: " + defaultFontName + "; background-color: #f9f9f9; min-width: 160px; box-shadow: 0px 8px 16px 0px rgba(0,0,0,0.2); z-index: 1; }");

        addLine(".dropdown-content a { color: black; padding: 12px 16px; text-decoration: none; display: block; }");
        addLine(".dropdown-content a:hover { background-color: #f1f1f1; }");
        addLine(".show { display: block; }");
        addLine(".hidden { display: none; }");
    }

    public String renderDownloads(Book2 book) {
        reset();
        writeDocType();
        openHtml();
        openHead();
        // Item styles come before dropdown styles, and both sit inside one style element.
        openStyle();
        writeItemStyles();
        writeDropdownStyles();
        closeStyle();
        closeHead();
        openBody("downloads");

        // Audio entries without a main item produce no markup.
        for (Book item : book.getAudios()) {
            if (item.hasMainItem()) {
                writeAudioItem(item, item.getMainItem());
            }
        }

        addLine("<script>");
        writeAnnotationScript();
        addLine("</script>");
        closeBody();
        closeHtml();

        return getHtml();
    }
}
