/*
 * Builds an in-memory library (volumes, books, audio, layouts, styles and settings) from SAX parse
 * events of a book configuration XML document. The base handler delivers start and end elements,
 * file names, settings and audio attributes, and the overrides here route each one to whichever
 * volume, book, audio chapter, layout or text-options object is "current" at that point.
 * Start-element handlers set those current pointers and end-element handlers apply collected text
 * and clear them, so nesting order in the XML decides where data lands. Some work is deferred to
 * endDocument: placeholder media cleanup, UI font propagation, style-marker registration,
 * resolving layout collections by name, and moving or splitting feature settings. setLibrary must
 * be called before parsing begins, because nearly every handler dereferences the library.
 */
package app.bible.book.sax;

import app.book.AppContext;
import app.book.Bible;
import app.book.BibleInfo;
import app.book.Book;
import app.book.Book2;
import app.book.BookCatalog;
import app.book.BookFormat;
import app.book.BookType;
import app.book.EpubContent;
import app.book.SplitMode;
import app.book.StartAction;
import e.a.a.b.b.render.ViewMode;
import app.ui.settings.AppSettings;
import app.ui.settings.CollectionLayout;
import app.ui.settings.LayoutSetting;
import app.ui.settings.LayoutType;
import app.ui.settings.TextOptions;
import app.zalnolio.marker.MarkerEntry;
import app.zalnolio.marker.MarkerType;
import app.zalnolio.marker.UsfmMarkerMap;
import app.ui.model.AudioClip;
import app.ui.model.AudioSource;
import app.ui.model.BookFile;
import app.ui.model.ImageMotionRange;
import app.ui.model.LocaleList;
import app.ui.model.MediaEntry;
import app.ui.model.MediaType;
import app.ui.model.SettingEntry;
import app.ui.model.Settings;
import app.ui.model.TableList;
import app.ui.model.TextDirection;
import app.ui.model.TranslationMap;
import e.a.a.b.a.d.font.FontFace;
import app.core.lib.text.common.model.styles.FontStyleInfo;
import app.core.lib.text.common.model.styles.LineMode;
import app.ui.model.style.Style;
import app.reader.lib.core.common.model.style.StyleRule;
import app.reader.lib.core.common.model.style.StyleSheet;
import e.a.a.b.a.d.theme.StyleRegistry;
import app.reader.lib.core.common.sax.BaseBookHandler;
import app.reader.lib.core.common.util.NumeralSystem;
import app.ui.util.PathUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Overrides the BaseBookHandler hooks and keeps parse state in mutable fields, so one instance
 * serves one document and one library.
 */
public class BookXmlHandler extends BaseBookHandler {

    /**
     * Target of all parsed data; assigned only through setLibrary, which also passes it to the
     * base handler as its context.
     */
    private AppContext library;
    /**
     * Book whose element is open; set at a book start tag with an id and cleared at the book end
     * tag, so elements outside a book see null.
     */
    private Book2 currentBook = null;
    /**
     * Volume created at the books start tag and cleared at its end tag; new books are added to it.
     */
    private Bible currentVolume = null;
    /**
     * Chapter audio holder chosen at an audio start tag; filename, background-filename and
     * location elements attach to it until the audio end tag clears it.
     */
    private Book currentAudioChapter = null;
    /**
     * Library-level clip created for an audio element that appears outside any book; onFilename
     * fills it instead of a chapter.
     */
    private AudioClip defaultAudio = null;
    /**
     * Receives the text of the epub element; points at the book's content, or the volume's when no
     * book is open.
     */
    private EpubContent epubContent = null;
    /**
     * Layout selected by a layout start tag; layout-collection elements and "layout" group
     * settings go to it until the layout end tag.
     */
    private LayoutSetting currentLayout = null;
    /**
     * Text options that text-size, direction, font, numeral, language and keyboard elements
     * modify; null means those elements are ignored.
     */
    private TextOptions currentTextStyle = null;
    /**
     * Last integer read from a page element's num attribute; stays -1 until then, and audio
     * elements without a chapter attribute use it as their chapter index.
     */
    private int pageNumber = -1;
    /**
     * Language from the most recent footer or collection name/abbreviation start tag; used as the
     * translation key when the matching end tag arrives.
     */
    private String lang = null;
    /**
     * Footer markup being assembled: reset to empty at the footer start tag, then inline a, b, i
     * and u tags are rebuilt into it as HTML.
     */
    private String textBuffer = null;
    /**
     * Audio attributes from the last readAudioAttributes call, applied by onFilename and the
     * background-filename end tag; audioSrc alone is cleared after each filename.
     */
    private String audioId = null;
    private String audioSrc = null;
    /**
     * Becomes true once any audio element resolves to a chapter index of zero or more; endDocument
     * uses it to decide whether a lone placeholder media entry is dropped.
     */
    private boolean audioChapterSet = false;
    /**
     * Playback volume default of 100, also used when the attribute is missing or not an integer.
     */
    private int audioVolume = 100;
    private int audioLength = 0;
    private long audioSize = 0;
    private String audioObf = null;
    /**
     * Set when any text-direction element supplies a value; stops applyBookSettings from
     * overriding directions with the body style.
     */
    private boolean textDirectionSet = false;
    /**
     * Kind of the document's root element, recorded on the first start tag; a book-details root
     * makes applyBookSettings do nothing.
     */
    private ElementName firstElement = null;
    /**
     * Set when any book has bloom="true"; endDocument then turns off swiping between books and,
     * for a single-book library, search and app-bar chapter numbers.
     */
    private boolean bloomEnabled = false;
    // Storage for layout collections, which need to be processed at the end
    private final List<CollectionLayout> collectionLayouts = new ArrayList<>();

    /**
     * @return TRUE if the book details are currently being processed
     */
    private boolean isBookDetails() {
        // Compares against the root element kind, so this stays the same for the whole parse once
        // the first start tag is seen.
        return (firstElement == ElementName.BOOK_DETAILS);
    }

