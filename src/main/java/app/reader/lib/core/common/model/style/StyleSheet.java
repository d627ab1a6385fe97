/*
 * Rules searched by exact selector: findRule returns the first match or null, and addRule appends
 * a new rule without checking for an existing one.
 */
package app.reader.lib.core.common.model.style;

import java.util.ArrayList;

/**
 * CSS rules, found by selector.
 */
public class StyleSheet extends ArrayList<StyleRule> {

    public StyleRule findRule(String selector) {
        for (StyleRule rule : this) {
            if (selector.equals(rule.getSelector())) {
                return rule;
            }
        }
        return null;
    }

    public StyleRule addRule(String selector) {
        StyleRule rule = new StyleRule(selector);
        add(rule);
        return rule;
    }
}
