package app.ui.xml;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads an XML document with the handler that a subclass makes for it.
 */
public abstract class XmlParser {

    protected abstract SaxHandler createHandler();

    public void parse(InputStream input) throws Exception {
        SAXParserFactory.newInstance().newSAXParser().parse(input, createHandler());
    }
}
