package lib.app.core.shared.base.config;

import app.ui.model.Settings;

/**
 * UISettings.java
 *
 * The interface settings among the app's features.
 *
 */
public class UISettings {

    private final Settings features;

    public UISettings(Settings features) {
        this.features = features;
    }

    public TextSelect getTextSelect() {
        return new TextSelect();
    }

    // The bar shown while text is selected
    public class TextSelect {

        // Whether the bar lies over the foot of the page rather than below it
        public boolean isOverlay() {
            return features.getBoolean("text-select-overlay");
        }
    }
}
