package org.renvaren.app.lib.common.model;

/**
 * ProgressStyle.java
 *
 * How a progress dialog shows progress.
 *
 */
public enum ProgressStyle {
    INDETERMINATE
}
