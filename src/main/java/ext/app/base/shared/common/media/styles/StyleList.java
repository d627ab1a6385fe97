/*
 * Font styles are kept in the order they were added. Lookups scan from the front and return the
 * first match, so an earlier entry wins over a later duplicate.
 */
package ext.app.base.shared.common.media.styles;

import app.core.lib.text.common.model.styles.FontStyleInfo;

import java.util.ArrayList;
import java.util.List;

public class StyleList extends ArrayList<FontStyleInfo> {

    // A copy, safe to walk while the list changes
    public List<FontStyleInfo> getAll() {
        return new ArrayList<>(this);
    }

    // The style with this selector, or null
    public FontStyleInfo findStyle(String selector) {
        for (FontStyleInfo style : this) {
            // The selector must not be null, because equals is called on it; a style whose own
            // selector is null just fails to match.
            if (selector.equals(style.getSelector())) {
                return style;
            }
        }
        return null;
    }

    public FontStyleInfo findStyleByName(String name) {
        for (FontStyleInfo style : this) {
            // The name must not be null, for the same reason as the selector above.
            if (name.equals(style.getName())) {
                return style;
            }
        }
        return null;
    }

    public FontStyleInfo addStyle(String selector, String name, String css, String type) {
        // The style is appended with no duplicate check, so findStyle keeps returning any earlier
        // style with the same selector.
        FontStyleInfo style = new FontStyleInfo(selector);
        style.setName(name);
        style.setCss(css);
        style.setType(type);
        add(style);
        return style;
    }
}
