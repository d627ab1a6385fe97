/*
 * An enum that declares no constants, so the only value a WidgetKind variable can hold is null.
 */
package app.ui.model;

public enum WidgetKind {
}
