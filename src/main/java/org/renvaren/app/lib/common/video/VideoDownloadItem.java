/*
 * Builds a download item from a video, with the video's source as its media key.
 */
package org.renvaren.app.lib.common.video;

import ext.app.base.shared.common.video.Video;

import org.renvaren.app.lib.common.utils.DownloadItem;

/**
 * VideoDownloadItem.java
 *
 * A video file to download.
 *
 */
public class VideoDownloadItem extends DownloadItem {

    public VideoDownloadItem(Video video) {
        super(video.getUrl(), video.getSource(), video.getFilename());
    }
}
