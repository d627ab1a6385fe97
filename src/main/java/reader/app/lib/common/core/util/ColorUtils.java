/*
 * Builds a shade table for each named group once, in the static initializer, and answers lookups
 * as "#RRGGBB" strings. Each group is a twelve-entry RGB array aligned with SHADES: index 0 is
 * white, 1 to 10 are shades 50 to 900, and 11 is black. getColor blends the two entries that
 * bracket the requested shade.
 */
package reader.app.lib.common.core.util;

import app.ui.util.PathUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * ColorUtils.java
 *
 * Colour groups with Material-style shades. A shade between two listed shades is blended
 * from both; shade 0 is white and shades above 900 darken towards black at 1900.
 *
 */
public class ColorUtils {

    /**
     * Must stay ascending, because getColor takes the first entry that is not below the shade.
     */
    private static final int[] SHADES = {0, 50, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1900};

    // Group name, then shades 50 to 900
    private static final String[][] MATERIAL_GROUPS = {
            {"Red", "#FFEBEE", "#FFCDD2", "#EF9A9A", "#E57373", "#EF5350", "#F44336", "#E53935", "#D32F2F", "#C62828", "#B71C1C"},
            {"Purple", "#F3E5F5", "#E1BEE7", "#CE93D8", "#BA68C8", "#AB47BC", "#9C27B0", "#8E24AA", "#7B1FA2", "#6A1B9A", "#4A148C"},
            {"Deep Purple", "#EDE7F6", "#D1C4E9", "#B39DDB", "#9575CD", "#7E57C2", "#673AB7", "#5E35B1", "#512DA8", "#4527A0", "#311B92"},
            {"Indigo", "#E8EAF6", "#C5CAE9", "#9FA8DA", "#7986CB", "#5C6BC0", "#3F51B5", "#3949AB", "#303F9F", "#283593", "#1A237E"},
            {"Blue", "#E3F2FD", "#BBDEFB", "#90CAF9", "#64B5F6", "#42A5F5", "#2196F3", "#1E88E5", "#1976D2", "#1565C0", "#0D47A1"},
            {"Light Blue", "#E1F5FE", "#B3E5FC", "#81D4FA", "#4FC3F7", "#29B6F6", "#03A9F4", "#039BE5", "#0288D1", "#0277BD", "#01579B"},
            {"Cyan", "#E0F7FA", "#B2EBF2", "#80DEEA", "#4DD0E1", "#26C6DA", "#00BCD4", "#00ACC1", "#0097A7", "#00838F", "#006064"},
            {"Teal", "#E0F2F1", "#B2DFDB", "#80CBC4", "#4DB6AC", "#26A69A", "#009688", "#00897B", "#00796B", "#00695C", "#004D40"},
            {"Green", "#E8F5E9", "#C8E6C9", "#A5D6A7", "#81C784", "#66BB6A", "#4CAF50", "#43A047", "#388E3C", "#2E7D32", "#1B5E20"},
            {"Light Green", "#F1F8E9", "#DCEDC8", "#C5E1A5", "#AED581", "#9CCC65", "#8BC34A", "#7CB342", "#689F38", "#558B2F", "#33691E"},
            {"Lime", "#F9FBE7", "#F0F4C3", "#E6EE9C", "#DCE775", "#D4E157", "#CDDC39", "#C0CA33", "#AFB42B", "#9E9D24", "#827717"},
            {"Amber", "#FFF8E1", "#FFECB3", "#FFE082", "#FFD54F", "#FFCA28", "#FFC107", "#FFB300", "#FFA000", "#FF8F00", "#FF6F00"},
            {"Orange", "#FFF3E0", "#FFE0B2", "#FFCC80", "#FFB74D", "#FFA726", "#FF9800", "#FB8C00", "#F57C00", "#EF6C00", "#E65100"},
            {"Deep Orange", "#FBE9E7", "#FFCCBC", "#FFAB91", "#FF8A65", "#FF7043", "#FF5722", "#F4511E", "#E64A19", "#D84315", "#BF360C"},
            {"Brown", "#EFEBE9", "#D7CCC8", "#BCAAA4", "#A1887F", "#8D6E63", "#795548", "#6D4C41", "#5D4037", "#4E342E", "#3E2723"},
            {"Grey", "#FAFAFA", "#F5F5F5", "#EEEEEE", "#E0E0E0", "#BDBDBD", "#9E9E9E", "#757575", "#616161", "#424242", "#212121"}};

