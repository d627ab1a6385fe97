package org.renvaren.app.android.scripture.audio;

import lib.app.core.android.ui.options.BaseOptionsFragment;
import lib.app.core.shared.base.config.options.AudioOptionList;

import org.renvaren.app.android.scripture.player.AudioController;

/**
 * Options fragment that removes the audio speed option when it is not available.
 */

public class AudioOptionsFragment extends BaseOptionsFragment {

    public AudioOptionsFragment() {
    }

    @Override
    protected void addOptions() {
        AudioOptionList options = getOptions();
        if (!AudioController.isSpeedSupported()) {
            options.removeOption("audio-speed");
        }
    }
}