    /**
     * Move a setting from the source settings to the destination settings.
     */
    private void moveSetting(String key,
                             Settings sourceSettings,
                             Settings destSettings) {
        // Copies the entry to the destination before removing it from the source; a missing key
        // leaves both collections unchanged.
        SettingEntry entry = sourceSettings.find(key);
        if (entry != null) {
            destSettings.setString(entry.getKey(), entry.getValue());
            sourceSettings.remove(entry);
        }
    }

    /**
     * Add the styles settings for style objects, which were read during the parsing of the book.
     */
    private void registerStyles() {
        // Walks every style read during parsing and registers each used, simple class selector as
        // a marker of matching kind, so content classes without a declared marker still get
        // styled.
        UsfmMarkerMap markerMap = getLibrary().getSettings().getMarkerMap();
        for (FontStyleInfo fontStyleInfo : getCurrentStyles().getAll()) {
            if (fontStyleInfo.isUsed()) {
                String selector = fontStyleInfo.getSelector();
                // Selectors containing a space, such as descendant selectors, are skipped. Simple
                // ones are reduced to a bare name: "span.wj" becomes "wj", "div.p" becomes "p" and
                // ".q1" becomes "q1".
                if (!selector.contains(" ")) {
                    // Is a simple class selector
                    selector = selector.replace("div.", "");
                    selector = selector.replace("span.", "");
                    // This strips every remaining dot, so a compound class such as "a.b" becomes
                    // "ab".
                    selector = selector.replace(".", "");
                    // Markers that already exist, including those declared by marker elements, are
                    // left as they are.
                    if (!markerMap.hasMarker(selector)) {
                        Style style;
                        EnumSet<MarkerType> markerTypes;
                        switch (fontStyleInfo.getStyleType()) {
                            case CHARACTER_STYLE:
                                style = Style.CHARACTER_STYLE;
                                markerTypes = EnumSet.of(MarkerType.CHARACTER_STYLING, MarkerType.INLINE);
                                break;
                            case PARAGRAPH_STYLE:
                                style = Style.PARAGRAPH_STYLE;
                                markerTypes = EnumSet.of(MarkerType.PARAGRAPH);
                                break;
                            // Any other style type skips to the next style in the loop, so no
                            // marker is created for it.
                            default:
                                continue;
                        }
                        // Style is used, so register it
                        markerMap.createFullEntry(selector, style, markerTypes);
                    }
                }
            }
        }
    }

    /**
     * Generate additional settings for Bibles, volumes and books
     */
    private void applyBookSettings() {
        // Runs only for a full book document; a document rooted at book-details leaves all
        // settings where they are.
        if (!isBookDetails()) {
            Settings sourceSettings = library.getSettings().getFeatures();
            // Scripture-reference and numeral settings read into the main feature set are moved
            // into the linked dictionary's features and removed from the main set.
            Settings destSettings = library.getLinkedDictionary().getFeatures();
            // Move some settings to the dictionary settings instance
            moveSetting("show-scripture-refs", sourceSettings, destSettings);
            moveSetting("ref-chapter-verse-separator", sourceSettings, destSettings);
            moveSetting("ref-verse-range-separator", sourceSettings, destSettings);
            moveSetting("ref-verse-list-separator", sourceSettings, destSettings);
            moveSetting("ref-chapter-range-separator", sourceSettings, destSettings);
            moveSetting("ref-chapter-list-separator", sourceSettings, destSettings);
            moveSetting("numerals-type", sourceSettings, destSettings);
            // The direction from the body style is used only as a fallback when no text-direction
            // element was parsed; it then overwrites the default options of every volume.
            if (!textDirectionSet) {
                String direction = library.getSettings().getStyleProperty("body", "direction");
                if (PathUtils.isNotEmpty(direction)) {
                    // Only "RTL" (in any letter case) gives right-to-left; any other non-empty
                    // value, such as "ltr" or "auto", gives left-to-right.
                    TextDirection textDirection = direction.equalsIgnoreCase("RTL")
                        ? TextDirection.RIGHT_TO_LEFT : TextDirection.LEFT_TO_RIGHT;
                    for (Bible volume : library.getBibles()) {
                        // Set the text direction option for each volume
                        volume.getDefaultOptions().setTextDirection(textDirection);
                    }
                }
            }
            // Split the 'bc-allow-copy-share' option into the separate copy, share and
            // long-press options and remove it when processing is complete
            for (Bible volume : getLibrary().getBibles()) {
                // Each volume holding the combined option gets three separate flags with its
                // value, and the combined key is removed. For example, bc-allow-copy-share=false
                // sets copy, share and long-press select all to false.
                Settings dictionarySettings = volume.getFeatures();
                if (dictionarySettings.has("bc-allow-copy-share")) {
                    boolean isAllowed = dictionarySettings.getBoolean("bc-allow-copy-share");
                    dictionarySettings.setBoolean("bc-allow-copy-text", isAllowed);
                    dictionarySettings.setBoolean("bc-allow-share-text", isAllowed);
                    dictionarySettings.setBoolean("bc-allow-long-press-select", isAllowed);
                    dictionarySettings.removeKey("bc-allow-copy-share");
                }
            }
        }
    }

    /**
     * Apply the font for the app, each volume and each book to the UI style classes:
     * book selector
     * chapter selector
     * book list and book grid buttons
     * book group title
     * chapter number button
     * chapter intro button
     * verse number button
     * song number
     * song title
     * search entry text
    */
    private void applyFontFamilies() {
        // Private libraries skip UI font propagation entirely.
        if (!library.isPrivate()) {
            StyleSheet mainStyleSheet = library.getSettings().getStyleSheet();
            FontFace defaultFontFace = library.getSettings().getFonts().getFirstFace();
            // With no font face in the app settings, an empty family is passed, so existing rules
            // that lack a font-family receive an empty one.
            applyFontToUiElements(mainStyleSheet, defaultFontFace != null ? defaultFontFace.getFamily() : "", null);
            for (Bible volume : library.getBibles()) {
                StyleSheet volumeStyleSheet = volume.getDefaultOptions().getStyleSheet();
                applyFontToUiElements(volumeStyleSheet, volume.getDefaultOptions().getFontFamily(), null);
                for (Book2 book : volume.getBooks()) {
                    // Books whose text options are still marked default get no rules of their own.
                    // Any style element or option element read inside the book clears that flag.
                    if (!book.getTextOptions().isDefault()) {
                        String bookFamily = book.getTextOptions().getFontFamily();
                        // Passing the volume style sheet as the source makes new book rules copy
                        // the volume's version of each UI rule before the book font is applied.
                        applyFontToUiElements(book.getTextOptions().getStyleSheet(), bookFamily, volumeStyleSheet);
                    }
                }
            }
        }
    }

