package app.core;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import app.book.AppContext;
import app.core.lib.text.common.model.styles.FontStyleInfo;
import app.ui.settings.AppSettings;
import app.ui.util.PathUtils;
import app.utils.FontLoader;
import app.utils.FontSpec;
import app.utils.GraphicsUtils;
import e.a.a.b.a.d.font.FontFace;

/**
 * TextFormatter.java
 *
 * Applies the app's font styles to text views.
 *
 */
public class TextFormatter {

    public static final TextFormatter INSTANCE = new TextFormatter();

    // Text drawn on a canvas, in sp
    private static final float DRAWN_TEXT_SIZE = 16;

    /**
     * Give a text view the font family, size, weight, slant and colour of a style.
     * Sizes are in px (taken as dp) or in % of the view's size; colours may name a theme colour.
     */
    public void applyTextStyle(AppContext appContext, TextView textView, FontStyleInfo style, Context context) {
        AppSettings settings = appContext.getSettings();
        // The flags are bits, so bold and italic combine into BOLD_ITALIC. Only the exact words
        // "bold" and "italic" count; "700" stays normal.
        int typefaceStyle = (style.getPropertyValue("font-weight").equals("bold") ? Typeface.BOLD : Typeface.NORMAL)
                | (style.getPropertyValue("font-style").equals("italic") ? Typeface.ITALIC : Typeface.NORMAL);
        textView.setTypeface(getTypeface(context, appContext, style.getPropertyValue("font-family")), typefaceStyle);
        String size = style.getPropertyValue("font-size");
        // A size with neither suffix leaves the text size as it is.
        if (size.endsWith("px")) {
            // "18px" is applied as 18dp, so it scales with screen density.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, PathUtils.toInt(size));
        } else if (size.endsWith("%")) {
            // Relative to the view's current size in px: 150% of 32px gives 48px. Applying it
            // again compounds.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * PathUtils.toInt(size) / 100f);
        }
        String color = settings.resolveColor(style.getPropertyValue("color"), settings.getCurrentTheme());
        // A colour that does not parse keeps the current one.
        textView.setTextColor(GraphicsUtils.parseColorOr(color, textView.getCurrentTextColor()));
    }

    /**
     * The typeface of a font family: the app's font file for the family, else the system's.
     */
    public Typeface getTypeface(Context context, AppContext appContext, String family) {
        FontFace face = appContext.getSettings().getFonts().findByFamily(family);
        Typeface typeface = null;
        if (face != null && PathUtils.isNotEmpty(face.getRegularUrl())) {
            typeface = FontLoader.loadAssetTypeface(context, face.getRegularUrl());
        }
        // Typeface.create falls back to a system font for a family it does not know.
        return (typeface != null) ? typeface : Typeface.create(family, Typeface.NORMAL);
    }

    public FontSpec createFontSpec(Context context, AppContext appContext, String family) {
        // 16sp is converted to px with the screen density and font scale: density 2 at scale 1
        // gives 32px.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DRAWN_TEXT_SIZE, context.getResources().getDisplayMetrics());
        return new FontSpec(getTypeface(context, appContext, family), size);
    }

    // Applies the size and colour of an interface style, and the typeface when there is one
    public void applyStyle(AppContext app, TextView view, String styleName, Typeface typeface) {
        AppSettings settings = app.getSettings();
        String size = settings.getStyleProperty(styleName, "font-size");
        // Only px sizes apply here; a % size is ignored, unlike in applyTextStyle.
        if (PathUtils.isNotEmpty(size) && size.endsWith("px")) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, PathUtils.toInt(size));
        }
        String color = settings.getThemeValue(styleName, "color");
        if (PathUtils.isNotEmpty(color)) {
            view.setTextColor(GraphicsUtils.parseColorOr(color, view.getCurrentTextColor()));
        }
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    // Applies an interface style, with the typeface of its font family when it names one
    public void applyStyle(AppContext app, TextView view, String styleName, Context context) {
        String family = app.getSettings().getStyleProperty(styleName, "font-family");
        applyStyle(app, view, styleName, PathUtils.isNotEmpty(family) ? getTypeface(context, app, family) : null);
    }
}
