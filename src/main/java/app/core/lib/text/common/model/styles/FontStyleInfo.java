package app.core.lib.text.common.model.styles;

import app.reader.lib.core.common.model.style.StyleRule;
import app.ui.model.UiKeys;
import app.ui.model.style.Style;
import app.ui.model.styles.FontScope;

import java.util.EnumSet;
import app.ui.util.PathUtils;
import e.a.a.b.a.d.theme.StyleRegistry;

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

    // A style of the app's own controls ("ui.")
    public boolean isUiStyle() {
        return UiKeys.isUiKey(getSelector());
    }

    // A heading among the styles, with no selector of its own
    public boolean isSystemStyle() {
        return PathUtils.isEmpty(getSelector());
    }

    /**
     * The CSS rule. A value naming a colour of the registry becomes that colour in the theme,
     * and a body rule with no font family gets the default font.
     */
    public String toCss(StyleRegistry registry, String defaultFont, LineMode lineMode, String theme) {
        String separator = (lineMode == LineMode.SINGLE_LINE) ? " " : "\n    ";
        StringBuilder sb = new StringBuilder(getSelector()).append(" {");
        for (String declaration : format(LineMode.SINGLE_LINE).split(";")) {
            int colon = declaration.indexOf(':');
            if (colon > 0) {
                String value = declaration.substring(colon + 1).trim();
                if (registry != null && registry.hasStyle(value)) {
                    value = registry.getColor(value, theme);
                }
                sb.append(separator).append(declaration.substring(0, colon).trim()).append(": ").append(value).append(";");
            }
        }
        if (getSelector().startsWith("body") && PathUtils.isEmpty(getPropertyValue("font-family")) && PathUtils.hasText(defaultFont)) {
            sb.append(separator).append("font-family: '").append(defaultFont).append("';");
        }
        return sb.append((lineMode == LineMode.SINGLE_LINE) ? " }" : "\n}").toString();
    }
}