    /**
     * An existing rule gets the family only if it has no font-family yet. A missing rule is
     * created by copying the source sheet's rule, or else the main sheet's rule, in single-line
     * form, and then setting font-family so the copy uses the new family.
     */
    private void applyFontFamily(StyleSheet styleSheet, String classRef, String fontFamily, StyleSheet sourceStyleSheet) {
        // Find the document-specific selector, or create one based on the inherited selector
        StyleRule styleRule = styleSheet.findRule(classRef);
        if (styleRule != null) {
            // An explicit font-family already present in the document wins over the propagated
            // family.
            if (PathUtils.isEmpty(styleRule.getPropertyValue("font-family"))) {
                styleRule.setProperty(
                        "font-family", fontFamily);
            }
        } else {
            // Add a new style rule, which inherits from the style rule it is duplicating
            styleRule = styleSheet.addRule(classRef);
            StyleRule inheritedRule = null;
            if (sourceStyleSheet != null) {
                inheritedRule = sourceStyleSheet.findRule(classRef);
            }
            if (inheritedRule == null) {
                // There is nothing to inherit from
                // => Use the rule from the main style sheet
                inheritedRule = library.getSettings().getStyleSheet().findRule(classRef);
            }
            // Add the style details
            styleRule.parse(inheritedRule.format(LineMode.SINGLE_LINE));
            styleRule.setProperty(
                    "font-family", fontFamily);
        }
    }

    /**
     * Applies the same family to the fixed set of eleven UI class rules; a null style sheet is
     * skipped.
     */
    private void applyFontToUiElements(StyleSheet styleSheet, String fontFamily, StyleSheet sourceStyleSheet) {
        if (styleSheet != null) {
            applyFontFamily(styleSheet, "ui.selector.book", fontFamily, sourceStyleSheet);
            applyFontFamily(styleSheet, "ui.selector.chapter", fontFamily, sourceStyleSheet);
            applyFontFamily(styleSheet, "ui.button.book-list", fontFamily, sourceStyleSheet);
            applyFontFamily(styleSheet, "ui.button.book-grid", fontFamily, sourceStyleSheet);
            applyFontFamily(styleSheet, "ui.text.book-group-title", fontFamily, sourceStyleSheet);
            applyFontFamily(styleSheet, "ui.button.chapter-number", fontFamily, sourceStyleSheet);
            applyFontFamily(styleSheet, "ui.button.chapter-intro", fontFamily, sourceStyleSheet);
            applyFontFamily(styleSheet, "ui.button.verse-number", fontFamily, sourceStyleSheet);
            applyFontFamily(styleSheet, "ui.song.number", fontFamily, sourceStyleSheet);
            applyFontFamily(styleSheet, "ui.song.title", fontFamily, sourceStyleSheet);
            applyFontFamily(styleSheet, "ui.search.entry-text", fontFamily, sourceStyleSheet);
        }
    }

    /**
     * For FCBH media, add audio entries with the default source
     * for the chapters of the current book that have none.
     */
    private void fillChapterMedia() {
        // Runs only when the default media entry is of type FCBH.
        MediaEntry mediaEntry = library.getSettings().getMediaList().getDefaultEntry();
        if (mediaEntry != null && mediaEntry.getType() == MediaType.FCBH) {
            // Only New Testament books are filled. Every chapter from 1 to the catalog's chapter
            // count that lacks audio gets an entry using the default source. For example, a
            // 16-chapter book with audio for chapters 1 to 3 gains entries for chapters 4 to 16.
            boolean isNT = BookCatalog.isNewTestament(currentBook.getShortTitle());
            int chapterCount = BookCatalog.getChapterCount(currentBook.getShortTitle());
            if (isNT) {
                for (int i = 1; i <= chapterCount; i++) {
                    if (currentBook.findAudio(i) == null) {
                        currentBook.getOrAddAudio(i,  library.getSettings().getMediaList().getDefaultSource());
                    }
                }
            }
        }
    }

    /**
     * @return The library currently being processed.
     */
    public AppContext getLibrary() {
        return library;
    }

    /**
     * Set the book that is currently being processed.
     * @param currentBook The active book.
     */
    public void setCurrentBook(Book2 currentBook) {
        this.currentBook = currentBook;
    }

    /**
     * Set the volume that is currently being processed.
     * @param currentVolume The active volume (Bible).
     */
    public void setCurrentVolume(Bible currentVolume) {
        this.currentVolume = currentVolume;
    }

    /**
     * Set the library that is being processed.
     * @param library The app content being loaded
     */
    public void setLibrary(AppContext library) {
        // The base handler also receives the library through setContext, so both share one target.
        this.library = library;
        setContext(library);
    }

    // <editor-fold defaultstate="collapsed" desc="Extend/Implement BaseBookHandler">

