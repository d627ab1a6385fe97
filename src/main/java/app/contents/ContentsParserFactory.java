package app.contents;

import app.ui.xml.SaxHandler;
import app.ui.xml.XmlParser;

public class ContentsParserFactory extends XmlParser {
	
	private ContentsModel book;
	
	@Override
	protected SaxHandler createHandler() {
		ContentsParser result = new ContentsParser();
		result.setBook(book);
		return result;
	}
	
	public void setBook(ContentsModel book){
		this.book = book;
	}
}
