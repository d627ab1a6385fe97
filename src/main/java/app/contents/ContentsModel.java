package app.contents;

import app.ui.model.Settings;
import app.ui.model.TranslationMap;

public class ContentsModel {
	
	private final ItemList contents;
	private final ScreenList screens;
	
	private final TranslationMap customTitleStrings;
	private String customTitle;
	
	private final Settings settings;
	
	/**
	 * Defaults are stored in the same settings that parsed feature entries write to, so a feature
	 * named like one of these keys overrides it.
	 */
	public ContentsModel() {
		this.contents = new ItemList();
		this.screens = new ScreenList();
		this.customTitleStrings = new TranslationMap();
		this.customTitle = "";
		this.settings = new Settings();
		
		this.settings.setBoolean("show-titles", true);
		this.settings.setBoolean("show-subtitles", true);
		this.settings.setBoolean("show-references", true);
		this.settings.setBoolean("show-text-size-button", true);
		
		setLaunchAction(LaunchAction.ALWAYS_SHOW_CONTENTS);
		setNavigationType(NavigationType.UP_NAVIGATION);
	}
	
	/**
	 * Callers must handle two empty results: null for a screen title with no current screen, and
	 * an empty string for no title. Translations fall back to the app name.
	 */
	public String resolveTitle(ContentsScreen currentScreen, String appName, TranslationMap appNameTranslations){
		switch(getTitleType()){
			case APP_NAME: return appNameTranslations.getValueOrDefault(appName);
			case SCREEN_TITLE:
				if(currentScreen != null){
					return currentScreen.getTitle().getValueOrDefault(appName);
				} else {
					return null;
				}
			case CUSTOM_TITLE: return getCustomTitleStrings().getValueOrDefault(appName);
			default: return "";
		}
	}
	
	public Settings getSettings() {
		return this.settings;
	}
	
	public String getCustomTitle() {
		return this.customTitle;
	}
	
	/**
	 * The first screen in the list counts as the current one.
	 */
	public ContentsScreen getCurrentScreen() {
		return hasScreens() ? this.screens.get(0) : null;
	}
	
	/**
	 * Finds a contents item by its identifier.
	 * @param id The item identifier.
	 * @return The contents item, or <code>null</code> if no item with that ID was found.
	 */
	public ContentsItem findItem(String id) {
		return getContents().findItem(id);
	}
	
	
	public ItemList getContents() {
		return this.contents;
	}
	
	/**
	 * Stored as a label in the settings; a missing or unrecognised label gives null here, with no
	 * fallback as in getTitleType.
	 */
	public LaunchAction getLaunchAction(){
		return LaunchAction.fromLabel(settings.getString("launch-action"));
	}
	
	public NavigationType getNavigationType(){
		return NavigationType.fromLabel(settings.getString("navigation-type"));
	}
	
	public ScreenList getScreens() {
		return this.screens;
	}
	
	public TranslationMap getCustomTitleStrings() {
		return customTitleStrings;
	}
	
	/**
	 * A missing or unrecognised title-type setting falls back to NO_TITLE.
	 */
	public TitleType getTitleType(){
		TitleType result = TitleType.fromLabel(settings.getString("title-type"));
		if(result == null){
			result = TitleType.NO_TITLE;
		}
		return result;
	}
	
	/**
	 * Checks whether the app has screens.
	 * @return <code>true</code>, if the app has one screen or more, <code>false</code> otherwise.
	 */
	public boolean hasScreens() {
		return !this.screens.isEmpty();
	}
	
	/**
	 * Checks whether the app has screens containing one item or more.
	 * @return <code>true</code>, if at least one screen has one item or more, <code>false</code> otherwise.
	 */
	public boolean hasScreenItems() {
		if(hasScreens()) {
			for(ContentsScreen screen : screens) {
				if(screen.hasItems()) {
					return true;
				}
			}
		}
		return false;
	}
	
	public void setCustomTitle(String title) {
		this.customTitle = title;
	}
	
	public void setLaunchAction(LaunchAction action){
		settings.setString("launch-action", action.getLabel());
	}
	
	public void setNavigationType(NavigationType navType){
		settings.setString("navigation-type", navType.getLabel());
	}
	
}
