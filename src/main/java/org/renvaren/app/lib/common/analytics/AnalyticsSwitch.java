package org.renvaren.app.lib.common.analytics;

import app.ui.model.Settings;

/**
 * AnalyticsSwitch.java
 *
 * Whether the app reports one kind of event: a feature of the app definition, off unless set.
 *
 */
public class AnalyticsSwitch {

    private final Settings features;
    private final String name;

    public AnalyticsSwitch(Settings features, String name) {
        this.features = features;
        this.name = name;
    }

    public boolean isEnabled() {
        return features.getBoolean(name);
    }
}
