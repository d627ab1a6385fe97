/*
 * Holds one language code and its map from original strings to translations; translate adds a
 * translation or overwrites the one already stored for that original, and returns the entry.
 */
package app.ui.model;

public class LocaleEntry {

    private final TranslationMap strings;
    private String code;

    public LocaleEntry(String code) {
        this.code = code;
        strings = new TranslationMap();
    }

    public TranslationEntry translate(String original, String translation) {
        return strings.setEntry(original, translation);
    }

    public String getCode() {
        return code;
    }

    public TranslationMap getStrings() {
        return strings;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
