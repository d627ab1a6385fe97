/*
 * A string-to-string map with typed accessors; booleans and ints are stored as text and parsed
 * back on read, falling back to the default when PathUtils.hasText rejects the stored value.
 */
package app.ui.model;

import app.ui.util.PathUtils;
import java.util.HashMap;

public class StringProperties extends HashMap<String, String> {

    public boolean getBoolean(String name, boolean defaultValue) {
        String value = get(name);
        // Only the exact text "true" gives true; "TRUE" or "yes" gives false, not the default.
        return PathUtils.hasText(value) ? value.equals("true") : defaultValue;
    }

    public int getInt(String name, int defaultValue) {
        String value = get(name);
        // Text that is not a plain integer, such as "12px", makes parseInt throw
        // NumberFormatException.
        return PathUtils.hasText(value) ? Integer.parseInt(value) : defaultValue;
    }

    public String getString(String name, String defaultValue) {
        String value = get(name);
        // Unlike the other getters, this returns an empty string as is; only a missing value gives
        // the default.
        return (value != null) ? value : defaultValue;
    }

    public void putBoolean(String name, boolean value) {
        put(name, PathUtils.toBooleanString(value));
    }

    public void putInt(String name, int value) {
        put(name, Integer.toString(value));
    }

    public void putString(String name, String value) {
        put(name, value);
    }

}
