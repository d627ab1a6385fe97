package app.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import app.ui.model.HorizontalAlignment;
import app.ui.model.ShadowSettings;
import app.ui.util.PathUtils;
import app.utils.FontSpec;
import app.utils.GraphicsUtils;

/**
 * TextRenderer.java
 *
 * Draws wrapped text onto a canvas within the box that overlay settings give.
 *
 */
public class TextRenderer {

    /**
     * Draw text, and a reference line under it if one is given, wrapped to the settings' width
     * less the side padding (thickness), from the vertical offset down, bold when selected,
     * and cut to the settings' count of lines unless the count is 0.
     *
     * @param canvas the canvas, or null to measure only
     * @return the height that the text takes, with the vertical padding (spread) above and below
     */
    @SuppressWarnings("deprecation")
    public int drawText(Canvas canvas, ShadowSettings settings, FontSpec font, String text, String reference) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.create(font.getTypeface(), settings.isSelected() ? Typeface.BOLD : Typeface.NORMAL));
        paint.setTextSize(font.getTextSize());
        paint.setColor(GraphicsUtils.parseColorOr(settings.getColor(), Color.BLACK));
        paint.setAlpha(settings.getOpacity() * 255 / 100);
        String content = PathUtils.hasText(reference) ? text + "\n" + reference : text;
        int padding = settings.resolveThickness();
        int width = Math.max(1, settings.getWidth() - 2 * padding);
        Layout.Alignment alignment = settings.getAnchor() == HorizontalAlignment.CENTER ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL;
        StaticLayout layout = new StaticLayout(content != null ? content : "", paint, width, alignment, 1.0f, 0.0f, false);
        int lines = settings.hasCount() ? Math.min(settings.getCount(), layout.getLineCount()) : layout.getLineCount();
        int textHeight = (lines > 0) ? layout.getLineBottom(lines - 1) : 0;
        int spread = settings.computeSpread((int) font.getTextSize());
        if (canvas != null) {
            canvas.save();
            canvas.translate(padding + settings.getOffsetX(), settings.resolveOffsetY() + spread);
            canvas.clipRect(0, 0, width, textHeight);
            layout.draw(canvas);
            canvas.restore();
        }
        return textHeight + 2 * spread;
    }
}
