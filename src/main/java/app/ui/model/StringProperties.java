package app.ui.model;

import app.ui.util.PathUtils;
import java.util.HashMap;

public class StringProperties extends HashMap<String, String> {

    public boolean getBoolean(String name, boolean defaultValue) {
        String s = get(name);
        return PathUtils.hasText(s) ? s.equals("true") : defaultValue;
    }

    public int getInt(String name, int defaultValue) {
        String s = get(name);
        return PathUtils.hasText(s) ? Integer.parseInt(s) : defaultValue;
    }

    public String getString(String name, String defaultValue) {
        String s = get(name);
        return (s != null) ? s : defaultValue;
    }

    public void putBoolean(String name, boolean value) {
        String s = PathUtils.toBooleanString(value);
        put(name, s);
    }

    public void putInt(String name, int value) {
        String s = Integer.toString(value);
        put(name, s);
    }

    public void putString(String name, String value) {
        put(name, value);
    }

}
