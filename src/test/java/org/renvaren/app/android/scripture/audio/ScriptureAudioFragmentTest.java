/*
 * Tests the reading screen's audio fragment through a subclass that each test adds to a freshly
 * built ScriptureActivity, with background tasks run as soon as they are started. Loading a
 * chapter's audio answers through a callback that records each answer as a string in answers, so
 * tests check what was reported and in what order. The other tests call the fragment's download,
 * streaming, export naming, share tracking and search button methods directly, then check the
 * download manager shadow, the log, the files made or the text chosen.
 */
package org.renvaren.app.android.scripture.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.os.Looper;
import android.widget.LinearLayout;

import app.book.Book;
import app.book.Book2;
import app.book.BookRef;
import app.ui.model.AudioClip;
import app.ui.model.DownloadMode;
import app.ui.model.MediaEntry;
import app.ui.model.MediaType;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureActivity;
import org.renvaren.app.android.scripture.components.AudioRequestCallback;
import org.renvaren.app.android.scripture.player.AudioRequest;
import org.renvaren.app.lib.scripture.download.AudioDownload;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ScriptureAudioFragmentTest {

    /**
     * Keeps the text given to onSearchTextChosen, so a test can read what a search button put in
     */
    public static class ReadingFragment extends ScriptureAudioFragment {
        String chosenText;

        @Override
        protected void onSearchTextChosen(String text) {
            chosenText = text;
        }
    }

    private ScriptureActivity activity;
    private ReadingFragment fragment;
    private final List<String> answers = new ArrayList<>();
    /**
     * Records "available" with the clip's file path, "not found" or "download", one entry for each
     * answer
     */
    private final AudioRequestCallback callback = new AudioRequestCallback() {
        @Override
        public void onAudioFileAvailable(AudioRequest request) {
            answers.add("available " + request.getAudioClip().getFilePath());
        }

        @Override
        public void onAudioFileNotFound(AudioRequest request) {
            answers.add("not found");
        }

        @Override
        public void onAudioDownloadRequired(AudioRequest request) {
            answers.add("download");
        }
    };

    @Before
    public void openTheReadingScreen() {
        // Set before the activity is built, so tasks started while it is set up also run at once
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(ScriptureActivity.class).setup().get();
        fragment = new ReadingFragment();
        // commitNow attaches the fragment at once, so its methods can be called straight after
        activity.getSupportFragmentManager().beginTransaction().add(R.id.mainContent, fragment).commitNow();
    }

    private Book chapter(int number) {
        Book2 john = activity.getSession().getCurrentBook();
        // The audio book for that page of the book now open
        return john.getAudioFor(john.findPage(number));
    }

    private MediaEntry addSource(String id, MediaType type) {
        MediaEntry entry = new MediaEntry(id, type);
        activity.getSession().getSettings().getMediaList().add(entry);
        return entry;
    }

    @Test
    public void copiesAudioFromTheAssetsToATempFile() throws Exception {
        Book chapter = chapter(1);
        // Any file the app ships stands for the chapter's audio
        chapter.getMainItem().setFilename("appDef.xml");

        fragment.loadChapterAudio(chapter, callback);

        // The asset is copied into the fragment's temp media folder as input.mp3
        String temp = fragment.getTempMediaDirectory() + "/input.mp3";
        assertEquals(Arrays.asList("available " + temp), answers);
        try (InputStream asset = activity.getAssets().open("appDef.xml")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(temp).toPath()));
        }
    }

    @Test
    public void looksForAudioOnTheDeviceBeforeAskingForIt() throws Exception {
        Book chapter = chapter(2);
        AudioClip clip = chapter.getMainItem();
        MediaEntry download = addSource("D1", MediaType.DOWNLOAD);
        MediaEntry folder = addSource("F1", MediaType.FOLDER);

        // Not on the device: a download source asks for a download, while a dialog shows the search
        clip.setSource("D1");
        fragment.loadChapterAudio(chapter, callback);
        // The dialog shows while the search waits on the main looper, and goes away once the
        // looper runs the result
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A folder source reports the file missing
        clip.setSource("F1");
        fragment.loadChapterAudio(chapter, callback);
        shadowOf(Looper.getMainLooper()).idle();
        // A download source with no file asks for a download, and a folder source reports the file
        // missing
        assertEquals(Arrays.asList("download", "not found"), answers);

        // Downloaded before: the clip plays from its file
        File dir = new File(activity.getScriptureApp().getAudioStorage().getPath(download));
        File file = new File(dir, "jhn-02.mp3");
        assertTrue(dir.mkdirs() && file.createNewFile());
        clip.setSource("D1");
        fragment.loadChapterAudio(chapter, callback);
        shadowOf(Looper.getMainLooper()).idle();
        // A third answer, this time with the path of the file made in the source's storage folder
        assertEquals("available " + file.getPath(), answers.get(2));
        assertTrue(clip.isLocal());
    }

    @Test
    public void theSystemDownloadIsTitledWithTheBooksName() {
        AudioClip clip = chapter(2).getMainItem();
        clip.setSource(addSource("D1", MediaType.DOWNLOAD).getId());
        clip.setUrl("http://127.0.0.1/jhn-02.mp3");
        Book2 john = activity.getSession().getCurrentBook();
        // John 2's clip, from a download source, sent to the system download manager
        fragment.startDownload(new AudioDownload(activity.getSession().getBible(), john, 2, clip), false, false);
        DownloadManager downloads = activity.getSystemService(DownloadManager.class);
        assertEquals("Downloading John 2", shadowOf(shadowOf(downloads).getRequest(0)).getTitle());
    }

    @Test
    public void streamsOnlyFromRemoteSourcesThatOfferIt() {
        MediaEntry assets = activity.getSession().getSettings().getMediaList().getEntry("A1");
        MediaEntry remote = addSource("D1", MediaType.DOWNLOAD);
        assets.getModes().add(DownloadMode.STREAM);
        // Source A1 is not remote, so it cannot stream even with STREAM among its modes
        assertFalse(fragment.isStreamingAllowed(assets));
        assertFalse(fragment.isStreamingAllowed(remote));

        remote.getModes().add(DownloadMode.STREAM);
        assertTrue(fragment.isStreamingAllowed(remote));
        // Offered both ways, the app's access method decides
        remote.getModes().add(DownloadMode.DOWNLOAD);
        // With both modes and no access method set, streaming is not allowed
        assertFalse(fragment.isStreamingAllowed(remote));
        activity.getSession().getSettings().setValue("audio-access-method", "stream");
        assertTrue(fragment.isStreamingAllowed(remote));
    }

    @Test
    public void namesExportsAfterTheirVerseWithoutTakingAnotherFilesName() throws Exception {
        // "C01.JHN.3.16" names book JHN, chapter 3, verse 16, so the export is "JHN_3_16.mp3"
        String name = fragment.getExportFileName(new BookRef("C01.JHN.3.16"), "mp3");
        File file = new File(name);
        assertEquals("JHN_3_16.mp3", file.getName());
        // The data folder, where the start has saved the reading history
        assertTrue(file.createNewFile());
        // The first name is taken now, so the same verse gets " (1)" before the extension
        assertEquals("JHN_3_16 (1).mp3", new File(fragment.getExportFileName(new BookRef("C01.JHN.3.16"), "mp3")).getName());
        // A book the app lacks: the time of day
        assertTrue(new File(fragment.getExportFileName(new BookRef("C01.XYZ.1.1"), "mp3")).getName()
                .matches("\\d{8}-\\d{6}\\.mp3"));
    }

    @Test
    public void reportsSharedContentWhenTheAppAsksForIt() {
        BookRef ref = new BookRef("C01.JHN.3.16");
        fragment.trackShareContent("text", ref);
        // With the share setting not turned on, nothing is logged under the tag
        assertTrue(ShadowLog.getLogsForTag("AB-Analytics").isEmpty());

        activity.getSession().getSettings().setValue("analytics-share", "true");
        fragment.trackShareContent("text", ref);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AB-Analytics");
        // The last log line holds the content type, then the reference's collection, book, chapter
        // and verse
        assertEquals("ShareContent {contentType=text, bookCol=C01, bookId=JHN, chapter=3, verse=16}",
                logs.get(logs.size() - 1).msg);
    }

    @Test
    public void inputButtonsStillInsertTheirTextWhenShownAgain() {
        LinearLayout panel = new LinearLayout(activity);
        fragment.populateSearchButtons(panel);
        // The search screen starts again on the same view
        fragment.populateSearchButtons(panel);

        // The view with id 2 is one of the buttons added to the panel, and its text is what
        // chosenText should hold
        panel.findViewById(2).performClick();
        assertEquals("é", fragment.chosenText);
    }
}
