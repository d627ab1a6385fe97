package e.a.a.b.a.d.theme;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StyleRegistryTest {

    @Test
    public void colourLooksUpStyleByNameAndTheme() {
        StyleRegistry styles = new StyleRegistry("");
        Style primary = styles.addStyle("PrimaryColor");
        primary.put("Normal", "#3f51b5");
        primary.put("Sepia", "");
        primary.put("Dark", "#181818");

        // A value held by the theme itself comes back as stored.
        assertEquals("#181818", styles.getColor("PrimaryColor", "Dark"));
        // Any case finds the style; an empty theme value falls back to the theme before it
        assertEquals("#3F51B5", styles.getColor("primarycolor", "Sepia"));
        // A theme that the style lacks has no value
        assertEquals("", styles.getColor("PrimaryColor", "Contrast"));
        // An unknown style gives the empty string, not null.
        assertEquals("", styles.getColor("NoSuchColor", "Normal"));
    }
}
