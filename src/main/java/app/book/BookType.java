/*
 * The kinds of book, each with the name it is written as. fromName looks names up in a map that is
 * filled once from every constant.
 */
package app.book;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum BookType {
    UNDEFINED("undefined"),
    DEFAULT("default"),
    GLOSSARY("glossary"),
    BLOOM_PLAYER("bloom-player"),
    AUDIO_ONLY("audio-only"),
    SONG_BOOK("song-book"),
    PICTURE_STORY("picture-story");

    private static final Map<String, BookType> byName = new HashMap<>();

    static {
        for (BookType type : EnumSet.allOf(BookType.class))
            byName.put(type.getName(), type);
    }

    private String name;

    BookType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    // Unknown names give DEFAULT
    public static BookType fromName(String name) {
        // A null or unknown name gives DEFAULT, never null. UNDEFINED is returned only for the
        // exact name "undefined".
        BookType type = (name != null) ? byName.get(name) : null;
        return (type != null) ? type : DEFAULT;
    }
}
