/*
 * Holds one notification's content and options for NotificationBuilder: channel id, title and text
 * are set at construction, and style, image, font, tap extras and action buttons are optional.
 * Style starts as DEFAULT, which the builder renders as big text; extras and font style start null
 * and are checked before use.
 */
package app.notification;

import app.ui.model.NotificationStyle;
import app.core.lib.text.common.model.styles.FontStyleInfo;
import app.ui.util.PathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotificationData {
    private String channelId;
    private String text;
    private String title;
    private List<NotificationAction> actions;
    private NotificationStyle style;
    private String imagePath;
    private String imageUrl;
    private FontStyleInfo fontStyle;
    private Map<String, String> extras;

    public NotificationData(String channelId, String title, String text) {
        this.style = NotificationStyle.DEFAULT;
        this.channelId = channelId;
        this.title = title;
        this.text = text;
        this.extras = null;
        this.fontStyle = null;
    }

    /**
     * Appends a button in call order; labels are not checked for duplicates.
     */
    public void addAction(String label, Map<String, String> data) {
        NotificationAction action = new NotificationAction(label, data);
        getActions().add(action);
    }

    /**
     * Creates the list on first call, so callers may add to the returned list directly; hasActions
     * stays false until the list holds an entry.
     */
    public List<NotificationAction> getActions() {
        if (this.actions == null) {
            this.actions = new ArrayList<>();
        }
        return this.actions;
    }

    public String getChannelId() {
        return this.channelId;
    }

    public FontStyleInfo getFontStyle() {
        return this.fontStyle;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public Map<String, String> getExtras() {
        return this.extras;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public NotificationStyle getStyle() {
        return this.style;
    }

    public String getText() {
        return this.text;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean hasActions() {
        return this.actions != null && !this.actions.isEmpty();
    }

    public boolean hasFontStyle() {
        return this.fontStyle != null;
    }

    /**
     * A non-empty URL makes the picture tap intent open it instead of imagePath.
     */
    public boolean hasImageUrl() {
        return PathUtils.isNotEmpty(this.imageUrl);
    }

    public void setFontStyle(FontStyleInfo fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void setStyle(NotificationStyle style) {
        this.style = style;
    }
}
