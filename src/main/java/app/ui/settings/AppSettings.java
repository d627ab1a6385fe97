package app.ui.settings;

import app.book.Bible;
import app.book.Book2;
import app.core.lib.text.common.model.styles.FontStyleInfo;
import app.core.lib.text.common.model.styles.LineMode;
import app.reader.lib.core.common.model.style.StyleRule;
import app.reader.lib.core.common.model.style.StyleSheet;
import app.share.data.ShareDataList;
import app.share.data.ShareItemList;
import app.ui.model.LabelGroup;
import app.ui.model.LabelGroupList;
import app.ui.model.LocaleList;
import app.ui.model.MediaEntryList;
import app.ui.model.RegexList;
import app.ui.model.Settings;
import app.ui.model.StringProperties;
import app.ui.model.TableList;
import app.ui.util.PathUtils;
import app.zalnolio.marker.UsfmMarkerMap;
import e.a.a.b.a.d.font.FontFace;
import e.a.a.b.a.d.font.FontFaceList;
import e.a.a.b.a.d.theme.StyleRegistry;
import e.a.a.b.a.d.theme.ThemeOption;
import e.a.a.b.a.d.theme.ThemeOptionList;
import e.a.a.b.b.render.ViewMode;
import ext.app.base.shared.common.media.styles.StyleList;
import lib.app.core.shared.base.config.UISettings;
import org.renvaren.app.lib.common.analytics.AnalyticsSwitch;
import org.renvaren.app.lib.common.model.MediaSettings;
import org.renvaren.app.lib.common.model.StreamingMode;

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
    /**
     * Must not be null, because getLabelGroups splits it; "" gives no groups.
     */
    private String inputButtons = "";

    public AppSettings() {
        // All field initializers, including those declared further down, run before this body, so
        // the calls below that take this already see every list built.
        markerMap.registerMarkers();
        // The app defaults are set before the theme and the styles are applied.
        SettingsDefaults.setAppDefaults(this);
        SettingsDefaults.setTocDefaults(epubSettings);
        ThemeColors.applyTheme(this);
        app.ui.model.StyleSheet.applyStyles(this);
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

    private final RegexList rules = new RegexList();

    // The text replacements made on exported text
    public RegexList getRules() {
        return rules;
    }

    public void setFlag(String name, boolean value) {
        settings.setBoolean(name, value);
    }

    private final StyleList fontStyles = new StyleList();
    private final ThemeOptionList themeOptions = new ThemeOptionList();
    private final StringProperties preferences = new StringProperties();
    /**
     * This holds until addTheme is called with isDefault true or setCurrentTheme is called.
     */
    private String currentTheme = ThemeOption.defaultMode;

    public StyleRegistry getStyleRegistry() {
        return mainStyles;
    }

    // The app-level text styles
    public StyleList getFontStyles() {
        return fontStyles;
    }

    // The user's own choices
    public StringProperties getPreferences() {
        return preferences;
    }

    public ThemeOptionList getThemeOptions() {
        return themeOptions;
    }

    public void addTheme(String name) {
        addTheme(name, false);
    }

    public void addTheme(String name, boolean isDefault) {
        // Adding the same name twice adds two options.
        themeOptions.add(new ThemeOption(name));
        if (isDefault) {
            currentTheme = name;
        }
    }

    public String getCurrentTheme() {
        return currentTheme;
    }

    public void setCurrentTheme(String theme) {
        currentTheme = theme;
    }

    public String getPaletteName() {
        return settings.getString("color-palette");
    }

    public boolean isStandardApp() {
        return !reducedApp;
    }

    public int getMinFontSize() {
        // The first whole number in the setting, so "14px" gives 14, and 0 when the setting is
        // unset or has no digits.
        return PathUtils.toInt(settings.getString("text-size-min"));
    }

    public int getMaxFontSize() {
        return PathUtils.toInt(settings.getString("text-size-max"));
    }

    public String getDefaultFontName() {
        FontFace face = fonts.getFirstFace();
        // "" when no font is listed.
        return (face != null) ? face.getFamily() : "";
    }

    /**
     * The property of the app's style rule for the selector, with a colour name
     * (such as "BackgroundColor") turned into that colour's value in the theme.
     */
    public String getStyleProperty(String selector, String property, String theme) {
        return resolveColor(getStyleProperty(selector, property), theme);
    }

    // A colour value as given, or the theme's value of the colour it names
    public String resolveColor(String value, String theme) {
        // A colour may name another colour, such as "PrimaryColor"
        for (int depth = 0; depth < 4 && value != null && mainStyles.hasStyle(value); depth++) {
            value = mainStyles.getColor(value, theme);
        }
        return value;
    }

    // The property of the app's style rule in the current theme
    public String getThemeValue(String selector, String property) {
        return getStyleProperty(selector, property, currentTheme);
    }

    public boolean isDarkTheme() {
        // This compares exactly and is case-sensitive, so "dark" is not a dark theme.
        return "Dark".equals(getCurrentTheme());
    }

    public String getBackgroundColor() {
        return mainStyles.getColor("BackgroundColor", getCurrentTheme());
    }

    public String getTextColor() {
        return mainStyles.getColor("TextColor", getCurrentTheme());
    }

    // The folder of the font files outside the assets; "" as they ship in the assets
    public String getFontLocation() {
        return "";
    }

    // The text size (px) the user chose
    public double getFontSize() {
        // 20 when the user has not chosen a size.
        return preferences.getInt("text-size", 20);
    }

    // The text size (px) of the contents screens, 0 when unset
    public int getContentsFontSize() {
        return PathUtils.toInt(settings.getString("contents-font-size"));
    }

    private final ShareDataList items = new ShareDataList();
    private final ShareItemList groups = new ShareItemList();

    public MediaSettings getMediaSettings() {
        // Each call builds a new MediaSettings over the same settings.
        return new MediaSettings(settings);
    }

    public StreamingMode getStreamingMode() {
        return StreamingMode.fromValue(settings.getString("audio-streaming-mode"));
    }

    // Remembers the last download handed to the system
    public void setDownloadId(long id) {
        // Stored as decimal text, so 42 is kept as "42".
        preferences.putString("download-id", Long.toString(id));
    }

    // Whether shared content is reported to the analytics handler
    public AnalyticsSwitch getShareAnalytics() {
        return new AnalyticsSwitch(settings, "analytics-share");
    }

    // The search input buttons: a group for each line, a label for each word ("value|label")
    public LabelGroupList getLabelGroups() {
        // For example, "a b\n\n c" gives two groups, ["a", "b"] and ["c"]. Blank lines give no
        // group, and leading or trailing spaces give no empty label.
        LabelGroupList labelGroups = new LabelGroupList();
        for (String line : PathUtils.split(inputButtons, '\n')) {
            if (PathUtils.hasText(line)) {
                LabelGroup group = labelGroups.addGroup();
                for (String label : line.trim().split("\\s+")) {
                    group.addLabel(label);
                }
            }
        }
        return labelGroups;
    }

    // The keyboards' share data
    public ShareDataList getItems() {
        return items;
    }

    public ShareItemList getGroups() {
        return groups;
    }

    // Whether audio plays are reported to the analytics handler
    public AnalyticsSwitch getAnalytics() {
        return new AnalyticsSwitch(settings, "analytics");
    }

    // The app has audio when it has an audio source
    public boolean isAudioEnabled() {
        return !mediaList.isEmpty();
    }

    // Remembers whether the background audio is ready to play
    public void setAudioPrepared(boolean prepared) {
        preferences.putBoolean("audio-prepared", prepared);
    }

    // The time (ms) a download may wait to connect or to read
    public long getDownloadTimeout() {
        // 30000 ms is 30 seconds.
        return 30000;
    }

    public UISettings getUiSettings() {
        return new UISettings(settings);
    }

    // A feature of the app definition
    public boolean isEnabled(String name) {
        return settings.getBoolean(name);
    }

    // The app's text style for the selector, as the book's or else its collection's own rule gives it
    public FontStyleInfo getFontStyle(String selector, Bible bible, Book2 book) {
        // The book's rule comes from bible.optionsFor(book). When there is no collection, or it
        // has no rule for the selector, the app-level style is used.
        StyleRule rule = (bible != null) ? bible.optionsFor(book).getStyleSheet().findRule(selector) : null;
        if (rule == null) {
            return fontStyles.findStyle(selector);
        }
        FontStyleInfo style = new FontStyleInfo(selector);
        // The rule is written as one line of declarations and then read back as a font style.
        style.parse(rule.format(LineMode.SINGLE_LINE));
        return style;
    }

    // The layout the reading screen shows: the app definition's default one
    public ViewMode getViewMode() {
        return layouts.getDefaultLayout();
    }

    // The property of the app's style rule as written, "" when unset
    public String getStyleValue(String selector, String property) {
        String value = getStyleProperty(selector, property);
        return (value != null) ? value : "";
    }

    // The number of the app's style rule property, such as a width in px; 0 when unset
    public int getIntStyleProperty(String selector, String property) {
        return PathUtils.toInt(getStyleProperty(selector, property));
    }

    // The text size (px) the user chose
    public int getTextSize() {
        // getFontSize already holds a whole number, so the cast loses nothing.
        return (int) getFontSize();
    }
}
