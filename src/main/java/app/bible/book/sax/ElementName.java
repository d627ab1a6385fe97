package app.bible.book.sax;

import java.util.Locale;

/**
 * The elements of an app definition that BookXmlHandler reads. Each constant is its tag
 * in upper case with '-' as '_'.
 */
public enum ElementName {
    /**
     * Declaration order fixes each ordinal, as the numbered comments mark. A constant inserted
     * here shifts every later one.
     */
    UNKNOWN,                        // 0: any other tag
    A,
    B,
    I,
    U,
    CREATOR,                        // 5
    AUDIO,
    VERSE_MAPPING,
    BOOK_LANGUAGE,
    PORTIONS,
    BACKGROUND_FILENAME,            // 10
    BOOK,
    BOOKS,
    BOOK_COLLECTION_NAME,
    BOOK_COLLECTION_ABBREV,
    IMAGE_MOTION,                   // 15
    NAME,
    TEXT_SIZE,
    BOOK_COLLECTION_DESCRIPTION,
    TEXT_DIRECTION,
    TEXT_FONT,                      // 20
    EPUB,
    EXTRA_INFO,
    NUMERAL_SYSTEM,
    LANGUAGE_CODE,
    FOOTER,                         // 25
    GROUP,
    PAGE,
    KEYBOARD_ID,
    COUNT,
    AUDIO_CHAPTERS,                 // 30
    LAYOUT,
    AUDIO_STORY_BOOK,
    CHAPTER_NUMBERS,
    MARKER,
    LANG,                           // 35
    BOOKSHELF,
    FILE,
    LAYOUTS,
    SUBTITLE,
    ABBREV,                         // 40
    IGNORE,
    LAYOUT_COLLECTION,
    SUB_GROUP,
    STYLES_INFO,
    BOOK_DETAILS,                   // 45
    ADDITIONAL_NAMES,
    LOCATION;

    // Never null: unknown tags give UNKNOWN
    public static ElementName fromName(String name) {
        try {
            // Locale.ROOT keeps case mapping the same in every device language, so
            // "book-collection-name" always maps to BOOK_COLLECTION_NAME. The name must not be
            // null.
            return valueOf(name.toUpperCase(Locale.ROOT).replace('-', '_'));
        } catch (IllegalArgumentException e) {
            return UNKNOWN;
        }
    }
}
