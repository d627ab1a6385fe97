/*
 * A SAX handler that turns each history-item element into an entry in the list set through
 * setHistory, reading its date and ref attributes. Other elements and all end tags are ignored.
 */
package app.history;

import app.book.BookRef;
import app.ui.util.PathUtils;
import app.ui.xml.SaxHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;

public class HistoryParser extends SaxHandler {

	private HistoryList history;


	@Override
	protected void onStartElement(String name, Attributes attributes) {

		if (name.equals("history-item")) {

			String timestampText = attributes.getValue("date");
			String refText       = attributes.getValue("ref");

			BookRef ref = new BookRef(refText);

			// This is the same pattern and Locale.US that HistoryXmlWriter writes with, so saved
			// timestamps read back exactly.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			Date timestamp = null;

			// Items with no date text, or with a date that fails to parse, are dropped rather than
			// added with a null date.
			if (PathUtils.hasText(timestampText)) {

				try {
					timestamp = formatter.parse(timestampText);
					history.addEntry(timestamp, ref);
				} catch (ParseException e)  {
					// Ignore invalid values
				}
			}
		}
	}


	@Override
	protected void onEndElement(String name, String text) {
	}


	public void setHistory(HistoryList list) {
		history = list;
	}

}
