/*
 * Turns the attribute text of a start tag into SAX Attributes by matching one regex repeatedly,
 * adding one CDATA attribute per match in order; null text gives none.
 */
package app.main.core.engine.common.xml;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the attributes of an HTML start tag, such as ' class="a b" id=x'.
 */
public class AttributeParser {

    private static final Pattern ATTRIBUTE = Pattern.compile("([^\\s=/]+)(?:\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+)))?");

    public static Attributes parse(String text) {
        AttributesImpl attributes = new AttributesImpl();
        Matcher m = ATTRIBUTE.matcher(text != null ? text : "");
        while (m.find()) {
            // Double-quoted, single-quoted or bare value in that order; a bare name such as
            // checked gets an empty value.
            String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : "";
            attributes.addAttribute("", m.group(1), m.group(1), "CDATA", value);
        }
        return attributes;
    }
}
