/*
 * An ordered list of Style objects with a name map for fast lookup. addStyle records each style in
 * both, and clear empties both. findStyle tries the map by exact name first, then scans the list
 * ignoring case.
 */
package e.a.a.b.a.d.theme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StyleRegistry extends ArrayList<Style> {

    /**
     * Only addStyle and clear keep this map in step with the list; other ArrayList methods leave
     * it unchanged.
     */
    private Map<String, Style> byName = new HashMap<>();

    public StyleRegistry(String source) {
        super();
    }

    public Style addStyle(String name) {
        Style style = new Style(name);
        add(style);
        // Adding a name twice keeps both styles in the list, while the map points at the later
        // one.
        byName.put(name, style);
        return style;
    }

    /**
     * Looks up the style, then the value stored under the theme key; the result is "" when either
     * is missing.
     */
    public String getColor(String styleName, String theme) {
        String result = "";
        Style style = findStyle(styleName);
        if (style != null) {
            result = style.findValue(theme);
        }
        return result;
    }

    public Style findStyle(String name) {
        Style styleByCache = byName.get(name);
        // On a map miss the list is scanned ignoring case, so "body" finds a style added as
        // "Body"; name must be non-null for this scan.
        if (styleByCache == null) {
            Style styleByScan = null;
            for (Style s : this) {
                if (name.equalsIgnoreCase(s.getName())) {
                    styleByScan = s;
                    break;
                }
            }
            return styleByScan;
        } else {
            return styleByCache;
        }
    }

    @Override
    public void clear() {
        super.clear();
        byName.clear();
    }

    public boolean hasStyle(String name) {
        return findStyle(name) != null;
    }
}
