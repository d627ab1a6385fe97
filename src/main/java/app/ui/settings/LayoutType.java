package app.ui.settings;

/**
 * The part a book collection plays in a layout.
 */
public enum LayoutType {
    MAIN;

    // "main" (any case); unknown names give null
    public static LayoutType fromName(String name) {
        return "main".equalsIgnoreCase(name) ? MAIN : null;
    }
}
