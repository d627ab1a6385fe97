/*
 * Lists kinds of source; ASSETS is the only value it defines.
 */
package app.ui.model;

public enum SourceType {
    ASSETS
}
