package org.renvaren.app.android.scripture.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.book.Bible;
import app.book.Book;
import app.book.Book2;
import app.book.BookRef;
import ext.app.base.android.common.util.ExportHelper;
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
import org.robolectric.shadows.ShadowLog;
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
        for (Book audio : john.getPhrases()) {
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
        assertFalse(manager.hasQueuedDownloads());
    }

    @Test
    public void theVersesPartOfTheChapterAudioIsExported() {
        BookRef verse3 = new BookRef("C01.JHN.1.3");
        String folder = app.getCacheDir().getPath();
        List<String> failures = new ArrayList<>();
        manager.exportMedia(verse3, john.findPage(1).getAudio(), "jhn-01.mp3", folder + "/out.mp3",
                new ExportHelper.Listener() {
                    @Override
                    public void onExportFailed(String message) {
                        failures.add(message);
                    }
                }, true);

        // Its three phrases, from 12.2 s to 20.5 s; ffmpeg does not run here, so the export fails
        assertTrue(ShadowLog.getLogsForTag("Export").get(0).msg.endsWith(
                "-i jhn-01.mp3 -map_metadata 0 -ss 00:00:12.200 -to 00:00:20.500 -map 0:a -acodec copy -write_xing 0 "
                + folder + "/out.mp3"));
        assertEquals(1, failures.size());
    }

    @Test
    public void aDownloadNeededNowIsFetchedToItsPath() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File source = new File(app.getCacheDir(), "jhn-02.mp3");
        Files.write(source.toPath(), new byte[]{1, 2, 3});
        String target = app.getFilesDir() + "/audio/A1/jhn-02.mp3";
        List<String> finished = new ArrayList<>();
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
        new Fetch().execute(source.toURI() + ".missing", target + "2");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("done", "failed"), finished);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(target).toPath()));
    }
}
