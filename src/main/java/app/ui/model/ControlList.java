/*
 * An item list that can count how many of its items report active, and that carries a visibility
 * flag which starts true.
 */
package app.ui.model;

import app.ui.base.ItemList;
import app.ui.base.ListItem;

public class ControlList extends ItemList {

    private boolean visible = true;

    /**
     * Scans every item; an empty list gives 0.
     */
    public int countActive() {
        int count = 0;
        for (ListItem item : this) {
            if (item.isActive()) {
                count++;
            }
        }
        return count;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

}
