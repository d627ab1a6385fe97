package ext.app.base.shared.common.video;

/**
 * Video.java
 *
 * A video the text links to: its file name, the URL it is downloaded from and its media source.
 *
 */
public class Video {

    private final String filename;
    private final String url;
    private final String source;

    public Video(String filename, String url, String source) {
        this.filename = filename;
        this.url = url;
        this.source = source;
    }

    public String getFilename() {
        return filename;
    }

    public String getUrl() {
        return url;
    }

    public String getSource() {
        return source;
    }
}
