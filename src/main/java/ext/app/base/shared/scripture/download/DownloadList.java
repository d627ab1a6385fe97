package ext.app.base.shared.scripture.download;

import app.book.Bible;
import app.book.Book2;
import app.ui.model.AudioClip;

import java.util.ArrayList;

import org.renvaren.app.lib.scripture.download.AudioDownload;

/**
 * DownloadList.java
 *
 * The audio files of chapters to download, in order.
 *
 */
public class DownloadList extends ArrayList<AudioDownload> {

    public void add(Bible bible, Book2 book, int chapter, AudioClip clip) {
        add(new AudioDownload(bible, book, chapter, clip));
    }
}
