/*
 * Lists the four sides and four corners, each tied to a lowercase string, with corners joining two
 * words by a hyphen; fromValue maps a string back through a map filled once.
 */
package app.ui.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum Side {
    TOP("top"),
    LEFT("left"),
    RIGHT("right"),
    BOTTOM("bottom"),
    TOP_LEFT("top-left"),
    BOTTOM_LEFT("bottom-left"),
    TOP_RIGHT("top-right"),
    BOTTOM_RIGHT("bottom-right");

    private static final Map<String,Side> lookup = new HashMap<>();

    static {
        for (Side entry : EnumSet.allOf(Side.class)) {
            lookup.put(entry.getValue(), entry);
        }
    }

    private String value;

    Side(String value) {
        this.value = value;
    }

    /**
     * Matching is exact: "top-left" gives TOP_LEFT, but "top_left", "TOP" or null gives null.
     */
    public static Side fromValue(String value) {
        return value != null ? lookup.get(value) : null;
    }

    public String getValue() {
        return value;
    }

}
