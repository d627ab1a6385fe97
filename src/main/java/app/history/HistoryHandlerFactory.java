/*
 * An XmlParser whose createHandler gives each new HistoryParser the list passed to setHistory, so
 * parsed entries are appended to that list.
 */
package app.history;

import app.ui.xml.SaxHandler;
import app.ui.xml.XmlParser;

public class HistoryHandlerFactory extends XmlParser {
	
	private HistoryList history;
	

	@Override
	protected SaxHandler createHandler() {
		HistoryParser parser = new HistoryParser();
		parser.setHistory(history);
		return parser;
	}


	public void setHistory(HistoryList history) {
		this.history = history;
	}
	
}
