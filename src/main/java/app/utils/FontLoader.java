/*
 * Loads a typeface from the app's assets after assetExists confirms the file; a missing asset is
 * logged and yields null rather than an exception.
 */
package app.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

public class FontLoader {
    public static Typeface loadAssetTypeface(Context context, String path) {
        if (FileUtils.assetExists(context, path)) {
            return Typeface.createFromAsset(context.getAssets(), path);
        } else {
            Log.e("FontUtils", "File not found in Assets: " + path);
            return null;
        }
    }
}
