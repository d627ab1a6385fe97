package org.renvaren.app.android.scripture.player;

import android.widget.ImageButton;

import app.book.Book2;

/**
 * AudioEventListener.java
 *
 * What the reading screen's audio bar asks of its activity: full screen, the audio settings menu,
 * going back, and the book the audio has moved to.
 *
 */
public interface AudioEventListener {

    void onFullScreen();

    void onExitFullScreen();

    /**
     * Gets the settings button that was tapped.
     */
    void onShowAudioSettingsMenu(ImageButton button);

    void onBack();

    /**
     * The book the playing audio has moved into.
     */
    void onBookChanged(Book2 book);
}
