package org.renvaren.app.lib.common.model;

/**
 * StreamingMode.java
 *
 * When chapter audio is streamed rather than downloaded (feature "audio-streaming-mode").
 *
 */
public enum StreamingMode {
    NEVER("never"),
    AUTOMATIC("automatic"),
    AUTOMATIC_IF_WIFI("automatic-if-wifi");

    private final String value;

    StreamingMode(String value) {
        this.value = value;
    }

    // Unknown or missing values give NEVER
    public static StreamingMode fromValue(String value) {
        for (StreamingMode mode : values()) {
            if (mode.value.equals(value)) {
                return mode;
            }
        }
        return NEVER;
    }
}
