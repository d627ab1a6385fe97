/*
 * Pairs a chapter's book, chapter number and audio clip with a download item built from that clip.
 */
package org.renvaren.app.lib.scripture.download;

import app.book.Bible;
import app.book.Book2;
import app.ui.model.AudioClip;

import org.renvaren.app.lib.common.utils.DownloadItem;

/**
 * AudioDownload.java
 *
 * The audio file of a chapter to download.
 *
 */
public class AudioDownload extends DownloadItem {

    private final Book2 book;
    private final int chapter;
    private final AudioClip audioClip;

    public AudioDownload(Bible bible, Book2 book, int chapter, AudioClip clip) {
        // The clip supplies the URL, media key and file name, so a clip with no URL leaves
        // isCompleted false until setUrl is called.
        super(clip.getUrl(), clip.getSource(), clip.getFilename());
        this.book = book;
        this.chapter = chapter;
        this.audioClip = clip;
    }

    public Book2 getBook() {
        return book;
    }

    public int getChapter() {
        return chapter;
    }

    public AudioClip getAudioClip() {
        return audioClip;
    }
}
