package app.history;

import app.book.AppContext;
import app.book.Bible;
import app.book.Book2;
import app.reader.lib.core.books.render.HtmlWriter;
import app.ui.settings.TextOptions;
import app.reader.lib.core.common.AppSettings;
import app.reader.lib.core.common.model.styles.FontStyleInfo;
import app.reader.lib.core.common.model.styles.LineMode;
import e.a.a.b.a.d.theme.StyleRegistry;
import app.reader.lib.core.common.output.OutputFormat;
import app.ui.util.PathUtils;

public class HistoryHtmlWriter extends HtmlWriter {

	private final AppContext app;
	private final int layoutDirection;


	public HistoryHtmlWriter(AppContext app) {
		this.app = app;

		layoutDirection = app.getSettings().getPrefs().getInt("layout-direction", 0);
	}


	private void writeItem(HistoryItem item, String itemId) {

		writeLine("<div id=\"" + itemId + "\" class=\"history-item-block\">");

		String collection = "";
		String book = "";
		String ref = "";
		Bible bible = null;

		if (item.hasRef()) {

			bible = app.getBible(item.getRef().getBookId());
			book  = bible != null ? bible.getName()            : "";
			ref   = item.getRef().getReference();
		}

		if (item.hasRef()) {
			if (app.getBibles().size() > 1) {

				collection = bible != null ? bible.getTitles().getShortName() : "";

				if (PathUtils.hasText(collection)) {
					writeLine(span("history-item-book-collection", collection));
				}
			}

			writeLine(div(formatReference("history-item-reference", book, ref)));

			writeLine(app.renderReference(bible, item.getRef()));

			writeLine(lineBreak());
		}

		if (item.hasDate()) {

			writeLine(div("history-item-date " + alignClass()));
			writeLine(formatDate(item.getDate()));
			writeLine(lineBreak());
		}

		writeLine(lineBreak());
	}


	private String alignClass() {
		return isLeftAligned() ? "history-align-left" : "history-align-right";
	}


	private boolean isLeftAligned() {
		return layoutDirection == 1;
	}


	private void writeReferences() {

		AppSettings settings = app.getSettings();

		String systemFontName  = settings.getFontName();
		String systemTextColor = getFontColor();
		double systemFontSize  = settings.getFontSize();
		boolean lineBreak      = isBold();
		writeBaseStyle(systemFontName, systemTextColor, systemFontSize, lineBreak);

		StyleRegistry styles = settings.getStyleRegistry();

		String commonFontColor = settings.getFontFamily();
		LineMode lineMode = (outputFormat == OutputFormat.HTML) ? LineMode.MULTI_LINE : LineMode.SINGLE_LINE;

		for (FontStyleInfo fontStyle : settings.getFontStyles()) {

			if (fontStyle.isHidden() == false && fontStyle.isInline() == false) {
				writeLine(fontStyle.render(styles, commonFontColor, lineMode, getBackgroundColor()));
			}
		}

		for (Bible bible : app.getBibles()) {

			writeStyleRule("div.history-item-reference", styles, commonFontColor, bible, null, bible.getDefaultOptions());

			for (Book2 book : bible.getBooks()) {

				TextOptions textOptions = book.getPageStore();
				if (textOptions.isHidden()) continue;

				writeStyleRule("div.history-item-reference", styles, commonFontColor, bible, book, textOptions);
			}
		}
	}


	private void writeScript() {

		writeLine("function onClickItem(e) {");
		writeLine("    var target = e.target;");
		writeLine("    while (target.id == '') { target = target.parentNode; }");
		writeLine("    window.location.href = 'I-' + target.id;");
		writeLine("}");
		writeLine("");
		writeLine("els = document.getElementsByTagName('div');");
		writeLine("");
		writeLine("for (var i = 0; i < els.length; i++) {");
		writeLine("    if ((els[i].className.indexOf('history-item-block') >= 0) || (els[i].className.indexOf('history-item-referemce') >= 0) || (els[i].className.indexOf('history-item-date') >= 0)) {");
		writeLine("        els[i].addEventListener('click', onClickItem, false);");
		writeLine("    }");
		writeLine("}");
		writeLine("");
	}


	public String toHtml(HistoryList history) {

		beginDocument();

		beginHead();
		writeMeta();
		writeTitle();
		endHead();

		writeReferences();

		beginBody();

		beginContent();
		beginContainer("history");

		int total = history.size();

		for (int i = total -1; i >= 0; i--) {

			HistoryItem item = history.get(i);

			String itemId = Integer.toString(i);

			writeItem(item, itemId);
		}

		writeLine("<script>");
		writeScript();
		writeLine("</script>");

		endBody();

		endDocument();

		return getOutput();
	}

}
