/*
 * Lists the alignment choices, each tied to a lowercase string that getValue returns; the static
 * block fills a map from each string to its constant once, at class load.
 */
package app.ui.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum Alignment {
    NONE("none"),
    CENTER("center"),
    BOTTOM("bottom"),
    TOP("top");

    private static final Map<String,Alignment> lookup = new HashMap<>();

    static {
        for (Alignment entry : EnumSet.allOf(Alignment.class)) {
            lookup.put(entry.getValue(), entry);
        }
    }

    private String value;

    Alignment(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
