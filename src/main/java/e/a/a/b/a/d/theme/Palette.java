/*
 * A named colour palette holding a colour group, primary and title shades, and an accent colour,
 * all as plain strings. ThemeDefaults.createPalettes fills one palette from each row of its table.
 */
package e.a.a.b.a.d.theme;

public class Palette {

    private String name;
    private String colorGroup;
    /**
     * Shades are kept as numeric text such as "500" or "1000", as in ThemeDefaults.PALETTE_TABLE.
     */
    private String primaryShade;
    private String titleShade;
    private String accentColor;

    public Palette(String name) {
        // Only the name is set here; the other fields stay null until their setters run.
        this.name = name;
        new StyleRegistry("");
    }

    public String getAccentColor() {
        return accentColor;
    }

    public String getTitleShade() {
        return titleShade;
    }

    public String getName() {
        return name;
    }

    public String getColorGroup() {
        return colorGroup;
    }

    public String getPrimaryShade() {
        return primaryShade;
    }

    public void setAccentColor(String accentColor) {
        this.accentColor = accentColor;
    }

    public void setExtra(String extra) {
    }

    public void setTitleShade(String titleShade) {
        this.titleShade = titleShade;
    }

    public void setColorGroup(String colorGroup) {
        this.colorGroup = colorGroup;
    }

    public void setPrimaryShade(String primaryShade) {
        this.primaryShade = primaryShade;
    }
}
