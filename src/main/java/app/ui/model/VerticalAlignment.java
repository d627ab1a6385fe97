/*
 * Two vertical alignment values, NONE and GLOW, as the code names them.
 */
package app.ui.model;

public enum VerticalAlignment {
    NONE,
    GLOW
}
