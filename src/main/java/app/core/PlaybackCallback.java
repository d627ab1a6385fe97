package app.core;

import android.os.SystemClock;

import ext.app.base.android.common.AnalyticsHandler;

import org.renvaren.app.lib.common.analytics.AnalyticsEventAudioDuration;
import org.renvaren.app.lib.common.analytics.AnalyticsEventAudioPlay;

/**
 * PlaybackCallback.java
 *
 * Hears what a media player does and reports it: the play event when it first starts, and
 * the duration event, with the time it played, when it is released.
 *
 */
public class PlaybackCallback {

    private final AnalyticsHandler analytics;
    private AnalyticsEventAudioPlay playEvent = null;
    private AnalyticsEventAudioDuration durationEvent = null;
    // When the player started, 0 while it does not play
    private long startTime = 0;
    private long playedTime = 0;

    public PlaybackCallback(AnalyticsHandler analytics) {
        this.analytics = analytics;
    }

    public void setPlayEvent(AnalyticsEventAudioPlay event) {
        playEvent = event;
    }

    public void setDurationEvent(AnalyticsEventAudioDuration event) {
        durationEvent = event;
    }

    public void onStart() {
        if (playEvent != null) {
            analytics.trackEvent(playEvent);
            playEvent = null;
        }
        startTime = SystemClock.elapsedRealtime();
    }

    public void onPause() {
        addPlayedTime();
    }

    public void onStop() {
        addPlayedTime();
    }

    public void onRelease() {
        addPlayedTime();
        if (durationEvent != null && playedTime > 0) {
            durationEvent.withAttribute("duration", Long.toString(playedTime / 1000));
            analytics.trackEvent(durationEvent);
            durationEvent = null;
        }
    }

    private void addPlayedTime() {
        if (startTime > 0) {
            playedTime += SystemClock.elapsedRealtime() - startTime;
            startTime = 0;
        }
    }
}
