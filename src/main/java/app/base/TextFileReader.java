package app.base;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * TextFileReader.java
 *
 * Reads a text file (UTF-8) whole.
 *
 */
public class TextFileReader {

    // The text of the file, or null when it is missing or cannot be read
    public static StringBuilder readText(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new StringBuilder(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("TextFileReader", "Cannot read " + path, e);
            return null;
        }
    }
}
