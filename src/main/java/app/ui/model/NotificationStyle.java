package app.ui.model;

/**
 * How a notification shows its content: text, a picture, or title and text drawn in the app's font.
 */
public enum NotificationStyle {
    DEFAULT,
    PICTURE,
    CUSTOM
}
