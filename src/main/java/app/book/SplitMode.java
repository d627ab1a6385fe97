/*
 * Lists the ways a book's audio can be split into files, each with a string value, and looks a
 * mode up from that string.
 */
package app.book;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum SplitMode {
    NONE("none"),
    SINGLE_FILE("single-file"),
    FILE_PER_PAGE("file-per-page"),
    FILE_PER_PHRASE("file-per-phrase");

    private String value;

    /**
     * Filled once from every constant's value by the static block below.
     */
    private static final Map<String, SplitMode> valueLookup =
            new HashMap<String, SplitMode>();

    static {
        for(SplitMode type : EnumSet.allOf(SplitMode.class))
            valueLookup.put(type.getValue(), type);
    }

    private SplitMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * "single-file" gives SINGLE_FILE; null or an unknown string gives null.
     */
    public static SplitMode fromName(final String key){
        return key != null ? valueLookup.get(key) : null;
    }
}
