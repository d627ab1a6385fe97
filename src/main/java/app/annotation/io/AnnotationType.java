/*
 * The kinds of annotation, each with the lowercase code it is written with.
 */
package app.annotation.io;

public enum AnnotationType {
    HIGHLIGHT("highlight"),
    BOOKMARK("bookmark"),
    NOTE("note");

    private final String code;

    AnnotationType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    // The type written with this code, or null
    public static AnnotationType fromCode(String code) {
        for (AnnotationType type : values()) {
            // Matching is exact and case-sensitive. A null code matches nothing, so fromCode then
            // returns null.
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
