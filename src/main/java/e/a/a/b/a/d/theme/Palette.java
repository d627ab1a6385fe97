package e.a.a.b.a.d.theme;

public class Palette {

    private String name;
    private String group;
    private String shade;
    private String variant;
    private String accent;

    public Palette(String name) {
        this.name = name;
        new StyleRegistry("");
    }

    public String getAccentColor() {
        return accent;
    }

    public String getTitleShade() {
        return variant;
    }

    public String getName() {
        return name;
    }

    public String getColorGroup() {
        return group;
    }

    public String getPrimaryShade() {
        return shade;
    }

    public void setAccent(String accent) {
        this.accent = accent;
    }

    public void setExtra(String extra) {
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setShade(String shade) {
        this.shade = shade;
    }
}
