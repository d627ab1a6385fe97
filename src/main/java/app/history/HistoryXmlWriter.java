/*
 * Serialises a history list to XML, writing one self-closing history-item element per entry in
 * list order, each with date and ref attributes.
 */
package app.history;

import app.ui.text.XmlWriter;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class HistoryXmlWriter extends XmlWriter {
	
	public String toXml(HistoryList history) {
		
		reset();
		writeLine("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		writeLine("<history>");
		
		// HistoryParser reads this same pattern back; Locale.US keeps the digits independent of
		// the device locale.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		
		for (HistoryItem item : history) {
			
			String timestamp = " date=\"" + formatter.format(item.getDate()) + "\"";
			String ref       = " ref=\"" + item.getRef().toRefString() + "\"";
			
			String itemXml = "<history-item" + timestamp + ref + "/>";
			writeIndented(1, itemXml);
		}
		
		writeLine("</history>");
		
		return getOutput();
	}
	
	
}
