/*
 * Checks how the theme colours held in a settings object's style registry change when a colour
 * palette is chosen. The registry is fetched once and asserted on again after
 * ThemeColors.applyTheme, so applying a palette changes the colours seen through that same
 * registry. Other tests cover a palette named in an app definition, a style rule whose value is a
 * colour name, and palette lookups by palette, theme and number.
 */
package app.ui.settings;

import static org.junit.Assert.assertEquals;

import app.AppDefinitions;
import e.a.a.b.a.d.theme.StyleRegistry;

import org.junit.Test;

public class ThemeColorsTest {

    @Test
    public void themesGetOneColourEachAndThePaletteOverridesTheNormalTheme() {
        AppSettings settings = new AppSettings();
        StyleRegistry colors = settings.getStyleRegistry();
        assertEquals(3, settings.getThemeOptions().size());
        assertEquals("Normal", settings.getCurrentTheme());
        assertEquals("#E9D8BA", colors.getColor("BackgroundColor", "Sepia"));
        assertEquals("#3F51B5", colors.getColor("PrimaryColor", "Normal"));

        // The palette is chosen through a settings value, and the assertions below follow the call
        // to applyTheme with those settings.
        settings.setValue("color-palette", "Teal");
        ThemeColors.applyTheme(settings);
        // Applying a palette leaves the theme list at three entries and does not add a theme of
        // its own.
        assertEquals(3, settings.getThemeOptions().size());
        assertEquals("#009688", colors.getColor("PrimaryColor", "Normal"));
        assertEquals("#00796B", colors.getColor("PrimaryDarkColor", "Normal"));
        assertEquals("#FF5722", colors.getColor("AccentColor", "Normal"));
        assertEquals("#004D40", colors.getColor("TitlesColor", "Normal"));
        // Dark's primary colour is unchanged, while Normal's has taken the palette's #009688.
        assertEquals("#181818", colors.getColor("PrimaryColor", "Dark"));
    }

    @Test
    public void thePaletteOfTheAppDefinitionGivesTheColoursThatItsOwnColoursLeave() {
        StyleRegistry colors = AppDefinitions.load("<features><feature name=\"color-palette\" value=\"Teal\"/></features>")
                .getSettings().getStyleRegistry();
        // The palette supplies AccentColor, which the definition leaves open, but PrimaryColor
        // stays the definition's own rather than the palette's #009688.
        assertEquals("#FF5722", colors.getColor("AccentColor", "Normal"));
        // The shipped app definition's own PrimaryColor
        assertEquals("#3F51B5", colors.getColor("PrimaryColor", "Normal"));
    }

    @Test
    public void styleRulesNameColoursThatTheThemeGives() {
        AppSettings settings = new AppSettings();
        // The rule's value is a colour name, not a hex value, and the theme resolves it when the
        // property is read.
        settings.getStyleSheet().addRule("ui.bar.action").setProperty("background-color", "ActionBarColor");
        // ActionBarColor names PrimaryColor
        assertEquals("#3F51B5", settings.getStyleProperty("ui.bar.action", "background-color", "Normal"));
        settings.setCurrentTheme("Dark");
        // getThemeValue uses the current theme, so after the switch the same rule gives Dark's
        // colour.
        assertEquals("#181818", settings.getThemeValue("ui.bar.action", "background-color"));
    }

    @Test
    public void paletteColoursFollowTheThemeAndNumber() {
        // The result depends on theme and number as well as palette: Teal gives #B2DFDB at 14
        // under Normal, but #D7CCC8 at 4 under Sepia.
        assertEquals("#B2DFDB", ThemeColors.getPaletteColor("Teal", "Normal", 14));
        assertEquals("#D7CCC8", ThemeColors.getPaletteColor("Teal", "Sepia", 4));
        assertEquals("#F5F5F5", ThemeColors.getPaletteColor("White", "Normal", 4));
        // Under Dark this palette and number give the same #181818 as Dark's PrimaryColor.
        assertEquals("#181818", ThemeColors.getPaletteColor("Teal", "Dark", 3));
        // A palette name used nowhere else in these tests still gives a colour, written in
        // lower-case hex unlike the others.
        assertEquals("#dddded", ThemeColors.getPaletteColor("Plaid", "Normal", 4));
    }
}
