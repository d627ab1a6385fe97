/*
 * An untyped ArrayList subclass that adds no members of its own.
 */
package app.book;

import java.util.ArrayList;

public class ItemList extends ArrayList<Object> {
}
