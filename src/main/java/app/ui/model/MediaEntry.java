package app.ui.model;

import java.util.EnumSet;
import java.util.Set;

/**
 * An audio source of the app, referred to by its id from the audio clips.
 */
public class MediaEntry {

    private final String id;
    private final MediaType type;

    public MediaEntry(String id, MediaType type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public MediaType getType() {
        return type;
    }

    private final Set<DownloadMode> modes = EnumSet.noneOf(DownloadMode.class);

    // How the source's files may be had: streamed, downloaded or both
    public Set<DownloadMode> getModes() {
        return modes;
    }
}
