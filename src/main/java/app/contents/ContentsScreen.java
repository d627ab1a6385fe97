/*
 * Describes one screen: an identifier, a per-language title, its own ordered item list, and its
 * own settings. The parser fills the settings from feature tags inside the screen.
 */
package app.contents;

import app.ui.model.Settings;
import app.ui.model.TranslationMap;
import app.ui.util.PathUtils;

public class ContentsScreen {
	
	private String screenId;
	private TranslationMap title;
	private ItemList items;
	private Settings settings;
	
	public ContentsScreen(String screenId) {
		this.screenId = screenId;
		this.title = new TranslationMap();
		this.items = new ItemList();
		this.settings = new Settings();
	}
	
	public Settings getSettings(){
		return this.settings;
	}
	
	public String getScreenId() {
		return screenId;
	}
	
	public ItemList getItems() {
		return items;
	}
	
	public TranslationMap getTitle(){
		return this.title;
	}
	
	/**
	 * False for a null or empty identifier, in which case ScreenList.add assigns a numbered one.
	 */
	public boolean hasScreenId() {
		return PathUtils.isNotEmpty(screenId);
	}
	
	public boolean hasItems() {
		return !items.isEmpty();
	}
	
	public void setScreenId(String screenId) {
		this.screenId = screenId;
	}
	
}
