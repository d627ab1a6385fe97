package org.renvaren.app.android.common;

/**
 * Popup.java
 *
 * What a fragment asks of the screen that shows it as a popup: its reading and audio-bar settings.
 *
 */
public interface Popup {

    /**
     * Read by the fragments the activity shows as popups.
     */
    int getChapterCount();

    int getLineSpacing();

    int getTextSize();

    int getFlagValue();

    int getBarMode();

    boolean isShowAudioPlayer();

    boolean isPopupShowing();

    boolean isAutoPlayEnabled();
}
