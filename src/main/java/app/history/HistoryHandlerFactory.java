package app.history;

import app.reader.lib.core.common.xml.XmlHandler;
import app.reader.lib.core.common.xml.XmlHandlerFactory;

public class HistoryHandlerFactory extends XmlHandlerFactory {
	
	private HistoryList history;
	

	@Override
	protected XmlHandler createHandler() {
		HistoryParser parser = new HistoryParser();
		parser.setHistory(history);
		return parser;
	}


	public void setHistory(HistoryList history) {
		this.history = history;
	}
	
}
