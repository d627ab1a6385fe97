package app.book;

import java.util.ArrayList;

/**
 * The audio timings of a chapter, in playing order.
 */
public class VerseKeyList extends ArrayList<VerseKey> {

    // The first timing of the given chapter (or page), when one file holds several
    public VerseKey findByChapter(int chapter) {
        for (VerseKey key : this) {
            if (key.getChapterNumber() == chapter) {
                return key;
            }
        }
        return null;
    }
}
