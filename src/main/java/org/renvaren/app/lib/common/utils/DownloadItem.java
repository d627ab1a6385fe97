package org.renvaren.app.lib.common.utils;

import app.ui.util.PathUtils;

/**
 * DownloadItem.java
 *
 * A file to download: its URL, the key of its media source, its file name and where it is kept.
 *
 */
public class DownloadItem {

    private String url;
    private final String mediaKey;
    private final String fileName;
    private String localPath;

    public DownloadItem(String url, String mediaKey, String fileName) {
        this.url = url;
        this.mediaKey = mediaKey;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMediaKey() {
        return mediaKey;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    // True once the URL to download from is known
    public boolean isCompleted() {
        return PathUtils.isNotEmpty(url);
    }
}