    // Group name and its 500 shade; the other shades are mixed from it
    private static final String[][] BASE_GROUPS = {
            {"India Green", "#138808"},
            {"Pakistan Green", "#01411C"},
            {"Asparagus Green", "#87A96B"},
            {"Dark Olive Green", "#556B2F"},
            {"Shamrock Green", "#009E60"},
            {"Dark Orange", "#FF8C00"},
            {"Chocolate", "#D2691E"},
            {"Black", "#000000"}};

    // Share of white (shades 50-400) or black (shades 600-900) mixed into a base colour
    private static final double[] BASE_MIX = {0.9, 0.7, 0.5, 0.3, 0.15, 0, 0.1, 0.2, 0.3, 0.45};

    private static final Map<String, int[]> groups = new HashMap<>();

    static {
        for (String[] row : MATERIAL_GROUPS) {
            // row[0] is the name, so row[i] lands in colors[i], the slot for SHADES[i].
            int[] colors = newGroup(row[0]);
            for (int i = 1; i < row.length; i++) {
                colors[i] = parseColor(row[i]);
            }
        }
        for (String[] row : BASE_GROUPS) {
            int[] colors = newGroup(row[0]);
            int base = parseColor(row[1]);
            for (int i = 0; i < BASE_MIX.length; i++) {
                // Index 5 has share 0, so shade 500 is the base itself. For example, Black at
                // shade 50 mixes 0 toward 255 by 0.9; 229.5 rounds to 230, giving #E6E6E6.
                colors[i + 1] = mix(base, i < 5 ? 0xFFFFFF : 0x000000, BASE_MIX[i]);
            }
        }
    }

    private static int[] newGroup(String name) {
        int[] colors = new int[SHADES.length];
        colors[0] = 0xFFFFFF;
        colors[SHADES.length - 1] = 0x000000;
        // The array is registered before it is filled, so writes through the returned reference
        // land in the map's entry.
        groups.put(name, colors);
        return colors;
    }

    private static int parseColor(String color) {
        // Drops the leading # and reads the rest as hexadecimal, so #F44336 gives 0xF44336.
        return Integer.parseInt(color.substring(1), 16);
    }

    // Blends two RGB colours: share 0 gives the first, 1 the second
    private static int mix(int from, int to, double share) {
        int result = 0;
        // Only the blue, green and red bytes (shifts 0, 8 and 16) are blended. With a share
        // between 0 and 1, each rounded channel stays within 0 to 255 and cannot spill into the
        // next one.
        for (int shift = 0; shift <= 16; shift += 8) {
            int a = (from >> shift) & 0xFF;
            int b = (to >> shift) & 0xFF;
            result |= ((int) Math.round(a + (b - a) * share)) << shift;
        }
        return result;
    }

    public static String getColor(String group, String shade) {
        return getColor(group, PathUtils.toInt(shade));
    }

    /**
     * The colour of a group at a shade as "#RRGGBB", or "" for an unknown group
     */
    public static String getColor(String group, int shade) {
        int[] colors = groups.get(group);
        if (colors == null) {
            return "";
        }
        int color = colors[SHADES.length - 1];
        // A negative shade counts as 0, which is white. A shade above 1900 finds no bracket, so it
        // keeps the black set above.
        shade = Math.max(shade, 0);
        for (int i = 1; i < SHADES.length; i++) {
            if (shade <= SHADES[i]) {
                // Earlier iterations show the shade is above SHADES[i-1], or is 0 when i is 1, so
                // the share lies between 0 and 1. For Red at 550, i is 7 and the share is
                // (550-500)/(600-500) = 0.5, mixing #F44336 and #E53935 into #ED3E36.
                double share = (double) (shade - SHADES[i - 1]) / (SHADES[i] - SHADES[i - 1]);
                color = mix(colors[i - 1], colors[i], share);
                break;
            }
        }
        // Pads to six uppercase hex digits, so 0x01411C prints as #01411C and keeps its leading
        // zero.
        return String.format("#%06X", color);
    }
}

/* EOF */
