/*
 * Reads named features as strings or floats, giving a default or zero where there is no usable
 * value.
 */
package org.renvaren.app.lib.common.model;

import app.ui.model.Settings;
import app.ui.util.PathUtils;

/**
 * MediaSettings.java
 *
 * The audio settings of the app, read from its features.
 *
 */
public class MediaSettings {

    private final Settings features;

    public MediaSettings(Settings features) {
        this.features = features;
    }

    public String getString(String name, String defaultValue) {
        String value = features.getString(name);
        // A value that PathUtils.isNotEmpty rejects gives defaultValue.
        return PathUtils.isNotEmpty(value) ? value : defaultValue;
    }

    public float getFloat(String name) {
        try {
            // A null string makes parseFloat throw NullPointerException, and text that is not a
            // number throws NumberFormatException; both give 0.
            return Float.parseFloat(features.getString(name));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
