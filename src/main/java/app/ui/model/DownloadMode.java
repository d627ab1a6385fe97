/*
 * Lists the download modes, each tied to a lowercase string; fromValue maps a string back to its
 * constant through a map built once at class load.
 */
package app.ui.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum DownloadMode {

    NONE("none"),
    DOWNLOAD("download"),
    STREAM("stream");

    private static final Map<String,DownloadMode> lookup = new HashMap<>();

    static {
        for (DownloadMode entry : EnumSet.allOf(DownloadMode.class)) {
            lookup.put(entry.getValue(), entry);
        }
    }

    private final String value;

    DownloadMode(String value) {
        this.value = value;
    }

    /**
     * Lookup is case-sensitive: "stream" gives STREAM, while "Stream", unknown text or null gives
     * null.
     */
    public static DownloadMode fromValue(String value) {
        return value != null ? lookup.get(value) : null;
    }

    public String getValue() {
        return value;
    }

}
