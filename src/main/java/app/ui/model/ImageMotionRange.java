/*
 * Holds the two rectangles as strings, set through the two-argument constructor or the setters;
 * the no-argument constructor leaves both null until set.
 */
package app.ui.model;

/**
 * The start and end rectangles of a picture's pan-and-zoom motion.
 */
public class ImageMotionRange {

    private String initialRect;
    private String finalRect;

    public ImageMotionRange() {
    }

    public ImageMotionRange(String initialRect, String finalRect) {
        this.initialRect = initialRect;
        this.finalRect = finalRect;
    }

    public void setInitialRect(String initialRect) {
        this.initialRect = initialRect;
    }

    public void setFinalRect(String finalRect) {
        this.finalRect = finalRect;
    }
}
