package org.renvaren.app.lib.common.analytics;

/**
 * AnalyticsEventAudioDuration.java
 *
 * Reported when a chapter's audio player is released: how long it played.
 *
 */
public class AnalyticsEventAudioDuration extends AnalyticsEvent {

    public AnalyticsEventAudioDuration() {
        super("AudioDuration");
    }
}
