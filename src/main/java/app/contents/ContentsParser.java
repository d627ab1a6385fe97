/*
 * Fills a ContentsModel from SAX events as the contents XML streams in. Start tags open a
 * contents-item or contents-screen and record the language of a title or subtitle. End tags close
 * them again and store the text. The currentItem and currentScreen fields act as context: a title
 * goes to the open item, else to the open screen, else to the model's custom title. Screen item
 * tags only resolve items parsed earlier, so items must come before the screens that list them,
 * and setModel must be called before parsing.
 */
package app.contents;

import e.a.a.b.b.render.ViewMode;
import app.ui.model.Settings;
import app.ui.model.TranslationMap;
import app.ui.settings.LayoutSetting;
import app.ui.util.PathUtils;
import app.ui.xml.SaxHandler;

import org.xml.sax.Attributes;

public class ContentsParser extends SaxHandler {
	
	private ContentsModel model;
	private ContentsItem currentItem;
	private ContentsScreen currentScreen;
	/**
	 * Holds the lang attribute of the most recent title or subtitle start tag, used when its end
	 * tag stores the text; null if the attribute was missing.
	 */
	private String lang;
	
	@Override
	protected void onEndElement(String tagName, String text) {
		if(tagName.equals("contents-item")) {
			// Clearing the context makes later title tags fall back to the open screen or the
			// model.
			currentItem = null;
		} else if(tagName.equals("contents-screen")) {
			currentScreen = null;
		} else {
			TranslationMap translatedText = null;
			if(tagName.equals("title")){
				if(currentItem != null){
					translatedText = currentItem.getTitle();
				} else if(currentScreen != null){
					translatedText = currentScreen.getTitle();
				} else {
					translatedText = model.getCustomTitleStrings();
				}
			} else if(tagName.equals("subtitle")){
				if(currentItem != null){
					translatedText = currentItem.getSubtitle();
				} else {
					// Subtitles are only read for items
					return;
				}
			} else if(tagName.equals("image-filename")){
				// Only the image filename is set here; translatedText stays null, so nothing is
				// added below.
				if(currentItem != null) {
					currentItem.setImageFilename(text);
				}
			}
			
			if(translatedText != null){
				translatedText.addEntry(lang, text);
			}
		}
	}
	
	@Override
	protected void onStartElement(String tagName, Attributes attributes) {
		if(tagName.equals("contents-item")) {
			String itemId = attributes.getValue("id");
			if(itemId != null) {
				// The list may give the item a numbered identifier instead, if this one is empty
				// or already used.
				currentItem = model.getContents().addItem(itemId);
			}
		} else if(tagName.equals("contents-screen")) {
			String screenId = attributes.getValue("id");
			if(screenId != null) {
				currentScreen = model.getScreens().addScreen(screenId);
			}
		} else if(tagName.equals("title") || tagName.equals("subtitle")){
			lang = attributes.getValue("lang");
		} else if(tagName.equals("item") && currentScreen != null){
			String itemId = attributes.getValue("id");
			if(itemId != null){
				// The lookup ignores case; an identifier with no matching earlier item is dropped.
				ContentsItem referencedItem = model.findItem(itemId);
				if(referencedItem != null) {
					currentScreen.getItems().add(referencedItem);
				}
			}
		} else if(tagName.equals("link")) {
			if(currentItem != null) {
				String type = attributes.getValue("type");
				String target = attributes.getValue("target");
				if(type != null) {
					// An unknown label yields null from fromLabel, and that null is stored as the
					// link type.
					currentItem.setLinkType(LinkType.fromLabel(type));
				}
				if(target != null) {
					currentItem.setTarget(target);
				}
			}
		} else if(tagName.equals("layout")) {
			if(currentItem != null) {
				String mode = attributes.getValue("mode");
				ViewMode viewMode = ViewMode.fromLabel(mode);
				// An unknown mode leaves the item without a layout, so its later layout-collection
				// tags are skipped.
				if(viewMode != null) {
					LayoutSetting layout = new LayoutSetting(viewMode);
					currentItem.setLayout(layout);
				}
			}
		} else if(tagName.equals("layout-collection")) {
			if(currentItem != null && currentItem.hasLayout()) {
				String collectionId = attributes.getValue("id");
				if(PathUtils.isNotEmpty(collectionId)) {
					currentItem.getLayout().getCollections().add(collectionId);
				}
			}
		} else if(tagName.equals("feature")){
			String key = attributes.getValue("name");
			String value = attributes.getValue("value");
			
			if(key != null && value != null){
				// A feature inside a screen goes to that screen's settings, otherwise to the
				// model's; for example, a top-level feature named title-type with value screen
				// makes resolveTitle use the current screen's title.
				Settings settings = (currentScreen != null) ? currentScreen.getSettings() : model.getSettings();
				settings.setString(key, value);
			}
		}
	}
	
	public void setModel(ContentsModel model){
		this.model = model;
	}
}
