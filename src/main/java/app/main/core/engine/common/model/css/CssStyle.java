/*
 * Splits an inline style into name and value pairs for lookup by property name.
 */
package app.main.core.engine.common.model.css;

import java.util.HashMap;
import java.util.Map;

/**
 * The properties of an inline CSS style attribute, such as "background-image: url('a.png')".
 */
public class CssStyle {

    private final Map<String, String> properties = new HashMap<>();

    public CssStyle(String cssText) {
        for (String declaration : cssText.split(";")) {
            int colon = declaration.indexOf(':');
            if (colon > 0) {
                // Names are trimmed and lowercased, and values are only trimmed. A repeated name
                // keeps its last value, and a value can contain further colons.
                properties.put(declaration.substring(0, colon).trim().toLowerCase(), declaration.substring(colon + 1).trim());
            }
        }
    }

    /**
     * The name must be lowercase to match, and the result is null when the property is absent.
     */
    public String getProperty(String name) {
        return properties.get(name);
    }
}
