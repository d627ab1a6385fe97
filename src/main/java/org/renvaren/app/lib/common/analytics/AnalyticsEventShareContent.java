package org.renvaren.app.lib.common.analytics;

/**
 * AnalyticsEventShareContent.java
 *
 * Reported when the user shares content: its type and reference.
 *
 */
public class AnalyticsEventShareContent extends AnalyticsEvent {

    public AnalyticsEventShareContent() {
        super("ShareContent");
    }
}
