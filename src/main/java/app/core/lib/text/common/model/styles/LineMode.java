package app.core.lib.text.common.model.styles;

/**
 * How CSS properties are written: all on one line, or one per line.
 */
public enum LineMode {
    SINGLE_LINE,
    MULTI_LINE
}
