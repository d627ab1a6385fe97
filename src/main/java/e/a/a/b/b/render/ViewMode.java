/*
 * Names three view layouts, each with a label. fromLabel maps a label back to its constant through
 * a static map filled at class initialization.
 */
package e.a.a.b.b.render;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ViewMode {
    SINGLE_PANE("single"),
    TWO_PANE("two"),
    VERSE_BY_VERSE("verse-by-verse");

    private static final Map<String, ViewMode> byLabel = new HashMap<String, ViewMode>();

    static {
        for (ViewMode viewMode : EnumSet.allOf(ViewMode.class)) {
            byLabel.put(viewMode.getLabel(), viewMode);
        }
    }

    private String label;

    ViewMode(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns null for a null label or for one that matches no constant, for example "three".
     */
    public static ViewMode fromLabel(String label) {
        return (label != null ? byLabel.get(label) : null);
    }
}
