/*
 * Holds one contents entry: an identifier, an optional image filename, a link type with its
 * target, an optional layout, and per-language title and subtitle maps. The title and subtitle
 * maps are handed out directly, so the parser fills them in place, and the has-methods turn null
 * or empty fields into simple checks.
 */
package app.contents;

import app.book.BookRef;
import app.ui.model.TranslationMap;
import app.ui.settings.LayoutSetting;
import app.ui.util.PathUtils;

public class ContentsItem {
	
	private String itemId;
	private String imageFilename;
	private String target;
	private LayoutSetting layout;
	
	private LinkType linkType;
	private TranslationMap title, subtitle;
	
	/**
	 * The title and subtitle maps are never null after construction, and the link type starts as
	 * NONE, so isLinkToReference stays false until a link is set.
	 */
	public ContentsItem(String itemId){
		setItemId(itemId);
		this.title = new TranslationMap();
		this.subtitle = new TranslationMap();
		this.linkType = LinkType.NONE;
	}
	
	public String getItemId() {
		return itemId;
	}
	
	public String getImageFilename() {
		return imageFilename;
	}
	
	public String getTarget() {
		return target;
	}
	
	public LinkType getLinkType() {
		return linkType;
	}
	
	/**
	 * Builds a new BookRef from the raw target string on every call, whatever the link type is.
	 */
	public BookRef getTargetReference() {
		return new BookRef(target);
	}
	
	public TranslationMap getSubtitle() {
		return subtitle;
	}
	
	public LayoutSetting getLayout() {
		return layout;
	}
	
	public TranslationMap getTitle() {
		return title;
	}
	
	public boolean hasItemId() {
		return PathUtils.isNotEmpty(itemId);
	}
	
	public boolean hasImage() {
		return PathUtils.isNotEmpty(imageFilename);
	}
	
	public boolean hasSubtitle() {
		return subtitle != null && subtitle.hasNonEmptyValue();
	}
	
	public boolean hasLayout() {
		return layout != null;
	}
	
	public boolean hasTitle() {
		return !title.isEmpty();
	}
	
	public boolean isLinkToReference() {
		return linkType == LinkType.LINK_TO_REFERENCE;
	}
	
	/**
	 * ItemList.add also calls this, to replace an empty or already used identifier with a free
	 * number.
	 */
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	
	public void setImageFilename(String imageFilename) {
		this.imageFilename = imageFilename;
	}
	
	public void setTarget(String target) {
		this.target = target;
	}
	
	public void setLinkType(LinkType linkType) {
		this.linkType = linkType;
	}

	public void setLayout(LayoutSetting layout) {
		this.layout = layout;
	}
}
