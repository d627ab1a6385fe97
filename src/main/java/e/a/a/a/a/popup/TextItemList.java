/*
 * A TextItem list whose add overload builds each item from id, icon and text.
 */
package e.a.a.a.a.popup;

import java.util.ArrayList;

public class TextItemList extends ArrayList<TextItem> {
    public void add(int id, int iconRes, String text) {
        add(new TextItem(id, iconRes, text));
    }
}
