package app.ui.model.style;

/**
 * The kind of style a USFM marker or a style class gives.
 */
public enum Style {
    NONE,
    PARAGRAPH_STYLE,
    CHARACTER_STYLE;

    // "paragraph" and "character" (any case); anything else gives NONE
    public static Style fromName(String name) {
        // A null name matches neither name, because equalsIgnoreCase is false for null, so it
        // gives NONE.
        if ("paragraph".equalsIgnoreCase(name)) {
            return PARAGRAPH_STYLE;
        }
        return "character".equalsIgnoreCase(name) ? CHARACTER_STYLE : NONE;
    }
}
