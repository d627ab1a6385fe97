package app.ui.settings;

/**
 * When the audio bar shows its seek bar.
 */
public enum AudioSeekbarStyle {
    SHOW_ALWAYS("always"),
    SHOW_IF_NO_TIMING_INFO("if-no-timing-info");

    private String value;

    AudioSeekbarStyle(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    // The style of the value, or null when there is none
    public static AudioSeekbarStyle fromString(String value) {
        for (AudioSeekbarStyle style : values()) {
            if (style.value.equals(value)) {
                return style;
            }
        }
        return null;
    }
}
