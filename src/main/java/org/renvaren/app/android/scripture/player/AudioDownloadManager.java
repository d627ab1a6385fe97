package org.renvaren.app.android.scripture.player;

import java.util.ArrayList;
import java.util.List;

import app.book.Annotation;
import app.book.Book;
import app.book.Book2;
import app.book.BookRef;
import app.book.VerseKey;
import app.media.FfmpegCommand;
import app.media.ImageInput;
import app.ui.model.MediaEntry;
import app.ui.util.PathUtils;
import ext.app.base.android.common.util.ExportHelper;
import ext.app.base.shared.scripture.download.DownloadList;

import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.lib.scripture.download.AudioDownload;

/**
 * AudioDownloadManager.java
 *
 * The app's audio files: the queue of chapter downloads, made one at a time, where a file
 * is kept, the timings of a chapter, and the audio of a verse cut out for sharing.
 *
 */
public class AudioDownloadManager {

    private final ScriptureApp app;
    private final List<AudioDownload> queue = new ArrayList<>();
    // False from when a download is handed out until it is finished
    private boolean downloadFinished = true;

    public AudioDownloadManager(ScriptureApp app) {
        this.app = app;
    }

    public void addDownloads(DownloadList downloads) {
        queue.addAll(downloads);
    }

    // The next download to make; none while the last one handed out is not finished
    public AudioDownload nextDownload() {
        // One download at a time: setDownloadFinished(true) must come before the next is handed
        // out. The queue is first in, first out.
        if (!downloadFinished || queue.isEmpty()) {
            return null;
        }
        downloadFinished = false;
        return queue.remove(0);
    }

    public boolean hasQueuedDownloads() {
        return !queue.isEmpty();
    }

    public void setDownloadFinished(boolean finished) {
        downloadFinished = finished;
    }

    // The file kept on the device for an audio file of the source, "" when there is none
    public String getLocalPath(Book2 book, MediaEntry source, String filename) {
        String path = source != null ? app.getAudioStorage().getPathFor(book.getShortTitle(), source, filename) : null;
        // Empty rather than null, so callers can test the string alone.
        return path != null ? path : "";
    }

    // Audio files lie at the top of the app's assets
    public String getAssetPath(String filename) {
        return PathUtils.getFileName(filename);
    }

    // Reads the timings of the chapter's audio when it has none yet
    public void prepareTimings(Book2 book, Annotation chapter) {
        Book audio = book.getAudioFor(chapter);
        if (audio != null) {
            app.loadTimings(audio);
        }
    }

    // Cuts the verse's part out of the chapter's audio file into the output file, and shares it when asked
    public void exportMedia(BookRef ref, Book audio, String audioPath, String outputPath,
                            ExportHelper.Listener listener, boolean share) {
        FfmpegCommand command = new FfmpegCommand();
        command.setAudioPath(audioPath);
        command.setOutputPath(outputPath);
        String verse = Integer.toString(ref.getVerse());
        int start = -1;
        // The start comes from the first timing that matches the verse, the end from the last, so
        // a verse split over keys at 12000-15000 and 15000-18500 runs 12000-18500.
        for (VerseKey key : audio.getTimings()) {
            if (key.matches(verse)) {
                if (start < 0) {
                    start = key.getStartTime();
                    command.setStartTime(start);
                }
                // -1 when that last match has no end time.
                command.setEndTime(key.hasEndTime() ? key.getEndTime() : -1);
            }
        }
        // With no matching timing, neither start nor end is set on the command.
        new ExportHelper(app).export(command.build(), outputPath, listener, share);
    }

    // A video of a still picture over the audio, shared when made
    public void exportVideo(String imagePath, String audioPath, String outputPath) {
        FfmpegCommand command = new FfmpegCommand();
        command.getImages().add(new ImageInput(imagePath));
        command.setAudioPath(audioPath);
        command.setOutputPath(outputPath);
        // The empty listener hears nothing back, and the video is always shared.
        new ExportHelper(app).export(command.build(), outputPath, new ExportHelper.Listener() {}, true);
    }
}
