/*
 * XML parser for annotation files that gives each new SAX handler the list set through
 * setAnnotations, so that list must be set before parsing starts.
 */
package app.annotation.io;

import app.ui.xml.SaxHandler;
import app.ui.xml.XmlParser;

public class AnnotationParserFactory extends XmlParser {
    private AnnotationList annotations;

    public AnnotationParserFactory() {
        super();
    }

    public void setAnnotations(AnnotationList annotations) {
        this.annotations = annotations;
    }

    @Override
    protected SaxHandler createHandler() {
        AnnotationSaxHandler handler = new AnnotationSaxHandler();

        handler.setAnnotations(annotations);

        return handler;
    }
}
