/*
 * Splits a text at the bar character into a stored value and a display label; a text with no bar,
 * or one that starts with a bar, becomes both.
 */
package app.ui.model;

import app.ui.util.PathUtils;
import java.util.List;

public class LabelPair {

    private String value;
    private String label;

    public LabelPair(String text) {
        // Example: "en | English" gives value "en" and label "English"; parts past the second are
        // ignored, and a split that yields one part leaves the label null. A null text throws
        // NullPointerException here.
        if (text.contains("|") && !text.startsWith("|")) {
            List<String> parts = PathUtils.split(text, '|');
            value = parts.get(0).trim();
            if (parts.size() <= 1) {
                return;
            }
            text = parts.get(1).trim();
        }
        else {
            value = text;
        }
        label = text;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

}
