/*
 * Checks how FontFaceList chooses a face for a family, weight and style, and how FontFace builds
 * its base name and its feature settings string.
 */
package e.a.a.b.a.d.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class FontFaceListTest {

    /**
     * Adds a face for the family to the list and sets its weight and style properties.
     */
    private static FontFace addFace(FontFaceList fonts, String family, String weight, String style) {
        FontFace face = fonts.addFace(family);
        face.setProperty("font-weight", weight);
        face.setProperty("font-style", style);
        return face;
    }

    @Test
    public void findFaceFallsBackToFamilyThenWeightThenTheFirstFace() {
        FontFaceList fonts = new FontFaceList();
        FontFace charis = addFace(fonts, "Charis", "normal", "normal");
        FontFace charisBoldItalic = addFace(fonts, "Charis", "bold", "italic");
        FontFace andikaBold = addFace(fonts, "Andika", "bold", "normal");

        // The family is matched without regard to case.
        assertSame(charisBoldItalic, fonts.findFace("charis", "bold", "italic"));
        // No style given matches a normal face
        assertSame(andikaBold, fonts.findFace("Andika", "bold", null));
        // A weight the family lacks gives the family's normal face, which was added first.
        assertSame(charis, fonts.findFace("Charis", "light", "normal"));
        // An unknown family falls back to a face of the asked weight in another family.
        assertSame(charisBoldItalic, fonts.findFace("Gentium", "bold", "normal"));
        // With neither family nor weight matching, the list's first face is chosen.
        assertSame(charis, fonts.findFace("Gentium", "light", "normal"));
    }

    @Test
    public void baseNameAndFeatureSettings() {
        FontFace face = new FontFace("Charis");
        face.setFullName("Charis SIL Bold Italic (Compact)");
        // The base name drops the style words and the bracketed part of the full name.
        assertEquals("Charis SIL", face.getBaseName());

        face.setProperty("font-features", "liga=1 smcp=0 cv01=12");
        // Each tag=value pair becomes a quoted tag and its number, and pairs are joined by a comma
        // and a space.
        assertEquals("\"liga\" 1, \"smcp\" 0, \"cv01\" 12", face.getFeatureSettings());
        face.setProperty("font-features", "ss1=1");
        // Tags are padded to four characters
        assertEquals("\"ss1 \" 1", face.getFeatureSettings());
    }
}
