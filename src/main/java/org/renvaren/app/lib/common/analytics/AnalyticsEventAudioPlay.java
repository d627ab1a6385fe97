package org.renvaren.app.lib.common.analytics;

/**
 * AnalyticsEventAudioPlay.java
 *
 * Reported when chapter audio starts to play: its audio set and chapter.
 *
 */
public class AnalyticsEventAudioPlay extends AnalyticsEvent {

    public AnalyticsEventAudioPlay() {
        super("AudioPlay");
    }
}
