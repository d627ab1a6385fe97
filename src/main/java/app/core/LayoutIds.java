/*
 * Exposes a generated layout resource id as a plain constant.
 */
package app.core;

import org.renvaren.app.android.scripture.R;

/** Layout resource ids. */
public final class LayoutIds {
    public static final int notification_imageview = R.layout.notification_imageview;
}
