package app.core.lib.text.common.model.styles;

import app.reader.lib.core.common.model.style.StyleRule;
import app.ui.model.UiKeys;
import app.ui.model.style.Style;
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

    // The name the app definition gives the style: its selector
    public String getName() {
        return getSelector();
    }

    // A style of the app's own controls ("ui.")
    public boolean isUiStyle() {
        return UiKeys.isUiKey(getName());
    }

    // A heading among the styles, with no selector of its own
    public boolean isSystemStyle() {
        return PathUtils.isEmpty(getName());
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
