package app.book;

import app.ui.util.PathUtils;

import java.util.ArrayList;
import java.util.List;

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
            if (key.getReference().equals(reference) && key.getPhrase().equals(phrase)) {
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
        sort((a, b) -> Integer.compare(a.getStartTime(), b.getStartTime()));
    }

    public VerseKey getFirst() {
        return getOrNull(0);
    }

    public VerseKey getLast() {
        return getOrNull(size() - 1);
    }

    // The timing playing at the time (ms): the last to start by then, unless it has ended
    public VerseKey findAt(int time) {
        VerseKey found = null;
        for (VerseKey key : this) {
            if (key.getStartTime() <= time) {
                found = key;
            }
        }
        return (found != null && found.hasEndTime() && found.getEndTime() <= time) ? null : found;
    }

    // The first timing of the verse
    public VerseKey findByVerse(String verse) {
        if (PathUtils.isNotEmpty(verse)) {
            for (VerseKey key : this) {
                if (key.matches(verse)) {
                    return key;
                }
            }
        }
        return null;
    }

    // The timing with the id ("s1", "3", "3=a")
    public VerseKey findById(String id) {
        if (PathUtils.isNotEmpty(id)) {
            for (VerseKey key : this) {
                if (key.getKey().equals(id)) {
                    return key;
                }
            }
        }
        return null;
    }

    // Whether the timings have their text
    public boolean hasPhrases() {
        for (VerseKey key : this) {
            if (PathUtils.isNotEmpty(key.getText())) {
                return true;
            }
        }
        return false;
    }

    // The ids of the section headings, which separate the text into sections
    public List<String> getSeparators() {
        List<String> ids = new ArrayList<>();
        for (VerseKey key : this) {
            if (key.getLevel() == TextLevel.HEADING_LEVEL) {
                ids.add(key.getKey());
            }
        }
        return ids;
    }
}
