/*
 * Three start actions, each with a string key for storage. fromKey maps a key back through a map
 * filled once from all constants, and returns null for null or unknown keys. Book uses NONE as its
 * default.
 */
package app.book;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum StartAction {
	
	NONE("none"),
	CONTINUE_FROM_PREVIOUS("continue"),
	PLAY_FILE("play");
	
	private String key;
	
	private StartAction(String key) {
		this.key = key;
	}
	
	public String getKey() {
		return key;
	}
	
	/**
	 * The map must come before the static block below, because static initialisers run in textual
	 * order.
	 */
	private static final Map<String, StartAction> BY_KEY = new HashMap<String, StartAction>();
	
	static {
		for (StartAction action : EnumSet.allOf(StartAction.class)) {
			BY_KEY.put(action.getKey(), action);
		}
	}
	
	public static StartAction fromKey(String key) {
		return key != null ? BY_KEY.get(key) : null;
	}
}
