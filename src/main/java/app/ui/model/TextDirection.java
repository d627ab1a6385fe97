package app.ui.model;

public enum TextDirection {
    LEFT_TO_RIGHT,
    RIGHT_TO_LEFT;

    // "RTL" (any case) gives RIGHT_TO_LEFT, anything else LEFT_TO_RIGHT
    public static TextDirection fromName(String name) {
        return "rtl".equalsIgnoreCase(name) ? RIGHT_TO_LEFT : LEFT_TO_RIGHT;
    }

    public boolean isRtl() {
        return this == RIGHT_TO_LEFT;
    }
}
