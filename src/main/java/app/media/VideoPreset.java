package app.media;

/**
 * VideoPreset.java
 * 
 * x264 encoding speed preset.
 *
 */
public enum VideoPreset {

    MEDIUM("medium");

    private final String value;

    VideoPreset(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}

/* EOF */
