/*
 * Names two storage locations, each with a hyphenated text label. The enum's static initializer
 * indexes every constant by that label in a private map.
 */
package app.zalnolio.export;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum StorageLocation {
    APP_DATA("app-data"),
    OTHER("other");

    private String label;
    private static final Map<String, StorageLocation> byLabel = new HashMap<>();

    StorageLocation(String label) {
        this.label = label;
    }

    static {
        // Static blocks in an enum run after all constants exist, so the loop sees both locations.
        // A repeated label would overwrite the earlier entry.
        for (StorageLocation location : EnumSet.allOf(StorageLocation.class)) {
            byLabel.put(location.getLabel(), location);
        }
    }

    public String getLabel() {
        return label;
    }
}
