package org.renvaren.app.android.scripture.player;

/**
 * PlaybackState.java
 *
 * The state of the audio player.
 *
 */
public enum PlaybackState {
    PLAYING,
    PAUSED,
    /**
     * Also what the secondary state reads when there is no secondary player.
     */
    OFF,
    NO_AUDIO
}
