package org.renvaren.app.android.common.components;

/**
 * What holds the components of a layout.
 */
public interface ComponentOwner {
}
