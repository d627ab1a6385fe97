package org.renvaren.app.android.scripture.components;

import org.renvaren.app.android.scripture.player.AudioRequest;

/**
 * AudioRequestCallback.java
 *
 * Told how the audio of a request can be had: ready on the device, to be downloaded, or not found.
 *
 */
public interface AudioRequestCallback {

    void onAudioFileAvailable(AudioRequest request);

    void onAudioFileNotFound(AudioRequest request);

    void onAudioDownloadRequired(AudioRequest request);
}
