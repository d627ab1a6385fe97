/*
 * Lists the results a dialog can close with, each tied to a lowercase string; fromValue maps such
 * a string back to its constant through a map the static block fills once.
 */
package app.ui.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum DialogResult {

    OK("ok"),
    CANCEL("cancel"),
    YES("yes"),
    NO("no"),
    CLOSE("close");

    private static final Map<String,DialogResult> lookup = new HashMap<>();

    static {
        for (DialogResult entry : EnumSet.allOf(DialogResult.class)) {
            lookup.put(entry.getValue(), entry);
        }
    }

    private String value;

    DialogResult(String value) {
        this.value = value;
    }

    /**
     * Matching is exact: "ok" gives OK, while "OK", an unknown string or null gives null.
     */
    public static DialogResult fromValue(String value) {
        return value != null ? lookup.get(value) : null;
    }

    public String getValue() {
        return value;
    }

}
