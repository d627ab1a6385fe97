package app.core.lib.text.common.model.styles;

import app.reader.lib.core.common.model.style.StyleRule;
import app.ui.model.style.Style;

/**
 * A text style of the app definition: a CSS rule with its kind, and whether the books use it.
 */
public class FontStyleInfo extends StyleRule {

    private Style styleType = Style.NONE;
    private boolean used = false;

    public FontStyleInfo(String selector) {
        super(selector);
    }

    public Style getStyleType() {
        return styleType;
    }

    public void setStyleType(Style styleType) {
        this.styleType = styleType;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }
}