    @Override
    protected void onEndElement(String name, String text) {
        // The base handler processes the end tag first; the switch below then applies the element
        // text to the current objects.
        super.onEndElement(name, text);
        ElementName elementName = ElementName.fromName(name);
        switch (elementName) {
            case A:
                // Inline a, b, i and u end tags append the element text and the closing tag to the
                // footer buffer, matching the opening tags added in onStartElement.
                textBuffer = textBuffer + text + "</a>";
                resumeText();
                break;
            case B:
                textBuffer = textBuffer + text + "</b>";
                resumeText();
                break;
            case I:
                textBuffer = textBuffer + text + "</i>";
                resumeText();
                break;
            case U:
                textBuffer = textBuffer + text + "</u>";
                resumeText();
                break;
            case CREATOR:
                if (currentBook != null) {
                    currentBook.setCreator(text);
                }
                break;
            case AUDIO:
                // Clearing the chapter stops later filename, background-filename or location
                // elements from attaching to an audio element that has already closed.
                currentAudioChapter = null;
                break;
            case BOOK_LANGUAGE:
                if (currentBook != null) {
                    currentBook.setBookLanguage(text);
                }
                break;
            case BACKGROUND_FILENAME:
                // Background audio uses the attributes read at this element's start tag, and is
                // stored as the chapter's alternate item rather than its main item.
                if (currentAudioChapter != null) {
                    // Create the alternate audio media
                    AudioClip altItem = currentAudioChapter.getAltItem();
                    altItem.setDuration(audioLength);
                    altItem.setSize(audioSize);
                    altItem.setVolume(audioVolume);
                    altItem.setFilename(text);
                    if (PathUtils.isNotEmpty(audioObf)) {
                        // Set the source of obfuscated content to the audio obfuscation property
                        altItem.addFile(audioObf, true);
                    }
                    // A missing src falls back to the default media source. The value is not
                    // cleared here, so it persists until the next onFilename or
                    // readAudioAttributes call.
                    if (PathUtils.isEmpty(audioSrc)) {
                        // Set the source to the default source for the current bible
                        audioSrc = library.getSettings().getMediaList().getDefaultSource();
                    }
                    altItem.setSource(audioSrc);
               }
                break;
            case BOOK:
                // Book end: fills missing chapter audio for public libraries, adjusts the split
                // mode, and then clears the book and text-options pointers.
                if (currentBook != null) {
                    if (!library.isPrivate()) {
                        fillChapterMedia();
                    }
                    if (BookCatalog.isBible(currentBook.getShortTitle())) {
                        // A Bible book with one page and no split mode is switched to single-file
                        // mode; books with an explicit split mode keep it.
                        if (currentBook.getPageCount() == 1 && currentBook.getSplitMode() == SplitMode.NONE) {
                            // If a book has one chapter, set the split value to single file
                            currentBook.setSplitMode(SplitMode.SINGLE_FILE);
                        }
                    }
                    currentBook = null;
                    currentTextStyle = null;
                }
                break;
            case BOOKS: {
                // Closing the volume also clears the text options, so option elements after it
                // modify nothing.
                currentVolume = null;
                currentTextStyle = null;
                break;
            }
            case BOOK_COLLECTION_NAME:
                if (currentVolume != null) {
                    // The text is stored under the lang attribute from the start tag, or under the
                    // default key when lang is missing or empty.
                    String key = PathUtils.isNotEmpty(lang) ? lang : TranslationMap.DEFAULT_KEY;
                    currentVolume.getTitles().setEntry(key, text);
                }
                break;
            case BOOK_COLLECTION_ABBREV:
                if (currentVolume != null) {
                    String key = PathUtils.isNotEmpty(lang) ? lang : TranslationMap.DEFAULT_KEY;
                    currentVolume.getAbbreviations().setEntry(key, text);
                }
                break;
            case NAME:
                if (currentBook != null) {
                    currentBook.setFullTitle(text);
                }
                break;
            case BOOK_COLLECTION_DESCRIPTION:
                if (currentVolume != null) {
                    // Each description element replaces the volume info with a new object holding
                    // only this text.
                    BibleInfo info = new BibleInfo();
                    info.setText(text);
                    currentVolume.setInfo(info);
                }
                break;
            case EPUB:
                if (epubContent != null) {
                    epubContent.setText(text);
                }
                break;
            case EXTRA_INFO:
                library.getExtraInfo().setText(text);
                break;
            case FOOTER:
                // lang is never null after a footer start tag because that tag defaults it to "",
                // so this runs for each footer with a start tag.
                if (lang != null) {
                    textBuffer += text;
                    // Converts the two-character sequence backslash-n written in the XML into a
                    // real line break.
                    String entryText = textBuffer.replace("\\n", "\n");
                    TranslationMap textMap;
                    if (currentBook != null) {
                        textMap = currentBook.getFooter();
                    } else if (currentVolume != null) {
                        textMap = currentVolume.getFooter();
                    } else {
                        // A footer outside both a book and a volume is discarded; returning here
                        // skips only the break below.
                        return;
                    }
                    textMap.addEntry(lang, entryText);
                }
                break;
            case GROUP: {
                if (currentBook != null) {
                    currentBook.setGroup(text);
                }
                break;
            }
            case PAGE:
                if (currentBook != null) {
                    // Page text goes to the page number last read from a page start tag.
                    currentBook.getOrCreatePageData(pageNumber).setText(text);
                }
                break;
            case LAYOUT: {
                currentLayout = null;
                break;
            }
            case LANG:
                // The same lang element sets a book's language code under book, but adds a tag
                // under additional-names.
                if (getParentElement().equals("book")) {
                    if (currentBook != null) {
                        currentBook.setLanguageCode(text);
                    }
                } else if (getParentElement().equals("additional-names")) {
                    currentBook.getTags().add(text);
                }
                break;
            case SUBTITLE:
                if (currentBook != null) {
                    currentBook.setSubtitle(text);
                }
                break;
            case ABBREV:
                if (currentBook != null) {
                    currentBook.setAbbreviation(text);
                }
                break;
            case IGNORE: {
                // Only an ignore element directly under book is applied.
                if (getParentElement().equals("book")) {
                    if (currentBook != null) {
                        currentBook.clearIgnored(text);
                    }
                }
                break;
            }
            case SUB_GROUP: {
                if (currentBook != null) {
                    currentBook.setSubgroup(text);
                }
                break;
            }
            case LOCATION:
                if (currentAudioChapter != null) {
                    currentAudioChapter.setLocation(text);
                }
                break;
            default:
                // Do nothing
                break;
        }
    }

