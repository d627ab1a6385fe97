/*
 * Robolectric tests of audio downloads. The first queues one download per audio item of John and
 * checks that AudioDownloadManager hands out the next download only after
 * setDownloadFinished(true). The second runs a local BaseFragment.DownloadTask subclass twice
 * inline, once from an existing local file and once from a missing one. It checks the order of the
 * finish callbacks and the copied bytes.
 */
package org.renvaren.app.android.scripture.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.book.Bible;
import app.book.Book;
import app.book.Book2;
import ext.app.base.shared.scripture.download.DownloadList;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.common.ui.BaseFragment;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.lib.scripture.download.AudioDownload;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AudioDownloadManagerTest {

    private final ScriptureApp app = (ScriptureApp) RuntimeEnvironment.getApplication();
    private final AudioDownloadManager manager = app.getAudioDownloadManager();
    private final Bible bible = app.getLibrary().getBible();
    private final Book2 john = bible.findBook("JHN");

    @Test
    public void aBooksDownloadsAreMadeOneAtATime() {
        DownloadList downloads = new DownloadList();
        // One download is queued per audio of John: three chapters, the last stored as
        // "jhn-03.mp3".
        for (Book audio : john.getAudios()) {
            downloads.add(bible, john, audio.getId(), audio.getMainItem());
        }
        manager.addDownloads(downloads);

        assertEquals(1, manager.nextDownload().getChapter());
        // Not before the first is finished
        assertNull(manager.nextDownload());
        manager.setDownloadFinished(true);
        assertEquals(2, manager.nextDownload().getChapter());
        manager.setDownloadFinished(true);
        assertEquals("jhn-03.mp3", manager.nextDownload().getFileName());
        // After the third download is taken, nothing is left in the queue.
        assertFalse(manager.hasQueuedDownloads());
    }

    @Test
    public void aDownloadNeededNowIsFetchedToItsPath() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File source = new File(app.getCacheDir(), "jhn-02.mp3");
        // Three bytes with a buffer size of 2 need two reads, of 2 bytes and then 1, so the copy
        // loop goes round more than once.
        Files.write(source.toPath(), new byte[]{1, 2, 3});
        String target = app.getFilesDir() + "/audio/A1/jhn-02.mp3";
        List<String> finished = new ArrayList<>();
        // The subclass sets a 1000 ms timeout and a 2-byte buffer. It marks the download as
        // needed, and it records whether each run failed.
        class Fetch extends BaseFragment.DownloadTask {
            Fetch() {
                super(new AudioDownload(bible, john, 2, john.findPage(2).getAudio().getMainItem()));
            }

            protected long getTimeout() {
                return 1000;
            }

            protected long getBufferSize() {
                return 2;
            }

            protected boolean isNeeded() {
                return true;
            }

            protected void onFinished() {
                finished.add(isFailed() ? "failed" : "done");
            }
        }

        new Fetch().execute(source.toURI().toString(), target);
        // The ".missing" URI names no file, so this run fails. Its target is different, so the
        // first run's file is left alone.
        new Fetch().execute(source.toURI() + ".missing", target + "2");
        shadowOf(Looper.getMainLooper()).idle();

        // With tasks run inline, the callbacks come in execution order: the successful fetch, then
        // the failed one.
        assertEquals(List.of("done", "failed"), finished);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(target).toPath()));
    }
}
