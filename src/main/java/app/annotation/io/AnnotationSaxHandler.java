/*
 * Reads annotation XML and appends one item per typed annotation element to a list supplied by the
 * caller. The root element's bc, book and chapter attributes are kept in fields and copied into
 * the reference of every annotation read after it. Each typed annotation start tag creates the
 * current item; the text and title end tags that follow fill it until the annotation end tag
 * clears it.
 */
package app.annotation.io;

import app.ui.util.PathUtils;
import app.ui.xml.SaxHandler;
import app.book.BookRef;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;

public class AnnotationSaxHandler extends SaxHandler {
    private AnnotationList annotations;
    private AnnotationItem currentAnnotation;
    private String bibleId, bookId;
    private int chapter;

    public void setAnnotations(AnnotationList annotations) {
        this.annotations = annotations;
    }

    /**
     * Reverses the exporter's escaping: the two characters backslash and n become a newline.
     */
    private String unescapeNewlines(String text) {
        text = text.replaceAll("\\\\n", "\n");
        return text;
    }

    @Override
    protected void onEndElement(String tag, String text) {
        if (tag.equals("annotation")) {
            currentAnnotation = null;
        } else if (tag.equals("text")) {
            if (currentAnnotation != null) {
                text = unescapeNewlines(text);
                currentAnnotation.setText(text);
            }
        } else if (tag.equals("title")) {
            if (currentAnnotation != null) {
                text = unescapeNewlines(text);
                currentAnnotation.setTitle(text);
            }
        }
    }

    @Override
    protected void onStartElement(String tag, Attributes attrs) {
        if (tag.equals("annotation")) {
            String value = attrs.getValue("type");

            // An annotation without a type attribute is skipped, and its text and title are then
            // ignored because no current item exists.
            if (value != null) {
                AnnotationType type = AnnotationType.fromCode(value);

                currentAnnotation = new AnnotationItem(type);

                BookRef ref = new BookRef(bibleId, bookId, chapter);
                currentAnnotation.setReference(ref);
                // Added to the list at once, so the attributes and child elements read later
                // change the listed item directly.
                annotations.add(currentAnnotation);

                value = attrs.getValue("section");
                if (PathUtils.isNotEmpty(value)) {
                    currentAnnotation.setSection(value);
                    // The section goes both to the item and to its reference.
                    currentAnnotation.getReference().setSection(value);
                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

                value = attrs.getValue("date");
                if (PathUtils.isNotEmpty(value)) {
                    // A date that fails to parse is dropped without error, leaving the item with
                    // no date.
                    try {
                        Date date = sdf.parse(value);
                        if (date != null) {
                            currentAnnotation.setDate(date);
                        }
                    } catch (ParseException ex) {
                    }
                }

                switch (type) {
                    case HIGHLIGHT:
                        value = attrs.getValue("color");
                        if (value != null) {
                            currentAnnotation.setColor(value);
                        }

                        break;

                    case NOTE:
                        break;
                }
            }
        } else if (tag.equals("annotations")) {
            bibleId = attrs.getValue("bc");
            bookId = attrs.getValue("book");
            // Holds the defaults for all later annotations, so the root must come before any
            // annotation element.
            chapter = PathUtils.toInt(attrs.getValue("chapter"));
        }
    }
}
