/*
 * Wraps the file path of one picture input for an ffmpeg command.
 */
package app.media;

public class ImageInput {

    private String path;

    public ImageInput(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }
}

/* EOF */
