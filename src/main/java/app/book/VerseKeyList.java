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

    // The label of a phrase within a verse: 0 gives "a", 1 "b", 26 "aa"
    public static String getLabel(int index) {
        String label = "";
        do {
            label = (char) ('a' + index % 26) + label;
            index = index / 26 - 1;
        } while (index >= 0);
        return label;
    }

    // The timings of one phrase of a verse, a partial phrase's parts included
    public VerseKeyList getPhrases(String reference, String phrase) {
        VerseKeyList list = new VerseKeyList();
        for (VerseKey key : this) {
            if (key.getReference().equals(reference) && key.getBook().equals(phrase)) {
                list.add(key);
            }
        }
        return list;
    }

    public VerseKey getOrNull(int index) {
        return (index >= 0 && index < size()) ? get(index) : null;
    }

    // In playing order
    public void sort() {
        sort((a, b) -> Integer.compare(a.getStartVerse(), b.getStartVerse()));
    }
}
