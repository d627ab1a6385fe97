/*
 * Two horizontal alignment values: content at the left or centred.
 */
package app.ui.model;

public enum HorizontalAlignment {
    LEFT,
    CENTER
}
