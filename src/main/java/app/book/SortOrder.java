/*
 * Two sort orders, each tied to a string key. A static map built from every constant lets fromKey
 * turn a stored key back into its constant; it returns null for a null or unknown key.
 */
package app.book;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/*
 * Sort order, looked up by its key.
 */
public enum SortOrder {
	
	BY_SONG_NUMBER("number"),
	BY_SONG_TITLE("title");
	
	private String key;
	
	private SortOrder(String key) {
		this.key = key;
	}
	
	public String getKey() {
		return key;
	}
	
	/**
	 * This map is declared above the static block that fills it, and static initialisers run in
	 * textual order.
	 */
	private static final Map<String, SortOrder> BY_KEY = new HashMap<String, SortOrder>();
	
	static {
		for (SortOrder sortOrder : EnumSet.allOf(SortOrder.class)) {
			BY_KEY.put(sortOrder.getKey(), sortOrder);
		}
	}
	
	public static SortOrder fromKey(String key) {
		return key != null ? BY_KEY.get(key) : null;
	}
}
