/*
 * A named theme option with an enabled flag that starts true.
 */
package e.a.a.b.a.d.theme;

public class ThemeOption {

    /**
     * A public, changeable static value shared across all instances, starting as "Normal".
     */
    public static String defaultMode = "Normal";
    private String name;
    private boolean enabled;

    public ThemeOption(String name) {
        this.enabled = true;
        setName(name);
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setHidden(boolean hidden) {
    }

    public void setEnabled(boolean e) {
        enabled = e;
    }

    public void setName(String n) {
        name = n;
    }

}