    @Override
    protected void onStartElement(String name, Attributes attributes) {
        super.onStartElement(name, attributes);
        ElementName elementName = ElementName.fromName(name);
        // Only the very first start tag is recorded, which fixes whether this document is treated
        // as book details.
        if (firstElement == null) {
            // Set the first tag processed to initialize fields
            firstElement = elementName;
        }
        String value;
        switch (elementName) {
            case VERSE_MAPPING:
                // A mapping is added only when both from and to are non-empty and a book is open.
                String sourcePages = attributes.getValue("from");
                String destPages = attributes.getValue("to");
                if (currentBook != null) {
                    if (PathUtils.isNotEmpty(sourcePages) && PathUtils.isNotEmpty(destPages)) {
                        currentBook.getHtmlBuilder().addMapping(sourcePages, destPages);
                    }
                }
                break;

            case A:
                String href = attributes.getValue("href");
                // Builds the opening anchor around the raw href value; for href="x.html" this is
                // <a href="x.html">. The text returned by getText() is appended before the tag.
                String anchor = "<a href=\"" + href + "\">";
                textBuffer = textBuffer + getText() + anchor;
                break;
            case PORTIONS:
                if (currentBook != null) {
                    value = attributes.getValue("value");
                    if (PathUtils.isNotEmpty(value)) {
                        currentBook.clearMarker(value);
                    }
                }
                break;
            case IMAGE_MOTION:
                String motionStart = attributes.getValue("start");
                String motionEnd = attributes.getValue("end");
                // Both start and end are needed; the motion range goes to the page last set by a
                // page element.
                if (motionStart != null && motionEnd != null) {
                    ImageMotionRange imageRange
                            = new ImageMotionRange(motionStart, motionEnd);
                    currentBook.getOrCreatePageData(pageNumber).setImageMotion(imageRange);
                }
                break;
            case TEXT_SIZE:
                if (currentTextStyle != null) {
                    value = attributes.getValue("value");
                    if (PathUtils.isNotEmpty(value)) {
                        // Each option element below changes the current text options and marks
                        // them non-default, so applyFontFamilies treats the book as having its own
                        // styling.
                        int fontSize = PathUtils.toInt(value);
                        currentTextStyle.setFontSize(fontSize);
                        currentTextStyle.setDefault(false);
                    }
                }
                break;
            case TEXT_DIRECTION:
                if (currentTextStyle != null) {
                    value = attributes.getValue("value");
                    if (PathUtils.isNotEmpty(value)) {
                        currentTextStyle.setTextDirection(TextDirection.fromName(value));
                        currentTextStyle.setDefault(false);
                        // Records that an explicit direction was given, which disables the
                        // body-style fallback in applyBookSettings.
                        textDirectionSet = true;
                    }
                }
                break;
            case TEXT_FONT:
                if (currentTextStyle != null) {
                    value = attributes.getValue("family");
                    if (PathUtils.isNotEmpty(value)) {
                        currentTextStyle.setFontFamily(value);
                        currentTextStyle.setDefault(false);
                    }
                }
                break;
            case NUMERAL_SYSTEM:
                if (currentTextStyle != null) {
                    value = attributes.getValue("value");
                    if (PathUtils.isNotEmpty(value)) {
                        currentTextStyle.setNumeralSystem(NumeralSystem.fromName(value));
                        currentTextStyle.setDefault(false);
                    }
                }
                break;
            case LANGUAGE_CODE:
                if (currentTextStyle != null) {
                    value = attributes.getValue("value");
                    if (PathUtils.isNotEmpty(value)) {
                        currentTextStyle.setLanguageCode(value);
                        currentTextStyle.setDefault(false);
                    }
                }
                break;
            case KEYBOARD_ID:
                if (currentTextStyle != null) {
                    value = attributes.getValue("value");
                    if (PathUtils.isNotEmpty(value)) {
                        currentTextStyle.setKeyboardId(value);
                        currentTextStyle.setDefault(false);
                    }
                }
                break;
            case COUNT: {
                value = attributes.getValue("c");
                if (value != null) {
                    // Integer.parseInt throws NumberFormatException on a non-numeric count. Both
                    // the page count c and the span count i are added to the volume total; for
                    // example, c="50" i="1" sets the book to 50 pages and 1 span and adds 51 to
                    // the volume.
                    int pageCount = Integer.parseInt(value);
                    currentBook.setPageCount(pageCount);
                    currentVolume.addPages(pageCount);
                } else {
                    currentBook.setPageCount(0);
                }
                value = attributes.getValue("i");
                if (value != null) {
                    int spanCount = Integer.parseInt(value);
                    currentBook.setSpanCount(spanCount);
                    currentVolume.addPages(spanCount);
                } else {
                    currentBook.setSpanCount(0);
                }
                break;
            }
            case I:
                textBuffer = textBuffer + getText() + "<i>";
                break;
            case U:
                textBuffer = textBuffer + getText() + "<u>";
                break;
            case B:
                textBuffer = textBuffer + getText() + "<b>";
                break;
            case BACKGROUND_FILENAME:
                // The attributes are read at the start tag and kept in fields until the matching
                // end tag builds the alternate clip.
                readAudioAttributes(attributes);
                break;
            case AUDIO:
                // Each audio element starts from a clean state, so an earlier chapter or default
                // clip is not reused.
                currentAudioChapter = null;
                defaultAudio = null;
                if (currentBook != null) {
                    // The chapter attribute overrides the current page number. For example, inside
                    // page num="3" with no chapter attribute the index is 3, and chapter="0"
                    // selects 0.
                    int index = pageNumber;
                    value = attributes.getValue("chapter");
                    if (value != null) {
                        index = PathUtils.toInt(value);
                    }
                    // A negative index, such as the initial -1 before any page element, creates no
                    // chapter audio and does not set audioChapterSet.
                    if (index >= 0) {
                        // Retrieve (or create) the phrase being described
                        currentAudioChapter = currentBook.getAudio(index);
                        // Remember that chapter audio was provided
                        audioChapterSet = true;
                    }
                    if (currentAudioChapter != null) {
                        String background = attributes.getValue("background");
                        if (background != null) {
                            currentAudioChapter.setStartAction(StartAction.fromKey(background));
                        }
                    }
                    if (currentAudioChapter != null) {
                        String duration = attributes.getValue("duration");
                        if (duration != null) {
                            currentAudioChapter.setDurationText(duration);
                        }
                    }
                } else {
                    // Audio outside a book becomes a library-level clip that onFilename fills.
                    defaultAudio =  library.createAudioClip("");
                }
                break;
            case STYLES_INFO: {
                // The book's options are chosen over the volume's when a book is open; with
                // neither open, the previous options stay current.
                if (currentBook != null) {
                    currentTextStyle = currentBook.getTextOptions();
                } else if (currentVolume != null) {
                    currentTextStyle = currentVolume.getDefaultOptions();
                }
                break;
            }
            case AUDIO_CHAPTERS:
                value = attributes.getValue("value");
                if (value != null) {
                    currentBook.setPageSpec(value);
                }
                break;
            case AUDIO_STORY_BOOK:
                if (currentBook != null) {
                    value = attributes.getValue("mode");
                    if (value != null) {
                        currentBook.setSplitMode(SplitMode.fromName(value));
                    }
                }
                break;
            case CHAPTER_NUMBERS:
                value = attributes.getValue("value");
                if (PathUtils.isNotEmpty(value)) {
                    currentBook.setChapterNumbers(value);
                }
                break;
            case FOOTER:
                // A missing lang becomes "", so the end handler still adds the entry under an
                // empty key; the buffer starts empty for each footer.
                lang = attributes.getValue("lang");
                if (lang == null) {
                    lang = "";
                }
                textBuffer = "";
                break;
            case PAGE: {
                value = attributes.getValue("num");
                // A non-integer num leaves pageNumber at its previous value and ignores the char
                // attribute.
                if (PathUtils.isInteger(value)) {
                    pageNumber = PathUtils.toInt(value);
                    String character = attributes.getValue("char");
                    if (PathUtils.isNotEmpty(character)) {
                        currentBook.getOrCreatePageData(pageNumber).setCharacter(character);
                    }
                }
                break;
            }
            case MARKER:
                String markerName = attributes.getValue("name");
                value = attributes.getValue("type");
                if (markerName != null && value != null) {
                    // getOrCreate runs before the style check, so a marker of any other style is
                    // still created but gets no tags, and the method returns without reaching the
                    // break.
                    Style style = Style.fromName(value);
                    MarkerEntry markerEntry = library.getSettings().getMarkerMap().getOrCreate(markerName, style);
                    EnumSet<MarkerType> markerTypes;
                    switch (style) {
                        case CHARACTER_STYLE:
                            markerTypes
                                    = EnumSet.of(MarkerType.CHARACTER_STYLING, MarkerType.INLINE);
                            break;
                        case PARAGRAPH_STYLE:
                            markerTypes
                                    = EnumSet.of(MarkerType.PARAGRAPH);
                            break;
                        default:
                            return;
                    }
                    markerEntry.setTags(markerTypes);
                }
                break;
            case BOOKSHELF: {
                if (currentVolume != null) {
                    String bookshelf = attributes.getValue("id");
                    if (bookshelf != null) {
                        currentVolume.onNoteAdded(bookshelf);
                    }
                }
                break;
            }
            case BOOKS: {
                String bibleId = attributes.getValue("id");
                // Each books element creates a new volume in the library and makes its default
                // options current.
                currentVolume = library.addVolume(bibleId);
                // Set the collection language, if specified
                String language = attributes.getValue("lang");
                if (PathUtils.isNotEmpty(language)) {
                    currentVolume.setLanguage(language);
                }
                // Configure the default display properties
                currentTextStyle = currentVolume.getDefaultOptions();
                break;
            }
            case BOOK_COLLECTION_NAME:
            case BOOK_COLLECTION_ABBREV: {
                // Sets the key that the matching end tag uses for the title or abbreviation; if
                // the attribute is absent, lang becomes null and the default key is used.
                lang = attributes.getValue("lang");
                break;
            }
            case BOOK: {
                // A book element without an id leaves currentBook unchanged, so its children are
                // attributed to whatever book pointer was already set.
                String id = attributes.getValue("id");
                if (id != null) {
                    currentBook = currentVolume.addBook(id);
                    value = attributes.getValue("type");
                    if (value != null) {
                        BookType bookType = BookType.fromName(value);
                        currentBook.setBookType(bookType);
                    } else {
                        currentBook.setBookType(BookType.DEFAULT);
                    }
                    value = attributes.getValue("bloom");
                    if (value != null) {
                        // A bloom value that toBoolean cannot read counts as false; any true value
                        // also enables the library-wide bloom adjustments in endDocument.
                        boolean trimMode = PathUtils.toBoolean(value, false);
                        currentBook.setTrimMode(trimMode);
                        if (trimMode) {
                            bloomEnabled = true;
                        }
                    }
                    // Property used to store book collection group
                    value = attributes.getValue("group");
                    if (value != null) {
                        currentBook.setGroup(value);
                    }
                    // Property used to store book collection subgroup
                    value = attributes.getValue("subgroup");
                    if (value != null) {
                        currentBook.setSubgroup(value);
                    }
                    value = attributes.getValue("format");
                    if (value != null) {
                        BookFormat contentFormat;
                        // Only "html" in any letter case selects HTML; every other value, such as
                        // "usfm", selects SFM, and with no format attribute the book's format is
                        // left unchanged.
                        if (value.equalsIgnoreCase("html")) {
                            contentFormat = BookFormat.HTML;
                        } else {
                            contentFormat = BookFormat.SFM;
                        }
                        currentBook.setBookFormat(contentFormat);
                    }
                }
                break;
            }
            case FILE: {
                value = attributes.getValue("name");
                if (PathUtils.isNotEmpty(value)) {
                    if (currentBook != null) {
                        // Get the existing source object or create it
                        BookFile bookFile
                                = currentBook.getFrames().findOrCreate(value);
                        // Add the obfuscation value if it exists
                        String obf = attributes.getValue("obf");
                        if (PathUtils.isNotEmpty(obf)) {
                            bookFile.setObfuscation(obf);
                        }
                        // Add the index if it exists
                        String index = attributes.getValue("index");
                        if (PathUtils.isNotEmpty(index)) {
                            bookFile.setIndex(index);
                        }
                    }
                }
                break;
            }
            case EPUB: {
                if (currentBook != null) {
                    epubContent = currentBook.getEpubContent();
                } else if (currentVolume != null) {
                    epubContent = currentVolume.getEpubContent();
                }
                break;
            }
            case LAYOUT: {
                String mode = attributes.getValue("mode");
                if (mode != null) {
                    ViewMode viewMode = ViewMode.fromLabel(mode);
                    // An unrecognised mode can yield no layout; currentLayout is then null and the
                    // layout's collection elements are skipped.
                    currentLayout = library.getSettings().getLayouts().getLayout(viewMode);
                    if (currentLayout != null) {
                        value = attributes.getValue("enabled");
                        if (value != null) {
                            currentLayout.setEnabled(Boolean.parseBoolean(value));
                        }
                    }
                }
                break;
            }
            case LAYOUTS: {
                value = attributes.getValue("default");
                if (value != null) {
                    ViewMode viewMode = ViewMode.fromLabel(value);
                    library.getSettings().getLayouts().setDefaultLayout(viewMode);
                }
                break;
            }
            case LAYOUT_COLLECTION: {
                // Collections outside a resolved layout are ignored.
                if (currentLayout == null) {
                    break;
                }
                value = attributes.getValue("id");
                String typeAttribute = attributes.getValue("type");
                if (value != null) {
                    // Get the collection type
                    LayoutType layoutType = LayoutType.MAIN;
                    if (typeAttribute != null) {
                        layoutType = LayoutType.fromName(typeAttribute);
                    }
                    // Add the collection by ID, if a volume with this ID exists
                    if (library.hasVolume(value)) {
                        currentLayout.getCollections().add(layoutType, value).setId(value);
                    }
                } else {
                    // Add the collection by name, and store
                    // so the ID can be added after loading
                    // all volumes
                    value = attributes.getValue("name");
                    if (value != null) {
                        // Get the collection type
                        LayoutType layoutType = LayoutType.MAIN;
                        if (typeAttribute != null) {
                            layoutType = LayoutType.fromName(typeAttribute);
                        }
                        CollectionLayout collectionLayout =
                        currentLayout.getCollections().add(layoutType, value);
                        collectionLayouts.add(collectionLayout);
                    }
                }
                break;
            }
            default:
                // Do nothing
                break;
        }
    }

