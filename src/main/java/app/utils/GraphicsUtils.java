/*
 * Static helpers for bitmaps, colours, drawables, screen metrics and text fitting. The dp/px
 * conversions share getDensity, so a null context gives 0 from each; replaceColor scans pixels and
 * delegates the test to colorsMatch and isTransparent. Colour strings go through Color.parseColor,
 * either throwing or, in parseColorOr and colorDrawable, falling back to a default.
 */
package app.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import app.ui.util.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GraphicsUtils {
    /**
     * Draws source through one ColorMatrix built by the brightness, contrast and saturation
     * helpers, in that order, into a new bitmap of the same size and config; source stays
     * unchanged.
     */
    public static Bitmap applyColorMatrix(Bitmap source, int contrast, int brightness, int saturation) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());

        Canvas c = new Canvas(result);
        Paint paint = new Paint();

        ColorMatrix colorMatrix = new ColorMatrix();

        ColorMatrixUtils.applyBrightness(colorMatrix, brightness);
        ColorMatrixUtils.applyContrast(colorMatrix, contrast);
        ColorMatrixUtils.applySaturation(colorMatrix, saturation);

        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        c.drawBitmap(source, 0, 0, paint);

        return result;
    }

    /**
     * Edits bitmap in place, so it must be mutable, since setPixel throws IllegalStateException
     * otherwise; each pixel is read and written one by one.
     */
    public static void replaceColor(Bitmap bitmap, int oldColor, int newColor, int tolerance) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pixelColor = bitmap.getPixel(x, y);
                if (colorsMatch(pixelColor, oldColor, tolerance)) {
                    bitmap.setPixel(x, y, newColor);
                }
            }
        }
    }

    public static float getHue(int color) {
        float[] hsv = new float[3];
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
        return hsv[0];
    }

    public static int dpToPx(Context context, final int dp) {
        float density = getDensity(context);
        if (density > 0) {
            // Rounds half up for positive values: 10 dp at density 2.625 is 26.25 + 0.5, cast to
            // 26 px.
            return (int)((dp * density) + 0.5f);
        } else {
            return 0;
        }
    }

    public static float dpToPxFloat(Context context, final float dp) {
        float density = getDensity(context);
        if (density > 0) {
            return dp * density;
        } else {
            return 0;
        }
    }

    /**
     * An empty name returns null without touching assets; an IOException or data BitmapFactory
     * cannot decode also gives null.
     */
    public static Bitmap loadBitmapAsset(AssetManager assetsManager, String fileName) {
        if (PathUtils.isNotEmpty(fileName)) {
            try (InputStream in = assetsManager.open(fileName)) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static ColorDrawable colorDrawable(String colorString, int defaultColor) {
        int actualColor = parseColorOr(colorString, defaultColor);
        return new ColorDrawable(actualColor);
    }

    public static float getDensity(Context context) {
        if (context!= null) {
            return context.getResources().getDisplayMetrics().density;
        } else {
            return 0;
        }
    }

    public static GradientDrawable gradientDrawable(String colorTop, String colorBottom) {
        int[] colors = new int[2];
        colors[0] = Color.parseColor(colorTop);
        colors[1] = Color.parseColor(colorBottom);

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gradientDrawable.setDither(true);
        return gradientDrawable;
    }

    /**
     * getSize reports the area available to the app, which can leave out system bars; only with
     * the immersive flag set on the decor view is the full size from getRealSize used. Returns 0
     * for a null activity or window manager.
     */
    public static int getRealScreenHeight(Activity activity) {
        if (activity != null) {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display d = wm.getDefaultDisplay();

                Point p = new Point();

                d.getSize(p);
                int realHeight = p.y;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();
                    if ((uiOptions & View.SYSTEM_UI_FLAG_IMMERSIVE) == View.SYSTEM_UI_FLAG_IMMERSIVE) {
                        d.getRealSize(p);
                        realHeight = p.y;
                    }
                }

                return realHeight;
            }
        }
        return 0;
    }

    public static int getScreenWidth(Context context) {
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display d = wm.getDefaultDisplay();
                Point p = new Point();
                d.getSize(p);
                return p.x;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * With tolerance above 0, red, green and blue may each differ by at most tolerance, alpha is
     * ignored, and a fully transparent colour never matches; 0xFF102030 and 0xFF132030 with
     * tolerance 3 match. With tolerance 0 or less, the full ARGB values must be equal.
     */
    private static boolean colorsMatch(int color1, int color2, int tolerance) {
        boolean match;
        if (tolerance > 0) {
            if (isTransparent(color1) || isTransparent(color2)) {
                match = false;
            } else {
                int redError = Math.abs(Color.red(color1) - Color.red(color2));
                int greenError = Math.abs(Color.green(color1) - Color.green(color2));
                int blueError = Math.abs(Color.blue(color1) - Color.blue(color2));
                match = redError <= tolerance && greenError <= tolerance && blueError <= tolerance;
            }
        } else {
            match = (color1 == color2);
        }
        return match;
    }

    private static boolean isTransparent(int color) {
        // The arithmetic shift keeps the sign: 0x00FFFFFF >> 24 is 0, 0x80000000 >> 24 is -128, so
        // only alpha exactly 0 counts.
        return color >> 24 == 0;
    }

    /**
     * Empty input, or any string Color.parseColor rejects with IllegalArgumentException, gives
     * defValue.
     */
    public static int parseColorOr(String strColor, int defValue) {
        if (PathUtils.isNotEmpty(strColor)) {
            try {
                return Color.parseColor(strColor);
            } catch (IllegalArgumentException e) {
                return defValue;
            }
        } else {
            return defValue;
        }
    }

    public static int pxToDp(Context context, final int px) {
        float density = getDensity(context);
        if (density > 0) {
            // 27 px at density 2.625 is 10.29 + 0.5, cast to 10 dp.
            return (int)((px / density) + 0.5f);
        } else {
            return 0;
        }
    }

    /**
     * Always encodes JPEG at quality 0 to 100, whatever the extension of path; an IOException
     * gives false.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        boolean success;
        try {
            File file = new File(path);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    @SuppressLint("NewApi")
    public static void setBackgroundCompat(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Callers should use the returned drawable, not sourceDrawable, for the tint to show.
     */
    public static Drawable tintDrawable(Drawable sourceDrawable, int newColor) {
        Drawable wrapDrawable = DrawableCompat.wrap(sourceDrawable);
        DrawableCompat.setTint(wrapDrawable, newColor);
        return wrapDrawable;
    }

    /**
     * Drops one character at a time until the text, measured with the ellipsis when hasEllipsize
     * is set, fits maxWidth or runs out; text that fits, or maxWidth of 0 or less, leaves the view
     * untouched. Trailing spaces are trimmed before the ellipsis.
     */
    public static void ellipsize(TextView textView, int maxWidth, boolean hasEllipsize) {
      if (maxWidth > 0) {
            boolean truncated = false;
            String label = textView.getText().toString();
            float actualWidth = textView.getPaint().measureText(label);
            while (actualWidth > maxWidth && label.length() > 0) {
                label = PathUtils.truncate(label, label.length() - 1);
                String shownLabel = hasEllipsize ? label + "…" : label;
                actualWidth = textView.getPaint().measureText(shownLabel);
                truncated = true;
            }
            if (truncated) {
                if (hasEllipsize) {
                    textView.setText(label.trim() + "…");
                } else {
                    textView.setText(label);
                }
            }
        }
    }
}
