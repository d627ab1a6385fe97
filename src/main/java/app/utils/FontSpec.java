package app.utils;

import android.graphics.Typeface;

/**
 * FontSpec.java
 *
 * A typeface and a text size in pixels, for drawing text on a canvas.
 *
 */
public class FontSpec {

    private final Typeface typeface;
    private final float textSize;

    public FontSpec(Typeface typeface, float textSize) {
        this.typeface = typeface;
        this.textSize = textSize;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public float getTextSize() {
        return textSize;
    }
}
