package org.renvaren.app.android.scripture.player;

import app.book.Book2;
import app.ui.model.AudioClip;
import app.ui.model.MediaEntry;

/**
 * AudioRequest.java
 *
 * A request for the audio of a book: its source, its clip, the player entry to play it on,
 * and whether to play it once it is ready.
 *
 */
public class AudioRequest {

    public enum Type {
        AUDIO,
        VIDEO
    }

    private final Book2 book;
    private final MediaEntry source;
    private final AudioClip audioClip;
    private final AudioPlayerEntry entry;
    private final boolean play;

    public AudioRequest(Book2 book, MediaEntry source, AudioClip clip, AudioPlayerEntry entry, boolean play) {
        this.book = book;
        this.source = source;
        this.audioClip = clip;
        this.entry = entry;
        this.play = play;
    }

    public MediaEntry getSource() {
        return source;
    }

    public AudioClip getAudioClip() {
        return audioClip;
    }

    public AudioPlayerEntry getEntry() {
        return entry;
    }

    public boolean shouldPlay() {
        return play;
    }

    public String getBookId() {
        return book != null ? book.getShortTitle() : "";
    }

    // A request made with a clip is for audio
    public Type getType() {
        return Type.AUDIO;
    }

    // Audio requests name no video
    public String getVideoRef() {
        return null;
    }
}
