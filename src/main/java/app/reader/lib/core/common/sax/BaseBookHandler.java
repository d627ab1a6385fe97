package app.reader.lib.core.common.sax;

import app.book.AppContext;
import app.core.lib.text.common.model.styles.FontStyleInfo;
import app.reader.lib.core.common.model.style.StyleSheet;
import app.ui.model.AudioSource;
import app.ui.model.DownloadMode;
import app.ui.model.MediaEntry;
import app.ui.model.MediaType;
import app.ui.model.TableList;
import app.ui.model.style.Style;
import app.ui.settings.AppSettings;
import app.ui.settings.ThemeColors;
import app.ui.util.PathUtils;
import app.ui.xml.SaxHandler;
import e.a.a.b.a.d.font.FontFace;
import e.a.a.b.a.d.theme.StyleRegistry;
import ext.app.base.shared.common.media.styles.StyleList;

import org.xml.sax.Attributes;

/**
 * Reads the app-wide parts of an app definition into the app settings:
 * features (as settings of their group), styles, colours, fonts, audio sources
 * and interface strings. Subclasses read the books and decide where things go.
 */
public abstract class BaseBookHandler extends SaxHandler {

    private AppContext context;
    private String settingsGroup = "";
    private final StyleList currentStyles = new StyleList();
    private FontStyleInfo currentStyle = null;
    private StyleRegistry currentRegistry = null;
    private e.a.a.b.a.d.theme.Style currentColor = null;
    private FontFace currentFont = null;
    private String translationKey = null;
    private String translationLang = null;

    public void setContext(AppContext context) {
        this.context = context;
    }

    // The group ("main", "bc", "book", "epub", "layout") of the features being read
    protected String getSettingsGroup() {
        return settingsGroup;
    }

    // The styles read so far
    protected StyleList getCurrentStyles() {
        return currentStyles;
    }

    @Override
    protected void onStartElement(String name, Attributes attributes) {
        AppSettings settings = context.getSettings();
        String value;
        switch (name) {
            case "features":
                value = attributes.getValue("type");
                settingsGroup = PathUtils.isNotEmpty(value) ? value : "main";
                break;
            case "feature":
                onSetting(attributes.getValue("name"), attributes.getValue("value"));
                break;
            case "filename":
                readAudioAttributes(attributes);
                break;
            case "style":
                currentStyle = createStyleInfo(attributes.getValue("name"), settings.getStyleSheet());
                currentStyle.setStyleType(Style.fromName(attributes.getValue("type")));
                currentStyle.setUsed(PathUtils.toBoolean(attributes.getValue("used"), false));
                break;
            case "colors":
                value = attributes.getValue("type");
                currentRegistry = getStyleRegistry(PathUtils.isNotEmpty(value) ? value : "main");
                break;
            case "color":
                value = attributes.getValue("name");
                if (currentRegistry != null) {
                    currentColor = currentRegistry.hasStyle(value) ? currentRegistry.findStyle(value) : currentRegistry.addStyle(value);
                }
                break;
            case "color-mapping":
                if (currentColor != null) {
                    currentColor.put(attributes.getValue("theme"), attributes.getValue("value"));
                }
                break;
            case "font":
                currentFont = settings.getFonts().addFace(attributes.getValue("family"));
                break;
            case "audio-source":
                MediaEntry source = new MediaEntry(attributes.getValue("id"), MediaType.fromName(attributes.getValue("type")));
                source.setUrl(attributes.getValue("url"));
                // How its files may be had, e.g. modes="download stream"
                value = attributes.getValue("modes");
                for (String mode : PathUtils.isNotEmpty(value) ? value.trim().split("\\s+") : new String[0]) {
                    source.getModes().add(DownloadMode.fromValue(mode));
                }
                settings.getMediaList().add(source);
                break;
            case "translation-mapping":
                translationKey = attributes.getValue("id");
                break;
            case "translation":
                translationLang = attributes.getValue("lang");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onEndElement(String name, String text) {
        switch (name) {
            case "features":
                if (settingsGroup.equals("main")) {
                    // The theme colours follow the palette feature; the app's own colours, read next, override them
                    ThemeColors.applyThemeColors(context.getSettings(), context.getSettings().getStyleRegistry());
                }
                settingsGroup = "";
                break;
            case "filename":
                onFilename(text.trim());
                break;
            case "style":
                currentStyle.parse(text);
                currentStyle = null;
                break;
            case "colors":
                currentRegistry = null;
                currentColor = null;
                break;
            case "translation":
                if (translationKey != null && translationLang != null) {
                    context.getSettings().getLocaleList().getOrAddLocale(translationLang).translate(translationKey, text);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void endDocument() {
        registerResourceKeys();
    }

    /**
     * A file name was read: the name of a font file, or one the subclass places by the parent element.
     */
    protected void onFilename(String name) {
        if (getParentElement().equals("font") && currentFont != null) {
            currentFont.setRegularUrl(name);
        }
    }

    /**
     * Create the style for a selector as a rule of the given style sheet.
     */
    protected FontStyleInfo createStyleInfo(String name, StyleSheet styleSheet) {
        FontStyleInfo fontStyleInfo = new FontStyleInfo(name);
        fontStyleInfo.setName(name);
        styleSheet.add(fontStyleInfo);
        currentStyles.add(fontStyleInfo);
        if (styleSheet == context.getSettings().getStyleSheet()) {
            // The app's own styles are its font styles too, in place of a default for the selector
            StyleList fontStyles = context.getSettings().getFontStyles();
            fontStyles.remove(fontStyles.findStyle(name));
            fontStyles.add(fontStyleInfo);
        }
        return fontStyleInfo;
    }

    // The colour registry named by a colors element
    protected StyleRegistry getStyleRegistry(String source) {
        return null;
    }

    protected TableList getTableList(String source) {
        return null;
    }

    protected TableList getIllustrationList(String markerName) {
        return null;
    }

    protected AudioSource getAudioSource() {
        return null;
    }

    // Subclasses add the interface string keys that they use indirectly
    protected void registerResourceKeys() {
    }

    // Subclasses store a feature of the current settings group
    protected void onSetting(String setting, String value) {
    }

    // Subclasses read the attributes of an audio file element
    protected void readAudioAttributes(Attributes attributes) {
    }
}