    @Override
    public void endDocument() {
        // The steps below run in order: media cleanup, library onLoaded, bloom flags, font
        // propagation, marker registration, name resolution, and finally setting moves.
        super.endDocument();
        // Remove the placeholder media entry if no chapter audio was provided
        if (!audioChapterSet) {
            ArrayList<MediaEntry> mediaEntries = library.getSettings().getMediaList();
            if (mediaEntries.size() == 1) {
                if (mediaEntries.get(0).getType() == MediaType.NONE) {
                    mediaEntries.clear();
                }
            }
        }
        // Setup special attributes
        library.onLoaded();
        if (!library.isPrivate()) {
            if (bloomEnabled) {
                Settings settings = library.getSettings().getFeatures();
                settings.setBoolean("book-swipe-between-books", false);
                // Search and app-bar chapter numbers are turned off only when bloom is enabled and
                // the library holds a single book.
                if (library.hasSingleBook()) {
                    settings.setBoolean("search", false);
                    settings.setBoolean("show-chapter-number-on-app-bar", false);
                }
            }
            // Set the default font family to any specified UI elements
            applyFontFamilies();
        }
        // Register the used style classes as markers
        registerStyles();
        // Process any layout collections, now that all data has been added
        if (!collectionLayouts.isEmpty()) {
            // Each name-based collection gets the name of the Bible found for it; names with no
            // match keep no id.
            for (CollectionLayout layoutEntry : collectionLayouts) {
                String name = layoutEntry.getName();
                // Get the volume matching this name
                Bible collection = library.findBible(name);
                if (collection != null) {
                    // Add the collection ID to the entry
                    layoutEntry.setId(collection.getName());
                }
            }
        }
        // Runs last, after onLoaded and font propagation, on the settings as they stand at the end
        // of the parse.
        applyBookSettings();
    }

