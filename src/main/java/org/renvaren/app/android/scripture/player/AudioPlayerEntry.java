package org.renvaren.app.android.scripture.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import app.book.Book;
import app.ui.model.AudioClip;

/**
 * AudioPlayerEntry.java
 *
 * A media player in the audio controller's list: the clip it plays (or the silence it pads with),
 * whether it is prepared, linked to the next player and reported to analytics, and its speed.
 *
 */
public class AudioPlayerEntry {

    private MediaPlayer player = null;
    private AudioClip audioClip = null;
    private Book chapterAudio = null;
    private boolean prepared = false;
    private boolean silence = false;
    private boolean nextLinked = false;
    private boolean tracked = false;
    // The length (ms) of a silence
    private int duration = 0;
    private float speed = 1.0f;
    // The speed the player was given
    private float playerSpeed = 1.0f;

    public MediaPlayer getPlayer() {
        return player;
    }

    public void setPlayer(MediaPlayer player) {
        this.player = player;
        playerSpeed = 1.0f;
    }

    public AudioClip getAudioClip() {
        return audioClip;
    }

    public void setAudioClip(AudioClip clip) {
        audioClip = clip;
    }

    public boolean hasAudioClip() {
        return audioClip != null;
    }

    // The chapter audio the clip belongs to
    public void setChapterAudio(Book audio) {
        chapterAudio = audio;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public boolean isSilence() {
        return silence;
    }

    public void setSilence(boolean silence) {
        this.silence = silence;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isNextLinked() {
        return nextLinked;
    }

    public void setNextLinked(boolean nextLinked) {
        this.nextLinked = nextLinked;
    }

    public boolean isTracked() {
        return tracked;
    }

    public void setTracked(boolean tracked) {
        this.tracked = tracked;
    }

    // The position (ms) in the entry; a silence plays the end of a longer silent file
    public int getPosition() {
        if (player == null || !prepared) {
            return 0;
        }
        int position = player.getCurrentPosition();
        return silence ? duration - (player.getDuration() - position) : position;
    }

    // The length (ms) the entry plays
    public int getLength() {
        if (silence) {
            return duration;
        }
        if (player != null && prepared) {
            return player.getDuration();
        }
        return audioClip != null ? audioClip.getDuration() : 0;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    // Gives the prepared player the entry's speed, when it has another
    public void applyPlaybackSettings() {
        if (player != null && prepared && speed != playerSpeed && AudioController.isSpeedSupported()) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            playerSpeed = speed;
        }
    }
}
