/*
 * Tells whether a key starts with the case-sensitive prefix "ui."; a null key throws
 * NullPointerException.
 */
package app.ui.model;

public class UiKeys {

    public static boolean isUiKey(String key) {
        return key.startsWith("ui.");
    }

}
