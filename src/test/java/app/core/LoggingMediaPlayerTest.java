/*
 * Checks that a media player wired to a playback callback sends one play event when playback first
 * starts, and one duration event in whole seconds when it is released. The analytics handler
 * records each event it receives as its name followed by its attributes. The test plays a
 * 60-second shadow clip for 3 s, pauses, resumes for 2 s and releases, then compares the recorded
 * strings in order.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import ext.app.base.android.common.AnalyticsHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.lib.common.analytics.AnalyticsEvent;
import org.renvaren.app.lib.common.analytics.AnalyticsEventAudioDuration;
import org.renvaren.app.lib.common.analytics.AnalyticsEventAudioPlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LoggingMediaPlayerTest {

    @Test
    public void aPlayReportsItsStartOnceAndHowLongItPlayed() throws Exception {
        List<String> events = new ArrayList<>();
        PlaybackCallback callback = new PlaybackCallback(new AnalyticsHandler() {
            @Override
            public void trackEvent(AnalyticsEvent event) {
                events.add(event.getName() + " " + event.getAttributes());
            }
        });
        callback.setPlayEvent((AnalyticsEventAudioPlay) new AnalyticsEventAudioPlay().withAttribute("chapter", "1"));
        callback.setDurationEvent((AnalyticsEventAudioDuration) new AnalyticsEventAudioDuration().withAttribute("chapter", "1"));
        // Registers a 60000 ms clip with no preparation delay for this data source, so the shadow
        // player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("jhn-01.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        LoggingMediaPlayer player = new LoggingMediaPlayer();
        player.setDataSource("jhn-01.mp3");
        player.prepare();
        // The callback is attached after prepare, so only the start, pause and release below can
        // produce events.
        player.setPlaybackCallback(callback);

        player.start();
        // Under Robolectric, SystemClock.sleep moves the simulated clock forward, so 3000 ms here
        // plus 2000 ms below give the reported duration of 5; restarting after the pause must not
        // send a second play event.
        SystemClock.sleep(3000);
        player.pause();
        player.start();
        SystemClock.sleep(2000);
        player.release();

        assertEquals(List.of("AudioPlay {chapter=1}", "AudioDuration {chapter=1, duration=5}"), events);
    }
}
