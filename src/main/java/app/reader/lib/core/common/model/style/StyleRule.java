/*
 * Holds one CSS rule as a selector and an ordered map of property names to values, filled by parse
 * or setProperty and written out by format.
 */
package app.reader.lib.core.common.model.style;

import app.core.lib.text.common.model.styles.LineMode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A CSS rule: a selector and its properties.
 */
public class StyleRule {

    private String selector;
    /**
     * Insertion order is kept, so format writes properties in the order first set; setting a name
     * again replaces its value in place.
     */
    private final Map<String, String> properties = new LinkedHashMap<>();

    public StyleRule() {
    }

    public StyleRule(String selector) {
        this.selector = selector;
    }

    public String getSelector() {
        return selector;
    }

    public String getPropertyValue(String name) {
        // A property that was never set gives an empty string, not null.
        return properties.getOrDefault(name, "");
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    /**
     * Add the properties of a declaration list such as "color: red; font-size: 12px".
     */
    public void parse(String css) {
        for (String declaration : css.split(";")) {
            int colon = declaration.indexOf(':');
            // Skips parts with no colon or an empty name, such as the empty tail after a final
            // ';'.
            if (colon > 0) {
                setProperty(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
            }
        }
    }

    public String format(LineMode lineMode) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> property : properties.entrySet()) {
            if (sb.length() > 0) {
                sb.append(lineMode == LineMode.SINGLE_LINE ? " " : "\n");
            }
            sb.append(property.getKey()).append(": ").append(property.getValue()).append(";");
        }
        return sb.toString();
    }
}
