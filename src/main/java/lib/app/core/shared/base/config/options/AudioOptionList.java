package lib.app.core.shared.base.config.options;

import java.util.ArrayList;

/**
 * AudioOptionList.java
 *
 * The audio options offered to the reader, by their setting names, in the order shown.
 *
 */
public class AudioOptionList extends ArrayList<String> {

    public AudioOptionList() {
        add("audio-speed");
        add("audio-highlight-phrase");
    }

    public void removeOption(String name) {
        remove(name);
    }
}
