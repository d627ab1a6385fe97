package org.renvaren.app.android.scripture.audio;

import app.ui.model.Settings;
import lib.app.core.android.ui.options.BaseOptionsFragment;
import lib.app.core.shared.base.config.options.AudioOptionList;

import org.renvaren.app.android.scripture.ScriptureActivity;
import org.renvaren.app.android.scripture.player.AudioController;

/**
 * Options fragment that removes the audio speed option when it is not available.
 * The options are features of the app's settings, which the reading screen reads.
 */

public class AudioOptionsFragment extends BaseOptionsFragment {

    private static final String[] SPEEDS = {"0.75", "1.0", "1.25", "1.5"};

    public AudioOptionsFragment() {
    }

    @Override
    protected void addOptions() {
        AudioOptionList options = getOptions();
        // The speed option is removed when the player cannot change speed, so it never appears
        // there.
        if (!AudioController.isSpeedSupported()) {
            options.removeOption("audio-speed");
        }
    }

    @Override
    protected Settings getSettings() {
        // The host must be a ScriptureActivity; any other host throws ClassCastException. The
        // options are backed by the session's feature settings.
        return ((ScriptureActivity) requireActivity()).getSession().getSettings().getFeatures();
    }

    // The playback speeds offered; the highlighting is on or off
    @Override
    protected String[] getValues(String option) {
        // Only "audio-speed" has a fixed list of values; every other option gets null.
        return option.equals("audio-speed") ? SPEEDS : null;
    }
}
