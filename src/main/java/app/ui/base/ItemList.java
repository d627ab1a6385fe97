/*
 * An ArrayList of ListItem entries that adds no members of its own.
 */
package app.ui.base;

import java.util.ArrayList;

public class ItemList extends ArrayList<ListItem> {
}
