/*
 * Renders a history list as a clickable HTML page using the inherited renderer helpers. toHtml
 * resets the buffer and writes a head with styles, then one block per entry with the newest first,
 * then a script that turns clicks into navigation. Styles come in layers: the base font, text font
 * styles, each Bible's reference style, and overrides for books with non-default options. The
 * layout direction is read once in the constructor and decides the side the dates align to.
 */
package app.history;

import android.view.View;

import app.book.AppContext;
import app.book.Bible;
import app.book.Book2;
import e.a.a.b.b.render.BookHtmlRenderer;
import app.ui.settings.TextOptions;
import app.ui.settings.AppSettings;
import app.core.lib.text.common.model.styles.FontStyleInfo;
import app.core.lib.text.common.model.styles.LineMode;
import e.a.a.b.a.d.theme.StyleRegistry;
import app.core.lib.text.common.html.RenderTarget;
import app.ui.util.PathUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HistoryHtmlWriter extends BookHtmlRenderer {

	private final AppContext app;
	private final int layoutDirection;


	public HistoryHtmlWriter(AppContext app) {
		this.app = app;

		// The preference is read only here, so a later change needs a new writer; when the
		// preference is missing it is 0, which is left-to-right.
		layoutDirection = app.getSettings().getPreferences().getInt("layout-direction", 0);
	}


	private void writeItem(HistoryItem item, String itemId) {

		// The block's id is the entry's index in the list; the script turns it into the navigation
		// target.
		addLine("<div id=\"" + itemId + "\" class=\"history-item-block\">");

		String collection = "";
		String bibleName = "";
		String bookId = "";
		Bible bible = null;

		if (item.hasRef()) {

			// If no Bible matches the id, bible stays null and the name and collection fall back
			// to empty strings.
			bible = app.findBible(item.getRef().getBibleId());
			bibleName = bible != null ? bible.getName()            : "";
			bookId    = item.getRef().getBookId();
		}

		if (item.hasRef()) {
			// The collection label appears only when more than one Bible is loaded, and only if it
			// has text.
			if (app.getBibles().size() > 1) {

				collection = bible != null ? bible.getAbbreviations().firstNonEmptyValue() : "";

				if (PathUtils.hasText(collection)) {
					addLine(span("history-item-book-collection", collection));
				}
			}

			// The reference div's class is built from the reference class, the Bible name and the
			// book id.
			addLine(openDiv(buildClassName("history-item-reference", bibleName, bookId)));

			addLine(app.getReferenceText(bible, item.getRef()));

			addLine(closeDiv());
		}

		if (item.hasDate()) {

			addLine(openDiv("history-item-date " + alignClass()));
			addLine(formatDate(item.getDate()));
			addLine(closeDiv());
		}

		addLine(closeDiv());
	}


	private String alignClass() {
		// Dates sit opposite the start of the text: on the right in left-to-right layouts and on
		// the left in right-to-left ones.
		return isRightToLeft() ? "history-align-left" : "history-align-right";
	}


	private boolean isRightToLeft() {
		return layoutDirection == View.LAYOUT_DIRECTION_RTL;
	}


	private void writeStyles() {

		AppSettings settings = app.getSettings();

		String systemFontName  = settings.getDefaultFontName();
		String systemTextColor = settings.getTextColor();
		double systemFontSize  = settings.getFontSize();
		boolean bold           = isBold();
		writeBaseStyle(systemFontName, systemTextColor, systemFontSize, bold);

		StyleRegistry styles = settings.getStyleRegistry();

		String defaultFontName = settings.getDefaultFontName();
		// HTML output gets multi-line styles; any other render target gets single-line ones.
		LineMode lineMode = (renderTarget == RenderTarget.HTML) ? LineMode.MULTI_LINE : LineMode.SINGLE_LINE;

		for (FontStyleInfo fontStyle : settings.getFontStyles()) {

			// UI and system styles are skipped, so only text styles reach the page.
			if (fontStyle.isUiStyle() == false && fontStyle.isSystemStyle() == false) {
				addLine(fontStyle.toCss(styles, defaultFontName, lineMode, settings.getCurrentTheme()));
			}
		}

		for (Bible bible : app.getBibles()) {

			// Each Bible writes its default reference style first; books whose options are not
			// default then write their own, while default books add nothing.
			writeBookStyle("div.history-item-reference", styles, defaultFontName, bible, null, bible.getDefaultOptions());

			for (Book2 book : bible.getBooks()) {

				TextOptions textOptions = book.getTextOptions();
				if (textOptions.isDefault()) continue;

				writeBookStyle("div.history-item-reference", styles, defaultFontName, bible, book, textOptions);
			}
		}
	}


	private void writeScript() {

		addLine("function onClickItem(e) {");
		addLine("    var target = e.target;");
		// Climbs from the clicked node to the first ancestor with an id, which is the item block.
		addLine("    while (target.id == '') { target = target.parentNode; }");
		// A chosen entry is signalled by loading a URL of 'I-' followed by its list index, for
		// example 'I-3'.
		addLine("    window.location.href = 'I-' + target.id;");
		addLine("}");
		addLine("");
		addLine("els = document.getElementsByTagName('div');");
		addLine("");
		addLine("for (var i = 0; i < els.length; i++) {");
		addLine("    if ((els[i].className.indexOf('history-item-block') >= 0) || (els[i].className.indexOf('history-item-referemce') >= 0) || (els[i].className.indexOf('history-item-date') >= 0)) {");
		addLine("        els[i].addEventListener('click', onClickItem, false);");
		addLine("    }");
		addLine("}");
		addLine("");
	}


	public String toHtml(HistoryList history) {

		reset();
		writeDocType();
		openHtml();

		openHead();
		writeMeta();
		writeTitle();

		openStyle();
		writeStyles();
		closeStyle();
		closeHead();

		openBody("history");

		beginContent();
		beginContainer("history");

		int total = history.size();

		// Walks backwards so the last-added entry comes first, while each block keeps its list
		// index: with 3 entries the ids appear in the order 2, 1, 0.
		for (int i = total -1; i >= 0; i--) {

			HistoryItem item = history.get(i);

			String itemId = Integer.toString(i);

			writeItem(item, itemId);
		}

		// The script is placed after the item blocks, so getElementsByTagName finds them when it
		// runs.
		addLine("<script>");
		writeScript();
		addLine("</script>");

		closeBody();

		closeHtml();

		return getHtml();
	}

	private String formatDate(Date date) {
		// Uses a new formatter on each call, with month names from the default locale.
		return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date);
	}

}
