package app.ui.model;

import app.ui.util.PathUtils;

import java.util.ArrayList;

/**
 * Named settings (features) as text values, in the order they were set.
 */
public class Settings extends ArrayList<SettingEntry> {

    public SettingEntry find(String key) {
        for (SettingEntry entry : this) {
            if (entry.getKey().equals(key)) {
                return entry;
            }
        }
        return null;
    }

    public boolean has(String key) {
        return find(key) != null;
    }

    // The value, or null when the setting is missing
    public String getString(String key) {
        SettingEntry entry = find(key);
        return (entry != null) ? entry.getValue() : null;
    }

    public void setString(String key, String value) {
        SettingEntry entry = find(key);
        if (entry != null) {
            entry.setValue(value);
        } else {
            add(new SettingEntry(key, value));
        }
    }

    // Sets the value only if the setting is missing
    public void setDefault(String key, String value) {
        if (!has(key)) {
            add(new SettingEntry(key, value));
        }
    }

    public boolean getBoolean(String key) {
        return PathUtils.toBoolean(getString(key), false);
    }

    public void setBoolean(String key, boolean value) {
        setString(key, PathUtils.toBooleanString(value));
    }

    public void removeKey(String key) {
        SettingEntry entry = find(key);
        if (entry != null) {
            remove(entry);
        }
    }

    // The number, 0 when the setting is missing
    public int getInt(String key) {
        return PathUtils.toInt(getString(key));
    }

    public void setInt(String key, int value) {
        setString(key, Integer.toString(value));
    }
}
