package org.renvaren.app.android.scripture.player;

import android.media.MediaPlayer;

/**
 * AudioPlayerEntry.java
 *
 * A media player in the audio controller's list, and whether it is prepared.
 *
 */
public class AudioPlayerEntry {

    private final MediaPlayer player;
    private boolean prepared = false;

    public AudioPlayerEntry(MediaPlayer player) {
        this.player = player;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }
}
