/*
 * Defines three length modes, each with a short text label. A private static map from label to
 * constant is filled once, when the enum class initializes.
 */
package app.zalnolio.export;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum LengthMode {
    NONE("none"),
    FIXED_LENGTH("fixed"),
    AUTO_DETECT("auto");

    private String label;
    private static final Map<String, LengthMode> byLabel = new HashMap<>();

    private LengthMode(String label) {
        this.label = label;
    }

    static {
        // Enum constants are built before this block runs, so getLabel already returns each
        // constant's label here.
        for (LengthMode mode : EnumSet.allOf(LengthMode.class)) {
            byLabel.put(mode.getLabel(), mode);
        }
    }

    public String getLabel() {
        return label;
    }
}
