/*
 * Receives the audio locations found for an AudioDownload and sets the download's URL from them.
 * The fragment's progress dialog is dismissed first in every case. An empty list goes to
 * onFailure, which shows a message. Otherwise the fragment orders the list, the first base URL is
 * joined with the download's file name, and the download is passed to the DownloadCallback.
 */
package org.renvaren.app.android.scripture.audio;

import c.a.a.d_2;

import com.faithcomesbyhearing.dbt.model.AudioLocation;

import java.util.List;

import app.utils.FileUtils;

import org.renvaren.app.android.scripture.components.DownloadCallback;
import org.renvaren.app.lib.scripture.download.AudioDownload;

/**
 * FcbhCallback.java
 *
 * Takes the servers that Faith Comes By Hearing names for an audio set: the download is made
 * from the one of highest priority.
 *
 */
class FcbhCallback implements d_2.LocationCallback {

    private final ScriptureAudioFragment fragment;
    private final AudioDownload download;
    private final DownloadCallback callback;

    FcbhCallback(ScriptureAudioFragment fragment, AudioDownload download, DownloadCallback callback) {
        this.fragment = fragment;
        this.download = download;
        this.callback = callback;
    }

    @Override
    public void onLocations(List<AudioLocation> locations) {
        fragment.dismissProgressDialog();
        // An empty list goes through onFailure, which dismisses the dialog a second time before
        // showing the message.
        if (locations.isEmpty()) {
            onFailure("No audio location");
            return;
        }
        // Only the first location after sortByPriority is used; the others are ignored.
        fragment.sortByPriority(locations);
        download.setUrl(FileUtils.joinPath(locations.get(0).getBaseUrl(), download.getFileName()));
        callback.onDownloaded(download);
    }

    @Override
    public void onFailure(String message) {
        fragment.dismissProgressDialog();
        fragment.showMessage(message);
    }
}
