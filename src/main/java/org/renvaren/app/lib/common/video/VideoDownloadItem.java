package org.renvaren.app.lib.common.video;

import org.renvaren.app.lib.common.utils.DownloadItem;

/**
 * VideoDownloadItem.java
 *
 * A video file to download.
 *
 */
public class VideoDownloadItem extends DownloadItem {

    public VideoDownloadItem(String url, String mediaKey, String fileName) {
        super(url, mediaKey, fileName);
    }
}
