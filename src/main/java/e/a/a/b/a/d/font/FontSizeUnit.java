/*
 * Lists CSS-style font size units, each tied to its suffix text, with a static map for reverse
 * lookup from suffix to constant.
 */
package e.a.a.b.a.d.font;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum FontSizeUnit {

    PIXELS("px"),
    POINTS("pt"),
    PERCENT("%"),
    RELATIVE_EM("em"),
    RELATIVE_REM("rem"),
    RELATIVE_VW("vw"),
    RELATIVE_VH("vh");

    /**
     * Filled once at class load with one entry per constant; all suffixes differ, so no entry
     * overwrites another.
     */
    private static final Map<String, FontSizeUnit> BY_SUFFIX = new HashMap<>();

    static {
        for (FontSizeUnit u : EnumSet.allOf(FontSizeUnit.class)) {
            BY_SUFFIX.put(u.getSuffix(), u);
        }
    }

    private String suffix;

    FontSizeUnit(String suffix) {
        this.suffix = suffix;
    }

    public static FontSizeUnit fromSuffix(String suffix) {
        // The match is exact and case-sensitive: "PX", "", an unknown suffix and null all give
        // null.
        return (suffix != null) ? BY_SUFFIX.get(suffix) : null;
    }

    public String getSuffix() {
        return suffix;
    }
}
