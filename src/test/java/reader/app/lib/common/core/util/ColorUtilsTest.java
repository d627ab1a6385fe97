/*
 * ColorUtils.getColor resolves a colour name and shade, given as a String or an int, to a
 * "#RRGGBB" string. Listed shades come from its table, and an unknown name gives an empty string.
 * Other shades are blended between neighbouring shades, or toward black or white.
 */
package reader.app.lib.common.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ColorUtilsTest {

    @Test
    public void listedShadesComeFromTheTable() {
        assertEquals("#3F51B5", ColorUtils.getColor("Indigo", "500"));
        assertEquals("#303F9F", ColorUtils.getColor("Indigo", 700));
        assertEquals("#138808", ColorUtils.getColor("India Green", 500));
        // An unknown name gives an empty string rather than a colour.
        assertEquals("", ColorUtils.getColor("Plaid", 500));
    }

    @Test
    public void otherShadesAreBlended() {
        // Halfway between Grey 300 and 400
        assertEquals("#CFCFCF", ColorUtils.getColor("Grey", 350));
        // Halfway from Red 900 to black
        assertEquals("#5C0E0E", ColorUtils.getColor("Red", 1400));
        // Shade 0 of a colour gives pure white.
        assertEquals("#FFFFFF", ColorUtils.getColor("Blue", 0));
        // Base groups: lighter below 500, darker above
        assertEquals("#808080", ColorUtils.getColor("Black", 200));
    }
}
