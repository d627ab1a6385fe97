package app.ui.xml;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A SAX handler that tracks the open elements and collects their text.
 * The text handed to onEndElement is the text read since the last start tag
 * (or the last resumeText), so text before a child element can be taken with getText.
 */
public abstract class SaxHandler extends DefaultHandler {

    private final StringBuilder text = new StringBuilder();
    private final List<String> elements = new ArrayList<>();

    protected abstract void onStartElement(String tag, Attributes attributes);

    protected abstract void onEndElement(String tag, String text);

    private static String tagOf(String localName, String qName) {
        return (localName != null && !localName.isEmpty()) ? localName : qName;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String tag = tagOf(localName, qName);
        elements.add(tag);
        onStartElement(tag, attributes);
        resumeText();
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        onEndElement(tagOf(localName, qName), text.toString());
        elements.remove(elements.size() - 1);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    // The text read since the last start tag
    protected String getText() {
        return text.toString();
    }

    // Start collecting text afresh
    protected void resumeText() {
        text.setLength(0);
    }

    // The element that holds the current one, or "" at the root
    protected String getParentElement() {
        int size = elements.size();
        return (size > 1) ? elements.get(size - 2) : "";
    }
}
