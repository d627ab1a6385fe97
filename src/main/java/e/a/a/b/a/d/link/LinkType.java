/*
 * Names the kinds of link, each with a string value, and maps values back to constants through a
 * static map filled once at class load.
 */
package e.a.a.b.a.d.link;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum LinkType {
    NONE("none"),
    CUSTOM_URI("custom"),
    URL("url"),
    BRANCH_LINK_DOMAIN("branch-link");

    private static final Map<String, LinkType> BY_VALUE = new HashMap<>();

    static {
        for (LinkType t : EnumSet.allOf(LinkType.class)) {
            BY_VALUE.put(t.getValue(), t);
        }
    }

    private String value;

    LinkType(String value) {
        this.value = value;
    }

    public static LinkType fromValue(String value) {
        // The match is exact and case-sensitive; an unknown value or null gives null, not NONE.
        return (value != null) ? BY_VALUE.get(value) : null;
    }

    public String getValue() {
        return value;
    }
}
