package org.renvaren.app.android.scripture.player;

import android.media.MediaPlayer;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * AudioController.java
 *
 * The app's audio players: the list of chapter audio players with the current one, a secondary
 * (background) player, and the playback state.
 *
 */
public class AudioController {

    private final List<AudioPlayerEntry> entries = new ArrayList<>();
    private int entryIndex = 0;
    private MediaPlayer secondaryPlayer = null;
    private PlaybackState state = PlaybackState.OFF;

    public static boolean isPlaying(MediaPlayer player) {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public PlaybackState getState() {
        return state;
    }

    public void setState(PlaybackState state) {
        this.state = state;
    }

    // The state of the secondary player
    public PlaybackState getPlaybackState() {
        return secondaryPlayer == null ? PlaybackState.OFF
                : isPlaying(secondaryPlayer) ? PlaybackState.PLAYING : PlaybackState.PAUSED;
    }

    public void addEntry(AudioPlayerEntry entry) {
        entries.add(entry);
    }

    public boolean hasCurrentEntry() {
        return entryIndex < entries.size();
    }

    public AudioPlayerEntry getCurrentEntry() {
        return hasCurrentEntry() ? entries.get(entryIndex) : null;
    }

    public MediaPlayer getPlayer() {
        return hasCurrentEntry() ? getCurrentEntry().getPlayer() : null;
    }

    public MediaPlayer getMediaPlayer() {
        return secondaryPlayer;
    }

    public void setSecondaryPlayer(MediaPlayer player) {
        secondaryPlayer = player;
    }

    public boolean isPrepared() {
        return hasCurrentEntry() && getCurrentEntry().isPrepared();
    }

    // Pauses whatever plays
    public void pause() {
        if (isPlaying(getPlayer())) {
            getPlayer().pause();
        }
        if (isPlaying(secondaryPlayer)) {
            secondaryPlayer.pause();
        }
        if (state == PlaybackState.PLAYING) {
            state = PlaybackState.PAUSED;
        }
    }

    // The players can change the playback speed from Android 6 on
    public static boolean isSpeedSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
