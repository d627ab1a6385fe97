/*
 * Lists the levels at which a VerseKey builds its key, each paired with a lowercase code. The
 * static block fills byCode with every constant under its code when the class loads.
 */
package app.book;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum TextLevel {

    NONE("none"),
    VERSE_LEVEL("verse"),
    PHRASE_LEVEL("phrase"),
    HEADING_LEVEL("heading");

    private static final Map<String, TextLevel> byCode = new HashMap<>();

    static {
        for (TextLevel e: EnumSet.allOf(TextLevel.class))
            byCode.put(e.getCode(), e);
    }

    private String code;
    TextLevel(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
