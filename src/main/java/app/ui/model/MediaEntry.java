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

    private String url = "";

    // Where the source's files are on the web
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url != null ? url : "";
    }

    // The Faith Comes By Hearing audio set: the id of an FCBH source
    public String getDamId() {
        return type == MediaType.FCBH ? id : "";
    }
}
