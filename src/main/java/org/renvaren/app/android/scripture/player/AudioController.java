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

    private static final int FADE_STEPS = 10;

    /**
     * entryIndex runs from 0 to entries.size(); at the size there is no current entry.
     */
    private final List<AudioPlayerEntry> entries = new ArrayList<>();
    private int entryIndex = 0;
    private MediaPlayer secondaryPlayer = null;
    private PlaybackState state = PlaybackState.OFF;
    private boolean enabled = false;
    // The time (ms) in the chapter at which the current entry starts, and the length of the entries played
    private int offset = 0;
    private int elapsed = 0;
    private int secondaryVolume = 100;
    private int fadeSteps = FADE_STEPS;

    public static boolean isPlaying(MediaPlayer player) {
        try {
            // MediaPlayer throws IllegalStateException in states such as released, which counts as
            // not playing here.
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
    public PlaybackState getSecondaryState() {
        return secondaryPlayer == null ? PlaybackState.OFF
                : isPlaying(secondaryPlayer) ? PlaybackState.PLAYING : PlaybackState.PAUSED;
    }

    // The state of the current player, as it plays or not
    public PlaybackState getPlayState() {
        // Never OFF: a missing player reads as paused.
        return isPlaying(getPlayer()) ? PlaybackState.PLAYING : PlaybackState.PAUSED;
    }

    // Whether the audio is turned on
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public AudioPlayerEntry addEntry() {
        AudioPlayerEntry entry = new AudioPlayerEntry();
        entries.add(entry);
        return entry;
    }

    public List<AudioPlayerEntry> getEntries() {
        return entries;
    }

    public int getEntryIndex() {
        return entryIndex;
    }

    public boolean hasCurrentEntry() {
        return entryIndex < entries.size();
    }

    public AudioPlayerEntry getCurrentEntry() {
        return hasCurrentEntry() ? entries.get(entryIndex) : null;
    }

    public AudioPlayerEntry getNextEntry() {
        return entryIndex + 1 < entries.size() ? entries.get(entryIndex + 1) : null;
    }

    public void moveToNext() {
        entryIndex++;
    }

    public AudioPlayerEntry findEntry(MediaPlayer player) {
        for (AudioPlayerEntry entry : entries) {
            if (entry.getPlayer() == player) {
                return entry;
            }
        }
        return null;
    }

    // Releases the entries' players and starts a new list
    public void clearEntries() {
        // Released players must not be used again, so the list is emptied and the timing reset
        // with them.
        for (AudioPlayerEntry entry : entries) {
            if (entry.getPlayer() != null) {
                entry.getPlayer().release();
            }
        }
        entries.clear();
        entryIndex = 0;
        offset = 0;
        elapsed = 0;
    }

    // Whether positions come from the players: the current entry has one
    public boolean isTiming() {
        return hasCurrentEntry() && getCurrentEntry().getPlayer() != null;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getElapsed() {
        return elapsed;
    }

    public void setElapsed(int elapsed) {
        this.elapsed = elapsed;
    }

    public MediaPlayer getPlayer() {
        return hasCurrentEntry() ? getCurrentEntry().getPlayer() : null;
    }

    public MediaPlayer getSecondaryPlayer() {
        return secondaryPlayer;
    }

    public void setSecondaryPlayer(MediaPlayer player) {
        secondaryPlayer = player;
    }

    // Sets the player's volume (0-100)
    public void setVolume(MediaPlayer player, int volume) {
        // Maps 0-100 onto the player's 0.0-1.0 scale, the same for both channels.
        player.setVolume(volume / 100f, volume / 100f);
    }

    public void setSecondaryVolume(int volume) {
        // Kept even without a player, as the base each fade step works from.
        secondaryVolume = volume;
        if (secondaryPlayer != null) {
            setVolume(secondaryPlayer, volume);
        }
    }

    public void stopSecondary() {
        if (secondaryPlayer != null) {
            secondaryPlayer.release();
            secondaryPlayer = null;
        }
    }

    // Turns the secondary player down by one step of its fade out
    public void fadeStep() {
        // Stops at zero, so after ten steps the volume stays at 0.
        if (fadeSteps > 0) {
            fadeSteps--;
        }
        if (secondaryPlayer != null) {
            // Integer division: 80 at seven steps left gives 80 * 7 / 10 = 56.
            setVolume(secondaryPlayer, secondaryVolume * fadeSteps / FADE_STEPS);
        }
    }

    // The steps left to fade the secondary player out
    public int getFadeSteps() {
        return fadeSteps;
    }

    // Releases all players
    public void reset() {
        clearEntries();
        stopSecondary();
        // Only reset restores the fade; clearEntries leaves it.
        fadeSteps = FADE_STEPS;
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
        // Only PLAYING turns into PAUSED; OFF and NO_AUDIO stay.
        if (state == PlaybackState.PLAYING) {
            state = PlaybackState.PAUSED;
        }
    }

    // The players can change the playback speed from Android 6 on
    public static boolean isSpeedSupported() {
        // Speed is set through PlaybackParams, which came with API 23.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