    @Override
    protected void onFilename(String filename) {
        // Where the filename goes depends on the enclosing element: book or book-details sets the
        // book's file, audio builds a clip, and any other parent is ignored apart from the reset
        // below.
        super.onFilename(filename);
        String parentElement = getParentElement();
        if (parentElement.equals("book") || parentElement.equals("book-details")) {
            if (currentBook != null) {
                currentBook.setFilename(filename);
            }
        } else {
            if (parentElement.equals("audio")) {
                // Check for the file reference
                if (PathUtils.isEmpty(audioSrc)) {
                    // Set the source to the default source for the current bible
                    audioSrc = library.getSettings().getMediaList().getDefaultSource();
                }
                if (currentAudioChapter != null) {
                    AudioClip audioItem;
                    // An audio id adds a separate item to the chapter and forces file-per-phrase
                    // splitting on the book. Without an id, the chapter's main item is
                    // overwritten.
                    if (PathUtils.isNotEmpty(audioId)) {
                        // Add an additional audio object with this ID
                        audioItem = currentAudioChapter.addItem();
                        audioItem.setId(audioId);
                        // Ensure the book split mode is set for mixed files
                        if (currentBook != null) {
                            if (currentBook.getSplitMode() != SplitMode.FILE_PER_PHRASE) {
                                currentBook.setSplitMode(SplitMode.FILE_PER_PHRASE);
                            }
                        }
                    } else {
                        // Get the default audio object for the phrase (Bible chapter)
                        audioItem = currentAudioChapter.getMainItem();
                    }
                    // Add the audio details
                    audioItem.setDuration(audioLength);
                    audioItem.setSize(audioSize);
                    audioItem.setVolume(audioVolume);
                    audioItem.setSource(audioSrc);
                    audioItem.setFilename(filename);
                    // Set obfuscation property
                    if (PathUtils.isNotEmpty(audioObf)) {
                        // Set the source of obfuscated content to the audio obfuscation property
                        audioItem.addFile(audioObf, true);
                    }
                } else if (defaultAudio != null) {
                    defaultAudio.setId(audioId);
                    defaultAudio.setSource(audioSrc);
                    defaultAudio.setDuration(audioLength);
                    defaultAudio.addFile(filename, false);
                    if (PathUtils.isNotEmpty(audioObf)) {
                        defaultAudio.addFile(audioObf, true);
                    }
                }
            }
        }
        // Reset the audio source
        audioSrc = null;
    }

