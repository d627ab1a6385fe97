package lib.app.core.shared.base.config;

import app.ui.model.Settings;

/**
 * The interface settings of the app, read from its features: true/false flags
 * such as which search options are shown and their defaults.
 */
public class UISettings {

    private final Settings features;

    public UISettings(Settings features) {
        this.features = features;
    }

    public boolean getFlag(String name) {
        return features.getBoolean(name);
    }

    public boolean hasFlag(String name) {
        return features.getBoolean(name);
    }
}
