/*
 * Writes one page's annotations as an XML document in the shape the SAX handler reads back: a root
 * with the Bible name, book short title and page number, then one annotation element per item.
 * Dates use the same pattern and US locale as the reader.
 */
package app.annotation.io;

import app.book.Annotation;
import app.book.Bible;
import app.book.Book2;
import app.ui.text.XmlWriter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AnnotationXmlExporter extends XmlWriter {

    /**
     * Escapes XML first, then replaces each CRLF or LF with the two characters backslash and n,
     * e.g. "a\r\nb" becomes a, backslash, n, b, so every text element stays on one line.
     */
    private String escapeNewlines(String text) {
        text = escapeXml(text);
        text = text.replaceAll("\\r?\\n", "\\\\n");
        return text;
    }

    public static String buildFileName(Bible bc, Book2 book, Annotation annotation) {
        // The name joins the prefix "a", the Bible name, the book short title and the annotation's
        // number formatted with 3, separated by hyphens.
        return "a-" + bc.getName() + "-" + book.getShortTitle() + "-" + annotation.formatNumber(3) + ".xml";
    }

    public String toXml(Bible bc, Book2 book, Annotation annotation) {
        reset();

        writeLine("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

        String line =
                "bc=\"" + escapeXml(bc.getName()) + "\""
                + " book=\"" + escapeXml(book.getShortTitle()) + "\""
                + " chapter=\"" + annotation.getPageNumber() + "\"";

        writeLine("<annotations " + line + ">");

        ArrayList<AnnotationItem> items = annotation.getAnnotationItems();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        for (AnnotationItem item : items) {
            line =
                "<annotation"
                + " type=\"" + item.getType().getCode() + "\""
                + " section=\"" + item.getSection() + "\"";

            // Empty when the item has no date, so the attribute is then left out entirely.
            String dateAttribute = item.hasDate() ? " date=\"" + sdf.format(item.getDate()) + "\"" : "";

            switch (item.getType()) {
                case HIGHLIGHT:
                    line +=
                        " color=\"" + item.getColor() + "\""
                        + dateAttribute
                        + ">";

                    writeIndented(1, line);

                    if (item.hasText()) {
                        line = "<text>" + escapeNewlines(item.getText()) + "</text>";
                        writeIndented(2, line);
                    }

                    writeIndented(1, "</annotation>");

                    break;

                // Only bookmarks write a title element, and only highlights write a colour
                // attribute; all three types may carry text.
                case BOOKMARK:
                    line += dateAttribute + ">";

                    writeIndented(1, line);

                    if (item.hasTitle()) {
                        line = "<title>" + escapeNewlines(item.getTitle()) + "</title>";
                        writeIndented(2, line);
                    }

                    if (item.hasText()) {
                        line = "<text>" + escapeNewlines(item.getText()) + "</text>";
                        writeIndented(2, line);
                    }

                    writeIndented(1, "</annotation>");

                    break;

                case NOTE:
                    line += dateAttribute + ">";

                    writeIndented(1, line);

                    if (item.hasText()) {
                        line = "<text>" + escapeNewlines(item.getText()) + "</text>";
                        writeIndented(2, line);
                    }

                    writeIndented(1, "</annotation>");

                    break;
            }
        }

        writeLine("</annotations>");

        return getOutput();
    }
}
