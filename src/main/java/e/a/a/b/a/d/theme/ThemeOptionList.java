/*
 * A list of theme options with lookup by name that ignores case and returns the first match or
 * null; name must be non-null, since the method is called on it.
 */
package e.a.a.b.a.d.theme;

import java.util.ArrayList;

public class ThemeOptionList extends ArrayList<ThemeOption> {
    public ThemeOption findByName(String name) {
        ThemeOption result = null;
        for (ThemeOption option : this) {
            if (name.equalsIgnoreCase(option.getName())) {
                result = option;
                break;
            }
        }
        return result;
    }
}
