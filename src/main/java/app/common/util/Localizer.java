package app.common.util;

import app.ui.model.LocaleEntry;
import app.ui.model.LocaleList;
import app.ui.util.PathUtils;

import java.util.Locale;

/**
 * Localizer.java
 *
 * Looks up the app's interface strings in the current language.
 *
 */
public class Localizer {

    public static final Localizer INSTANCE = new Localizer();

    private LocaleList locales = new LocaleList();

    public void setLocaleList(LocaleList locales) {
        this.locales = locales;
    }

    public boolean hasTranslation(String key, String language) {
        return PathUtils.hasText(getTranslation(key, language));
    }

    public String getTranslation(String key, String language) {
        LocaleEntry locale = locales.findLocale(language);
        return locale != null ? locale.getStrings().getValue(key) : null;
    }

    // The string in the device's language, else in the app's default language, else the key itself
    public String getString(String key) {
        String language = Locale.getDefault().getLanguage();
        if (hasTranslation(key, language)) {
            return getTranslation(key, language);
        }
        if (hasTranslation(key, locales.getDefaultLocale())) {
            return getTranslation(key, locales.getDefaultLocale());
        }
        return key;
    }
}
