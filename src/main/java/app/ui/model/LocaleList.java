/*
 * Keeps the app's languages as a list of locale entries plus a default language code, which is
 * "en" until changed. Every lookup walks the list in order. findTranslations gathers, for one
 * original string, a map from locale code to translation, which lookupText and lookupValue then
 * read. getOrAddLocale and addKey create entries on demand.
 */
package app.ui.model;

import java.util.ArrayList;
import java.util.Locale;

public class LocaleList extends ArrayList<LocaleEntry> {

    private String defaultLocale;

    public LocaleList() {
        defaultLocale = "en";
        new LocaleEntry("");
    }

    public LocaleEntry addLocale(String code) {
        LocaleEntry result = new LocaleEntry(code);
        add(result);
        return result;
    }

    /**
     * Returns the translation from the first locale in list order that has the string, or null
     * when no locale has it.
     */
    public String lookupText(String original) {
        TranslationMap map = findTranslations(original);
        return map != null ? map.getFirstValue() : null;
    }

    public String getDefaultLocale() {
        return defaultLocale;
    }

    /**
     * Codes compare ignoring case, so "EN" finds "en"; the first match wins, and a null code finds
     * nothing.
     */
    public LocaleEntry findLocale(String code) {
        for (LocaleEntry locale : this) {
            if (locale.getCode().equalsIgnoreCase(code)) {
                return locale;
            }
        }
        return null;
    }

    public LocaleEntry getOrAddLocale(String code) {
        LocaleEntry locale = findLocale(code);
        return (locale == null) ? addLocale(code) : locale;
    }

    /**
     * Unlike findLocale, this matches the code exactly, because TranslationMap keys compare with
     * equals: "EN" misses an entry stored as "en".
     */
    public String lookupValue(String original, String code) {
        TranslationMap map = findTranslations(original);
        return map != null ? map.getValue(code) : null;
    }

    /**
     * Example: en maps "Save" to "Save" and de maps it to "Speichern", giving [en: Save, de:
     * Speichern].
     */
    public TranslationMap findTranslations(String original) {
        TranslationMap result = new TranslationMap();
        for (LocaleEntry entry : this) {
            String translation = entry.getStrings().getValue(original);
            if (translation != null) {
                result.addEntry(entry.getCode(), translation);
            }
        }
        return result.isEmpty() ? null : result;
    }

    /**
     * A key that addKey stored with an empty placeholder already counts as translated here.
     */
    public boolean hasTranslation(String original) {
        for (LocaleEntry locale : this) {
            TranslationMap strings = locale.getStrings();
            if (strings.hasEntry(original)) {
                return true;
            }
        }
        return false;
    }

    public void removeLocale(String code) {
        LocaleEntry entry = findLocale(code);
        if (entry != null) {
            remove(entry);
        }
    }

    public void setDefaultLocale(String languageCode) {
        defaultLocale = languageCode;
    }

    // Make sure the default locale has an entry for the interface string with this key
    public void addKey(String key) {
        LocaleEntry locale = getOrAddLocale(defaultLocale);
        if (!locale.getStrings().hasEntry(key)) {
            locale.translate(key, "");
        }
    }

    // The device's language when the app has strings for it, else the app's default language
    public String getCurrentCode() {
        String code = Locale.getDefault().getLanguage();
        return findLocale(code) != null ? code : defaultLocale;
    }
}
