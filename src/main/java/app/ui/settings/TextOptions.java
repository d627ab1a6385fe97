package app.ui.settings;

import app.reader.lib.core.common.model.style.StyleSheet;
import app.reader.lib.core.common.util.NumeralSystem;
import app.ui.model.StringProperties;
import app.ui.model.TextDirection;
import ext.app.base.shared.common.lang.WritingSystem;

/**
 * The text options of a book collection or a book: font, size, direction, numerals,
 * language and keyboard (kept under their app definition names) and its own style rules.
 */
public class TextOptions {

    private final StringProperties values = new StringProperties();
    private final StyleSheet styleSheet = new StyleSheet();
    private boolean enabled = false;
    /**
     * None of the setters below changes this flag; only setDefault does.
     */
    private boolean isDefault = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // True until an option or a style is given
    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String lookup(String key) {
        return values.get(key);
    }

    public StyleSheet getStyleSheet() {
        return styleSheet;
    }

    public String getFontFamily() {
        // "" when no font is set, so a caller can fall back to the default font.
        return values.getString("text-font", "");
    }

    public void setFontFamily(String family) {
        values.put("text-font", family);
    }

    /**
     * Stored as a whole number under "text-size".
     */
    public void setFontSize(int size) {
        values.putInt("text-size", size);
    }

    public void setTextDirection(TextDirection direction) {
        // Any direction other than RIGHT_TO_LEFT, null included, is stored as "ltr".
        // writeBookStyle writes this stored text directly as the CSS direction, so it must stay
        // "rtl" or "ltr".
        values.put("text-direction", direction == TextDirection.RIGHT_TO_LEFT ? "rtl" : "ltr");
    }

    public void setNumeralSystem(NumeralSystem system) {
        values.put("numeral-system", system.getName());
    }

    public void setLanguageCode(String code) {
        values.put("language-code", code);
    }

    public void setKeyboardId(String id) {
        values.put("keyboard-id", id);
    }

    // The code of the keyboard that enters the text
    public String getKeyboardId() {
        return values.get("keyboard-id");
    }

    public TextDirection getTextDirection() {
        // Read back from the stored "rtl" or "ltr", or from null when no direction is set.
        return TextDirection.fromName(values.get("text-direction"));
    }

    // How the collection's language is written
    public WritingSystem getWritingSystem() {
        return new WritingSystem(getTextDirection());
    }
}
