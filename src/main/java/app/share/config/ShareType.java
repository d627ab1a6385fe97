/*
 * Maps each share type to its string value and back. A static table built from every constant lets
 * fromValue turn "app-rating" into APP_RATING.
 */
package app.share.config;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
* ShareType.java
* 
* Share types, looked up by their string value.
*
 */
public enum ShareType {
    DEFAULT("default"),
    APP_RATING("app-rating"),
    FACEBOOK("facebook"),
    PHONE("phone"),
    EMAIL("email"),
    WEBSITE("website"),
    WHATSAPP("whatsapp");

    private static final Map<String, ShareType> typesByValue = new HashMap<>();

    static {
        for (ShareType type : EnumSet.allOf(ShareType.class)) {
            typesByValue.put(type.getValue(), type);
        }
    }

    private final String value;

    private ShareType(String value) {
        this.value = value;
    }

    /**
     * Null input and unknown strings both give null; matching is exact and case-sensitive.
     */
    public static ShareType fromValue(String value) {
        return value != null ? typesByValue.get(value) : null;
    }

    public String getValue() {
        return this.value;
    }
}

/* EOF */