    @Override
    protected TableList getTableList(String source) {
        // Only the source name "sync" is redirected to the settings' sync list; any other source
        // keeps the base handler's list.
        TableList list = super.getTableList(source);
        if (PathUtils.isNotEmpty(source)) {
            // Check for a matching list name
            if (source.equals("sync")) {
                // Use the sync list instead
                list = library.getSettings().getSyncList();
            }
        }
        return list;
    }

    @Override
    protected StyleRegistry getStyleRegistry(String source) {
        // Only "main" and "books" map to registries; any other source returns null.
        if (source.equals("main")) {
            return library.getSettings().getMainStyles();
        }
        if (source.equals("books")) {
            return library.getSettings().getBookStyles();
        }
        return null;
    }

    @Override
    protected AudioSource getAudioSource() {
        // The open book's audio source is preferred over the volume's; with neither open, this
        // returns null.
        if (currentBook != null) {
            return currentBook.getAudioSource();
        } else if (currentVolume != null) {
            return currentVolume.getAudioSource();
        }
        return null;
    }

    @Override
    protected TableList getIllustrationList(String markerName) {
        // Illustrations go to the open book; without one, the base handler's list is used.
        if (currentBook != null) {
            return currentBook.getIllustrations();
        }
        return super.getIllustrationList(markerName);
    }

    @Override
    protected FontStyleInfo createStyleInfo(String name, StyleSheet styleSheet) {
        FontStyleInfo fontStyleInfo;
        TextOptions textOptions;
        // The style sheet passed in is replaced by the open book's or volume's, and those options
        // are then marked non-default. With neither open, the given sheet is used and no flag
        // changes.
        if (currentBook != null) {
            fontStyleInfo = super.createStyleInfo(name, currentBook.getTextOptions().getStyleSheet());
            textOptions = currentBook.getTextOptions();
        } else if (currentVolume != null) {
            fontStyleInfo = super.createStyleInfo(name, currentVolume.getDefaultOptions().getStyleSheet());
            textOptions = currentVolume.getDefaultOptions();
        } else {
            return super.createStyleInfo(name, styleSheet);
        }
        textOptions.setDefault(false);
        return fontStyleInfo;
    }

    @Override
    protected void registerResourceKeys() {
        // Adds resource keys for texts that are not referenced directly; the three button keys are
        // added only when the settings have action buttons.
        super.registerResourceKeys();
        // Update the resource keys for indirect items
        AppSettings settings = library.getSettings();
        LocaleList localeResources = settings.getLocaleList();
        localeResources.addKey("Notification_Daily_Reminder_Text");
        localeResources.addKey("Settings_Glossary_Links");
        if (settings.hasActionButtons()) {
            localeResources.addKey("Button_Read");
            localeResources.addKey("Button_Listen");
            localeResources.addKey("Button_Create_Image");
        }
    }

    @Override
    protected void onSetting(String setting, String value) {
        super.onSetting(setting, value);
        String group = getSettingsGroup();
        // Routes each setting by group. "main" goes to app settings, "bc" to the volume, "epub" to
        // epub settings and "layout" to the current layout. For example, a "bc" setting with no
        // open volume fails the later checks and lands in the open book's metadata, or is dropped
        // if no book is open.
        if (group.equals("main")) {
            if (setting.equals("input-buttons")) {
                library.getSettings().setInputButtons(value);
            } else {
                library.getSettings().setValue(setting, value);
            }
        } else {
            Settings settings;
            if (group.equals("bc") && currentVolume != null) {
                settings = currentVolume.getFeatures();
            } else if (group.equals("epub")) {
                settings = library.getSettings().getEpubSettings();
            } else if (group.equals("layout") && currentLayout != null) {
                settings = currentLayout.getProperties();
            } else if (currentBook != null){
                settings = currentBook.getMetadata();
            } else {
                return;
            }
            settings.setString(setting, value);
        }
    }

    @Override
    protected void readAudioAttributes(Attributes attributes) {
        super.readAudioAttributes(attributes);
        // Non-integer or missing len and size become 0 and volume becomes 100; for example,
        // volume="80" gives 80 and volume="loud" gives 100. id, src and obf are stored as given,
        // including null.
        audioId = attributes.getValue("id");
        audioSrc = attributes.getValue("src");
        String value = attributes.getValue("len");
        audioLength = (PathUtils.isInteger(value)) ? PathUtils.toInt(value) : 0;
        value = attributes.getValue("size");
        audioSize = (PathUtils.isInteger(value)) ? PathUtils.toLong(value) : 0L;
        value = attributes.getValue("volume");
        audioVolume = (PathUtils.isInteger(value)) ? PathUtils.toInt(value) : 100;
        audioObf = attributes.getValue("obf");
    }

    // </editor-fold>

}
