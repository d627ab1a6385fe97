/*
 * Tests that app settings start with their defaults, that applying defaults again keeps values
 * already set, and that the app's font styles are added once and reset when styles are applied
 * again.
 */
package app.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.core.lib.text.common.model.styles.FontStyleInfo;
import app.ui.model.Settings;
import app.ui.model.StyleSheet;
import ext.app.base.shared.common.media.styles.StyleList;

import org.junit.Test;

public class SettingsDefaultsTest {

    @Test
    public void defaultsFillOnlyWhatIsNotSet() {
        AppSettings settings = new AppSettings();
        assertEquals(10, settings.getMinFontSize());
        assertEquals(60, settings.getMaxFontSize());
        assertEquals("07:30", settings.getFeatures().getString("daily-reminder-time"));
        assertEquals("true", settings.getEpubSettings().getString("epub-toc-book-names"));

        settings.setValue("text-size-max", "40");
        // Applying defaults again keeps the maximum of 40 instead of restoring 60.
        SettingsDefaults.setAppDefaults(settings);
        assertEquals(40, settings.getMaxFontSize());

        Settings references = new Settings();
        references.setString("ref-chapter-verse-separator", ".");
        // Reference defaults keep the separator already set and fill in the values that are
        // missing.
        SettingsDefaults.setReferenceDefaults(references);
        assertEquals(".", references.getString("ref-chapter-verse-separator"));
        assertEquals("false", references.getString("bc-allow-share-audio"));
    }

    @Test
    public void appStylesAreAddedOnceAndUpdated() {
        AppSettings settings = new AppSettings();
        StyleList styles = settings.getFontStyles();
        // A new settings object already holds 23 font styles.
        assertEquals(23, styles.size());
        FontStyleInfo body = styles.findStyle("body.settings");
        assertEquals("Settings Body", body.getName());
        assertEquals("BackgroundColor", body.getPropertyValue("background-color"));

        body.setProperty("font-size", "20px");
        // Applying styles again adds none, but sets the body style's font size back from 20px to
        // 16px.
        StyleSheet.applyStyles(settings);
        assertEquals(23, styles.size());
        assertEquals("16px", styles.findStyle("body.settings").getPropertyValue("font-size"));
        // The section headers are names, not styles
        assertNull(styles.findStyleByName("Message Box"));
    }
}
