package app.ui.model.styles;

/**
 * Where a text style applies.
 */
public enum FontScope {
    /**
     * APP_LEVEL is the only scope there is.
     */
    APP_LEVEL
}
