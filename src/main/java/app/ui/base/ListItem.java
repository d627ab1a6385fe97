/*
 * A list entry that reports whether it is active.
 */
package app.ui.base;

public interface ListItem {

    boolean isActive();

}
