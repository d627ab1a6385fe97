package app.contents;

import e.a.a.b.b.render.ViewMode;
import app.ui.model.Settings;
import app.ui.model.TranslationMap;
import app.ui.settings.LayoutSetting;
import app.ui.util.PathUtils;
import app.ui.xml.SaxHandler;

import org.xml.sax.Attributes;

public class ContentsParser extends SaxHandler {
	
	private ContentsModel book;
	private ContentsItem currentItem;
	private ContentsScreen currentScreen;
	private String lang;
	
	@Override
	protected void onEndElement(String tagName, String text) {
		if(tagName.equals("contents-item")) {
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
					translatedText = book.getCustomTitleStrings();
				}
			} else if(tagName.equals("subtitle")){
				if(currentItem != null){
					translatedText = currentItem.getSubtitle();
				} else {
					// Subtitles are only read for items
					return;
				}
			} else if(tagName.equals("image-filename")){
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
				currentItem = book.getContents().addItem(itemId);
			}
		} else if(tagName.equals("contents-screen")) {
			String screenId = attributes.getValue("id");
			if(screenId != null) {
				currentScreen = book.getScreens().addScreen(screenId);
			}
		} else if(tagName.equals("title") || tagName.equals("subtitle")){
			lang = attributes.getValue("lang");
		} else if(tagName.equals("item") && currentScreen != null){
			String itemId = attributes.getValue("id");
			if(itemId != null){
				ContentsItem referencedItem = book.findItem(itemId);
				if(referencedItem != null) {
					currentScreen.getItems().add(referencedItem);
				}
			}
		} else if(tagName.equals("link")) {
			if(currentItem != null) {
				String type = attributes.getValue("type");
				String target = attributes.getValue("target");
				if(type != null) {
					currentItem.setLinkType(LinkType.fromLabel(type));
				}
				if(target != null) {
					currentItem.setTarget(target);
				}
			}
		} else if(tagName.equals("layout")) {
			if(currentItem != null) {
				String mode = attributes.getValue("mode");
				ViewMode vm = ViewMode.fromLabel(mode);
				if(vm != null) {
					LayoutSetting layout = new LayoutSetting(vm);
					currentItem.setLayout(layout);
				}
			}
		} else if(tagName.equals("layout-collection")) {
			if(currentItem != null && currentItem.hasLayout()) {
				String idRef = attributes.getValue("id");
				if(PathUtils.isNotEmpty(idRef)) {
					currentItem.getLayout().getCollections().add(idRef);
				}
			}
		} else if(tagName.equals("feature")){
			String key = attributes.getValue("name");
			String value = attributes.getValue("value");
			
			if(key != null && value != null){
				Settings settings = (currentScreen != null) ? currentScreen.getSettings() : book.getSettings();
				settings.setString(key, value);
			}
		}
	}
	
	public void setBook(ContentsModel book){
		this.book = book;
	}
}
