package app.core.lib.text.common.model.styles;

import app.reader.lib.core.common.model.style.StyleRule;
import app.ui.model.style.Style;
import app.ui.model.styles.FontScope;

import java.util.EnumSet;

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

    private String name = "";
    private String type = "";
    private boolean enabled = true;
    private EnumSet<FontScope> scopes = EnumSet.noneOf(FontScope.class);

    // The name shown for the style, such as "Settings Body"
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // Adds or replaces the properties of a declaration list
    public void setCss(String css) {
        parse(css);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setScopes(EnumSet<FontScope> scopes) {
        this.scopes = scopes;
    }
}
