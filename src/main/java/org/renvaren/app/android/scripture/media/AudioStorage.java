package org.renvaren.app.android.scripture.media;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import app.ui.model.MediaEntry;
import app.ui.util.FileBase;
import app.ui.util.PathUtils;
import app.utils.FileUtils;

import org.renvaren.app.android.common.AppLibrary;

/**
 * AudioStorage.java
 *
 * Where downloaded audio and video files are kept: one folder for each audio source.
 *
 */
public class AudioStorage {

    private final AppLibrary library;

    public AudioStorage(AppLibrary library) {
        this.library = library;
    }

    public String getPath(MediaEntry entry) {
        // Each source has its own folder, named by its id under "audio".
        return library.resolveDir(FileUtils.joinPath("audio", entry.getId()));
    }

    // The file kept for an audio location of the source, or null when there is none yet
    public String getPathFor(String bookId, MediaEntry entry, String location) {
        // Only the file name of the location is kept, so "a/b/jhn-01.mp3" maps to jhn-01.mp3 in
        // the source's folder.
        String path = FileUtils.joinPath(getPath(entry), PathUtils.getFileName(location));
        return FileBase.exists(path) ? path : null;
    }

    // The file kept for a video, or null when there is none yet
    public String getVideoPath(String video) {
        // All videos share one "video" folder, by file name alone.
        String path = FileUtils.joinPath(library.resolveDir("video"), PathUtils.getFileName(video));
        return FileBase.exists(path) ? path : null;
    }

    // Keeps the media scanner out of the folder
    public void createNoMediaFile(String dir) {
        try {
            // An existing file is left as it is and raises no error; a missing folder ends in the
            // logged failure.
            new File(dir, ".nomedia").createNewFile();
        } catch (IOException e) {
            Log.e("Audio", "Cannot create .nomedia in " + dir);
        }
    }
}
