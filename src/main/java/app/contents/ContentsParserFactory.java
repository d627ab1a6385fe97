package app.contents;

import app.xml.AbstractParserFactory;
import app.xml.AbstractXmlParserTask;

public class ContentsParserFactory extends AbstractParserFactory {
	
	private ContentsModel book;
	
	@Override
	protected AbstractXmlParserTask createParser() {
		ContentsParser result = new ContentsParser();
		result.setBook(book);
		return result;
	}
	
	public void setBook(ContentsModel book){
		this.book = book;
	}
}
