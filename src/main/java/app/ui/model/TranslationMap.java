/*
 * Acts as a small ordered map from keys to strings, kept in a list and searched linearly with
 * exact key equality. addEntry appends even when the key already exists, while setEntry updates
 * the first entry with that key; lookups only ever see the first of several duplicates.
 */
package app.ui.model;

import app.ui.util.PathUtils;
import java.util.ArrayList;

public class TranslationMap extends ArrayList<TranslationEntry> {

    public static String DEFAULT_KEY = "default";

    public TranslationEntry addEntry(String key, String value) {
        TranslationEntry entry = new TranslationEntry(key, value);
        add(entry);
        return entry;
    }

    public TranslationEntry setEntry(String key, String value) {
        TranslationEntry entry = findEntry(key);
        if (entry == null) {
            entry = addEntry(key, value);
        }
        else {
            entry.setValue(value);
        }
        return entry;
    }

    /**
     * Gives the first entry's value even when it is empty, and "" for an empty map.
     */
    public String getFirstValue() {
        return (size() > 0) ? get(0).getValue() : "";
    }

    public String firstNonEmptyValue() {
        for (TranslationEntry entry : this) {
            if (PathUtils.hasText(entry.getValue())) {
                return entry.getValue();
            }
        }
        return "";
    }

    public String getValue(String code) {
        TranslationEntry entry = findEntry(code);
        return (entry != null) ? entry.getValue() : null;
    }

    /**
     * Falls back from the code to the default key, then to the first non-empty value, then to "".
     * With [de: "", default: "Hi"], "fr" gives "Hi" but "de" gives "", because a found entry is
     * used even when its value is empty.
     */
    public String getValueOrDefault(String code) {
        TranslationEntry entry = findEntry(code);
        if (entry == null) {
            entry = findEntry(DEFAULT_KEY);
            if (entry == null) {
                return firstNonEmptyValue();
            }
        }
        return entry.getValue();

    }

    public TranslationEntry findEntry(String code) {
        for (TranslationEntry entry : this) {
            // A null code matches no entry.
            if (entry.getKey().equals(code)) {
                return entry;
            }
        }
        return null;
    }

    public boolean hasNonEmptyValue() {
        for (TranslationEntry entry : this) {
            if (PathUtils.hasText(entry.getValue())) {
                return true;
            }
        }
        return false;
    }

    public boolean hasEntry(String key) {
        return findEntry(key) != null;
    }

    @Override
    public boolean equals(Object obj) {
        // Order is ignored: two maps are equal when they have the same size and every key here
        // finds an equal value in obj, so [a:1, b:2] equals [b:2, a:1].
        if (obj instanceof TranslationMap) {
            TranslationMap strings = (TranslationMap) obj;
            boolean result = strings.size() == size();
            if (result) {
                for (TranslationEntry entry : this) {
                    TranslationEntry translation = strings.findEntry(entry.getKey());
                    if (translation == null || !entry.getValue().equals(translation.getValue())) {
                        result = false;
                    }
                }
            }
            return result;
        }
        return false;
    }

    // Equal maps hash alike, whatever the order of their entries
    @Override
    public int hashCode() {
        int hash = 0;
        for (TranslationEntry entry : this) {
            // String.valueOf turns a null value into "null", so a null value hashes without
            // throwing.
            hash += entry.getKey().hashCode() ^ String.valueOf(entry.getValue()).hashCode();
        }
        return hash;
    }

}
