package app.core;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import app.book.AppContext;
import app.ui.settings.AppSettings;
import app.ui.util.PathUtils;
import app.utils.FontLoader;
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

    // Applies the size and colour of an interface style, and the typeface when there is one
    public void applyStyle(AppContext app, TextView view, String styleName, Typeface typeface) {
        AppSettings settings = app.getSettings();
        String size = settings.getStyleProperty(styleName, "font-size");
        if (PathUtils.isNotEmpty(size) && size.endsWith("px")) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, PathUtils.firstNumber(size));
        }
        String color = settings.getStyleProperty(styleName, "color");
        if (PathUtils.isNotEmpty(color)) {
            view.setTextColor(GraphicsUtils.parseColorOr(color, view.getCurrentTextColor()));
        }
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    // The typeface of an interface style's font, from the app's font files; null when it has none
    public Typeface getTypeface(Context context, AppContext app, String styleName) {
        AppSettings settings = app.getSettings();
        String family = settings.getStyleProperty(styleName, "font-family");
        FontFace face = PathUtils.isNotEmpty(family) ? settings.getFonts().findByFamily(family) : null;
        String file = face != null ? face.getRegularUrl() : null;
        return PathUtils.isNotEmpty(file) ? FontLoader.loadAssetTypeface(context, file) : null;
    }
}
