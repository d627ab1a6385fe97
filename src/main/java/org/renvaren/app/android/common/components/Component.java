package org.renvaren.app.android.common.components;

/**
 * A part of a screen that a layout places, keeping its bounds.
 */
public interface Component {
}
