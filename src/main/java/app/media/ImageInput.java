package app.media;

public class ImageInput {

    private String path;

    public String getPath() {
        return this.path;
    }
}

/* EOF */
