/*
 * Holds built-in theme data as static helpers. createPalettes turns the palette table into a
 * PaletteList, and addDefaultOptions adds three theme options to settings that have none.
 * resolveColor turns a colour group and shade into a colour through ColorUtils, and
 * setStyleProperty writes a colour for one theme into a named style. The only shared state is the
 * constant table.
 */
package e.a.a.b.a.d.theme;

import app.ui.settings.AppSettings;
import reader.app.lib.common.core.util.ColorUtils;
import app.ui.util.PathUtils;

public class ThemeDefaults {

    /**
     * Columns by index: palette name, colour group, primary shade, title shade, a value passed to
     * Palette.setExtra, and accent colour. Palette names are unique.
     */
    protected static final String[][] PALETTE_TABLE = {
            {"Dark Green", "Green", "1000", "1000", "1010", "#FF9800"},
            {"Dark Blue", "Blue", "1100", "1100", "1180", "#FF4081"},
            {"Royal Blue", "Blue", "900", "1000", "1100", "#FF4081"},
            {"Indigo", "Indigo", "500", "900", "700", "#FF5252"},
            {"Dark Indigo", "Indigo", "900", "900", "1000", "#FF5252"},
            {"Blue", "Blue", "500", "900", "700", "#FF4081"},
            {"Dark Red", "Red", "1400", "1400", "1450", "#03A9F4"},
            {"Purple", "Purple", "500", "900", "700", "#03A9F4"},
            {"Deep Purple", "Deep Purple", "500", "900", "700", "#FF5722"},
            {"Light Blue", "Light Blue", "500", "900", "700", "#FF4081"},
            {"Cyan", "Cyan", "500", "900", "700", "#FFC107"},
            {"Teal", "Teal", "500", "900", "700", "#FF5722"},
            {"Green", "Green", "500", "900", "700", "#FF9800"},
            {"India Green", "India Green", "500", "900", "700", "#FF9800"},
            {"Pakistan Green", "Pakistan Green", "500", "900", "700", "#FF9800"},
            {"Asparagus Green", "Asparagus Green", "500", "900", "700", "#FF9800"},
            {"Dark Olive Green", "Dark Olive Green", "500", "900", "700", "#FF9800"},
            {"Shamrock Green", "Shamrock Green", "500", "900", "700", "#FF9800"},
            {"Light Green", "Light Green", "500", "900", "700", "#FF5722"},
            {"Lime", "Lime", "600", "900", "800", "#00BCD4"},
            {"Amber", "Amber", "500", "900", "700", "#03A9F4"},
            {"Orange", "Orange", "500", "900", "700", "#00BCD4"},
            {"Deep Orange", "Deep Orange", "500", "900", "700", "#FFC107"},
            {"Dark Orange", "Dark Orange", "500", "900", "700", "#FFC107"},
            {"Red", "Red", "500", "900", "700", "#03A9F4"},
            {"Brown", "Brown", "800", "900", "1000", "#FFC107"},
            {"Chocolate", "Chocolate", "800", "900", "1000", "#FFC107"},
            {"Black", "Black", "500", "500", "500", "#03A9F4"}};

    protected static void addDefaultOptions(AppSettings settings) {
        // Runs only when no theme options exist, so repeated calls add nothing; "Normal" is added
        // with an extra true argument.
        if (settings.getThemeOptions().isEmpty()) {
            settings.addTheme("Normal", true);
            settings.addTheme("Sepia");
            settings.addTheme("Dark");
        }
    }

    protected static String resolveColor(String group, String shade, String fallback) {
        String result = fallback;
        // The Black and White groups never reach ColorUtils and return the fallback, and so does
        // any shade that PathUtils.toInt turns into 0 or less. Example: ("Blue", "700", f) asks
        // ColorUtils for Blue at 700; ("Black", "500", f) returns f.
        if (!group.equals("Black") && !group.equals("White")) {
            int shadeNumber = PathUtils.toInt(shade);
            if (shadeNumber > 0) {
                result = ColorUtils.getColor(group, shadeNumber);
            }
        }
        return result;
    }

    protected static String findGroup(String name) {
        String result = "";
        // Scans every row without stopping, so the last matching row wins. Example: "Royal Blue"
        // gives "Blue"; an unknown name gives "".
        for (String[] row : PALETTE_TABLE) {
            if (name.equals(row[0])) {
                result = row[1];
            }
        }
        return result;
    }

    public static PaletteList createPalettes() {
        PaletteList list = new PaletteList();
        // Creates one palette per row in table order, so list positions match table rows.
        for (String[] row : PALETTE_TABLE) {
            Palette palette = list.addPalette(row[0]);
            palette.setColorGroup(row[1]);
            palette.setPrimaryShade(row[2]);
            palette.setTitleShade(row[3]);
            palette.setExtra(row[4]);
            palette.setAccentColor(row[5]);
        }
        return list;
    }

    protected static void setStyleProperty(StyleRegistry styles, String styleName, String theme, String color) {
        Style style = styles.findStyle(styleName);
        // Does nothing when the style is missing or the colour is empty, which leaves any earlier
        // value in place; otherwise put replaces that theme's earlier value.
        if (style != null && PathUtils.isNotEmpty(color)) {
            style.put(theme, color);
        }
    }
}
