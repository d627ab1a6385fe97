package app.reader.base.common.core.model;

/**
 * Whether chapter audio is downloaded without asking.
 */
public enum AudioDownloadMode {
    AUTOMATIC("automatic"),
    ALWAYS_PROMPT("always-prompt");

    private String value;

    AudioDownloadMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
