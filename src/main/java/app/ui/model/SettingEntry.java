package app.ui.model;

// A setting is a key with its text value, as a translation is
public class SettingEntry extends TranslationEntry {

    /**
     * The key and value are kept by TranslationEntry; nothing is added here.
     */
    public SettingEntry(String key, String value) {
        super(key, value);
    }
}
