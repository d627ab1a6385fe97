package app.core;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Storage.java
 *
 * The folder that the app writes its own files to, and the writing of them.
 *
 */
public class Storage {

    private final String dataDirectory;

    public Storage(String dataDirectory) {
        this.dataDirectory = dataDirectory;
    }

    public String getDataDirectory() {
        return dataDirectory;
    }

    // Writes the text (UTF-8) to the file, replacing it; false when it cannot be written
    public boolean writeFile(String path, String content) {
        try {
            Files.write(new File(path).toPath(), content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Log.e("Storage", "Cannot write " + path, e);
            return false;
        }
    }
}
