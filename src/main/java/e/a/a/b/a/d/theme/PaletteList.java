/*
 * Keeps palettes in insertion order, creates them by name and finds them by exact, case-sensitive
 * name.
 */
package e.a.a.b.a.d.theme;

import java.util.ArrayList;

public class PaletteList extends ArrayList<Palette> {

    public Palette addPalette(String name) {
        Palette palette = new Palette(name);
        add(palette);
        return palette;
    }

    /**
     * Returns the first palette whose name is equal, or null; a null argument also gives null.
     */
    public Palette findByName(String name) {
        Palette result = null;
        for (Palette p : this) {
            if (p.getName().equals(name)) {
                result = p;
                break;
            }
        }
        return result;
    }
}
