/*
 * Bundles a share type, three translation maps for messages, captions and tags, and a table of
 * menu items. Each localized getter resolves text through the same fallback chain: the requested
 * language, then the default key, then the first non-empty value. The maps and the table are
 * final, and their getters return the fields themselves, so callers fill them in place.
 */
package app.share.config;

import app.ui.model.TableList;
import app.ui.model.TranslationMap;
import app.ui.util.PathUtils;

/**
* ShareConfig.java
* 
* Stores a share type, its localized messages, captions and tags, and its menu items.
*
 */
public class ShareConfig {

    private ShareType type;
    private final TranslationMap messages;
    private final TranslationMap captions;
    private final TranslationMap tags;
    private final TableList menuItems;

    {
        // The type stays DEFAULT until setType is called.
        this.type  = ShareType.DEFAULT;
        this.messages = new TranslationMap();
        this.captions = new TranslationMap();
        this.tags = new TranslationMap();
        this.menuItems = new TableList("menu-item");
    }

    /**
     * Each fallback runs only if the previous result is empty by PathUtils.isEmpty. For example, a
     * language with no entry returns the DEFAULT_KEY entry when that one is present.
     */
    private String lookupOrDefault(TranslationMap translations, String language) {

        String message = translations.getValue(language);

        if (PathUtils.isEmpty(message)) message = translations.getValue(TranslationMap.DEFAULT_KEY);
        if (PathUtils.isEmpty(message)) message = translations.firstNonEmptyValue();

        return message;
    }

    public TableList getMenuItems() {
        return this.menuItems;
    }

    public boolean hasMenuItems() {
        return !this.menuItems.isEmpty();
    }

    public String getCaption(String language) {
        return this.lookupOrDefault(this.captions, language);
    }

    public TranslationMap getCaptions() {
        return this.captions;
    }

    public String getTag(String language) {
        return this.lookupOrDefault(this.tags, language);
    }

    public TranslationMap getTags() {
        return this.tags;
    }

    public String getMessage(String language) {
        return this.lookupOrDefault(this.messages, language);
    }

    public TranslationMap getMessages() {
        return this.messages;
    }

    public ShareType getType() {
        return this.type;
    }

    public void setType(ShareType type) {
        this.type = type;
    }
}

/* EOF */
