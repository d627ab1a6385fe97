/*
 * Holds an event name fixed by each subclass and a map of string attributes, added through chained
 * withAttribute calls.
 */
package org.renvaren.app.lib.common.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * AnalyticsEvent.java
 *
 * An event the app reports, with its attributes.
 *
 */
public abstract class AnalyticsEvent {

    private final String name;
    /**
     * Keeps insertion order; adding an existing key replaces its value but keeps its place.
     */
    private final Map<String, String> attributes = new LinkedHashMap<>();

    protected AnalyticsEvent(String name) {
        this.name = name;
    }

    public AnalyticsEvent withAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public AnalyticsEvent withAttribute(String key, int value) {
        // Stores the number as decimal text, so 12 becomes "12".
        return withAttribute(key, Integer.toString(value));
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
