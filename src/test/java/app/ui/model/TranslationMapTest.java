/*
 * Tests lookup in a per-language text map and in a list of locales that hold translations of
 * original strings.
 */
package app.ui.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class TranslationMapTest {

    @Test
    public void valueFallsBackToDefaultThenFirstNonEmpty() {
        TranslationMap titles = new TranslationMap();
        // With no entry for de and no default, the first non-empty value is used and the empty
        // French value is skipped.
        titles.addEntry("fr", "");
        titles.addEntry("es", "Evangelio");
        assertEquals("Evangelio", titles.getValueOrDefault("de"));

        titles.setEntry(TranslationMap.DEFAULT_KEY, "Gospel");
        assertEquals("Gospel", titles.getValueOrDefault("de"));
        assertEquals("Evangelio", titles.getValueOrDefault("es"));
    }

    @Test
    public void localesLookUpTranslationsOfAnOriginalText() {
        LocaleList locales = new LocaleList();
        locales.addLocale("fr").translate("Search", "Rechercher");
        locales.addLocale("de").translate("Search", "Suchen");
        // Locale codes match regardless of case, so FR finds the existing fr locale and the list
        // still holds two.
        locales.getOrAddLocale("FR").translate("Share", "Partager");

        assertEquals(2, locales.size());
        assertEquals("Suchen", locales.lookupValue("Search", "de"));
        // Without a language, lookupText returns the French translations here.
        assertEquals("Rechercher", locales.lookupText("Search"));
        assertEquals("Partager", locales.lookupText("Share"));
        assertNull(locales.lookupValue("Share", "de"));
        assertNull(locales.findTranslations("Close"));
        assertSame(locales.get(1), locales.findLocale("DE"));
    }
}
