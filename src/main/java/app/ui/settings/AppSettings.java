package app.ui.settings;

import app.core.lib.text.common.model.styles.FontStyleInfo;
import app.reader.lib.core.common.model.style.StyleRule;
import app.reader.lib.core.common.model.style.StyleSheet;
import app.ui.model.LocaleList;
import app.ui.model.MediaEntryList;
import app.ui.model.Settings;
import app.ui.model.StringProperties;
import app.ui.model.TableList;
import app.ui.util.PathUtils;
import app.zalnolio.marker.UsfmMarkerMap;
import e.a.a.b.a.d.font.FontFace;
import e.a.a.b.a.d.font.FontFaceList;
import e.a.a.b.a.d.theme.StyleRegistry;
import ext.app.base.shared.common.media.styles.StyleList;

/**
 * The app-wide settings of the app definition: features, styles, fonts, colours,
 * audio sources, layouts, USFM markers and interface strings.
 */
public class AppSettings {

    private final Settings settings = new Settings();
    private final Settings epubSettings = new Settings();
    private final UsfmMarkerMap markerMap = new UsfmMarkerMap();
    private final StyleSheet styleSheet = new StyleSheet();
    private final FontFaceList fonts = new FontFaceList();
    private final MediaEntryList mediaList = new MediaEntryList();
    private final LayoutSettingList layouts = new LayoutSettingList();
    private final TableList syncList = new TableList("sync");
    private final StyleRegistry mainStyles = new StyleRegistry("main");
    private final StyleRegistry bookStyles = new StyleRegistry("books");
    private final LocaleList localeList = new LocaleList();
    // Set for the reduced app build
    private boolean reducedApp = false;
    private String inputButtons = "";

    public AppSettings() {
        markerMap.registerMarkers();
        SettingsDefaults.setAppDefaults(this);
        SettingsDefaults.setTocDefaults(epubSettings);
    }

    public Settings getFeatures() {
        return settings;
    }

    public Settings getEpubSettings() {
        return epubSettings;
    }

    public boolean isReducedApp() {
        return reducedApp;
    }

    public void setValue(String name, String value) {
        settings.setString(name, value);
    }

    // The characters offered as buttons beside the search entry
    public void setInputButtons(String buttons) {
        inputButtons = buttons;
    }

    public boolean hasActionButtons() {
        return settings.getBoolean("action-buttons");
    }

    public UsfmMarkerMap getMarkerMap() {
        return markerMap;
    }

    public StyleSheet getStyleSheet() {
        return styleSheet;
    }

    // The property of the app's style rule for the selector ("" when unset), or null when there is no rule
    public String getStyleProperty(String selector, String property) {
        StyleRule rule = styleSheet.findRule(selector);
        return (rule != null) ? rule.getPropertyValue(property) : null;
    }

    public FontFaceList getFonts() {
        return fonts;
    }

    public MediaEntryList getMediaList() {
        return mediaList;
    }

    public LayoutSettingList getLayouts() {
        return layouts;
    }

    public TableList getSyncList() {
        return syncList;
    }

    public StyleRegistry getMainStyles() {
        return mainStyles;
    }

    public StyleRegistry getBookStyles() {
        return bookStyles;
    }

    public LocaleList getLocaleList() {
        return localeList;
    }

    private final StringProperties preferences = new StringProperties();
    private String currentTheme = "Normal";

    // The user's choices: text size, layout direction and the like
    public StringProperties getPreferences() {
        return preferences;
    }

    public String getCurrentTheme() {
        return currentTheme;
    }

    public boolean isDarkTheme() {
        return "Dark".equals(getCurrentTheme());
    }

    // The colours of the themes, and the other main styles of the registry
    public StyleRegistry getStyleRegistry() {
        return mainStyles;
    }

    public String getBackgroundColor() {
        return mainStyles.getColor("BackgroundColor", getCurrentTheme());
    }

    public String getTextColor() {
        return mainStyles.getColor("TextColor", getCurrentTheme());
    }

    // The app's text styles, in the order of the app definition
    public StyleList getFontStyles() {
        StyleList styles = new StyleList();
        for (StyleRule rule : styleSheet) {
            if (rule instanceof FontStyleInfo) {
                styles.add((FontStyleInfo) rule);
            }
        }
        return styles;
    }

    // The family of the app's first font, or ""
    public String getDefaultFontName() {
        FontFace face = fonts.getFirstFace();
        return face != null ? face.getFamily() : "";
    }

    // The folder of the font files outside the assets; "" as they ship in the assets
    public String getFontLocation() {
        return "";
    }

    // The text size (px) the user chose
    public double getFontSize() {
        return preferences.getInt("text-size", 20);
    }

    // The text size (px) of the contents screens, 0 when unset
    public int getContentsFontSize() {
        return PathUtils.toInt(settings.getString("contents-font-size"));
    }
}
