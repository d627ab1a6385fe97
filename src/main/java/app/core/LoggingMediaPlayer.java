/*
 * MediaPlayer subclass that logs start, pause and stop and notifies an optional PlaybackCallback
 * before handing each call, and release, to the platform player.
 */
package app.core;

import android.media.MediaPlayer;
import android.util.Log;

public class LoggingMediaPlayer extends MediaPlayer {

    private PlaybackCallback listener = null;

    public PlaybackCallback getPlaybackCallback() {
        return listener;
    }

    public void setPlaybackCallback(PlaybackCallback listener) {
        this.listener = listener;
    }

    @Override
    public void pause() {
        Log.i("AB-MediaPlayer", "pause");

        // The callback runs before super, so it fires before the player actually changes state.
        if (listener != null) listener.onPause();

        super.pause();
    }

    @Override
    public void release() {
        // Unlike the other overrides, release is not logged.
        if (listener != null) listener.onRelease();

        super.release();
    }

    @Override
    public void start() {
        Log.i("AB-MediaPlayer", "start");

        if (listener != null) listener.onStart();

        super.start();
    }

    @Override
    public void stop() {
        Log.i("AB-MediaPlayer", "stop");

        if (listener != null) listener.onStop();

        super.stop();
    }
}
