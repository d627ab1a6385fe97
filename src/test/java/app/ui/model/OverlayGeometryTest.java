/*
 * Tests shadow sizes given either in pixels or as a percentage, and the lookup of a side from its
 * text value.
 */
package app.ui.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class OverlayGeometryTest {

    @Test
    public void sizesArePixelsOrPercentOfHeight() {
        ShadowSettings ss = new ShadowSettings();
        // With a height of 200, 8 % gives an offset of 16 and 7 % gives a thickness of 14.
        ss.setHeight(200);
        // Defaults: offset 8 %, thickness 7 %
        assertEquals(16, ss.resolveOffsetY());
        assertEquals(14, ss.resolveThickness());

        ss.setOffsetY(SizeUnit.PIXELS, 5);
        ss.setThickness(SizeUnit.PIXELS, 30);
        assertEquals(5, ss.resolveOffsetY());
        assertEquals(30, ss.resolveThickness());

        ss.setSpread(SizeUnit.PERCENT, 10);
        // A percentage spread is taken of the value passed in, so 10 % of 300 is 30.
        assertEquals(30, ss.computeSpread(300));
        ss.setSpread(SizeUnit.PIXELS, 4);
        assertEquals(4, ss.computeSpread(300));
    }

    @Test
    public void sideFromValueFindsEveryValue() {
        for (Side side : Side.values()) {
            assertEquals(side, Side.fromValue(side.getValue()));
        }
        assertEquals(Side.TOP_RIGHT, Side.fromValue("top-right"));
        // Lookup matches the exact hyphenated value, so an underscore or null gives null.
        assertNull(Side.fromValue("top_right"));
        assertNull(Side.fromValue(null));
    }
}
