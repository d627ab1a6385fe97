package org.renvaren.app.android.scripture.components;

import org.renvaren.app.lib.scripture.download.AudioDownload;

/**
 * DownloadCallback.java
 *
 * Told when the URL of an audio download is known.
 *
 */
public interface DownloadCallback {

    void onDownloaded(AudioDownload download);
}
