/*
 * Gives each parse a new ContentsParser bound to the model that was passed to setModel.
 */
package app.contents;

import app.ui.xml.SaxHandler;
import app.ui.xml.XmlParser;

public class ContentsParserFactory extends XmlParser {
	
	private ContentsModel model;
	
	@Override
	protected SaxHandler createHandler() {
		ContentsParser result = new ContentsParser();
		result.setModel(model);
		return result;
	}
	
	public void setModel(ContentsModel model){
		this.model = model;
	}
}
