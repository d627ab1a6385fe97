package app.ui.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An audio file of a chapter or page: its file name, source, length (ms), size and volume.
 */
public class AudioClip {

    private String id;
    private String name;
    private String filename;
    private String source;
    private String sentenceId;
    private int duration = 0;
    private long size = 0;
    private int volume = 100;
    private boolean looping = false;
    private MediaType type = MediaType.ASSETS;
    // File names, each marked true when it holds obfuscated content
    private final Map<String, Boolean> files = new LinkedHashMap<>();

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSentenceId(String sentenceId) {
        this.sentenceId = sentenceId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public boolean isLooping() {
        return looping;
    }

    public MediaType getType() {
        return type;
    }

    public void setType(MediaType type) {
        this.type = type;
    }

    // The first plain file is the clip's file when it has no other
    public void addFile(String file, boolean obfuscated) {
        files.put(file, obfuscated);
        // A filename that is already set, from setFilename or an earlier plain file, is kept.
        // Later plain files are only listed.
        if (!obfuscated && filename == null) {
            filename = file;
        }
    }

    // A player for the clip's file
    public String getHtml() {
        return "<audio controls src=\"" + filename + "\"></audio>";
    }

    private String url;
    private String filePath;
    private boolean local = false;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    // The file on the device that holds the clip
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    // True once the clip is found on the device rather than at its source
    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getVolume() {
        return volume;
    }

    public boolean hasUrl() {
        // Null and "" both count as no URL.
        return url != null && !url.isEmpty();
    }

    // The obfuscated file that holds the clip's content, when it has one
    public String getAlternateName() {
        for (Map.Entry<String, Boolean> file : files.entrySet()) {
            // Values come only from addFile's boolean, so unboxing never meets null.
            if (file.getValue()) {
                return file.getKey();
            }
        }
        return null;
    }

    public boolean hasAlternateName() {
        return getAlternateName() != null;
    }
}
