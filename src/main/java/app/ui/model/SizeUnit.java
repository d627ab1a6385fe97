/*
 * Lists the two units a size can be given in, pixels or percent, each tied to a lowercase string;
 * the static block indexes the constants by that string once, at class load.
 */
package app.ui.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum SizeUnit {

    PIXELS("pixels"),
    PERCENT("percent");

    private static final Map<String,SizeUnit> lookup = new HashMap<>();

    static {
        for (SizeUnit entry : EnumSet.allOf(SizeUnit.class)) {
            lookup.put(entry.getValue(), entry);
        }
    }

    private String value;

    SizeUnit(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
