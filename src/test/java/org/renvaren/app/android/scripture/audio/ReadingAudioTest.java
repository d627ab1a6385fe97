/*
 * Drives the reading screen's audio under Robolectric by pressing the audio bar's buttons and
 * moving the paused main looper's clock on as playing time, then checks the marked phrase, the
 * chapter shown, the player's state and position, and the seek bar row. Before each test,
 * registerTheAudio gives the media player shadow a length for every shipped clip and silence,
 * keyed by the clip's offset in the package. Each test changes the session or its sources first
 * and only then calls start(), which builds the activity and finds the audio bar. Tests with
 * remote audio call serveAudio, which answers every request from a local HTTP server and registers
 * the files the app would keep. After each test, stop() ends the activity, clears the locations
 * property and stops any server.
 */
package org.renvaren.app.android.scripture.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.bible.book.sax.BookXmlHandler;
import app.book.AppContext;
import app.book.Book;
import app.book.Book2;
import app.ui.model.AudioClip;
import app.ui.model.MediaEntry;
import app.ui.model.MediaType;

import c.a.a.d_2;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureActivity;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.android.scripture.player.AudioController;
import org.renvaren.app.android.scripture.player.PlaybackState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ReadingAudioTest {

    /**
     * Indexes into the row of buttons that button() reads, counted from its first child
     */
    private static final int PREVIOUS = 0, REWIND = 1, PAUSE = 2, PLAY = 3, FORWARD = 4, NEXT = 5;

    private final ScriptureApp app = (ScriptureApp) RuntimeEnvironment.getApplication();
    private final AppContext session = app.getLibrary();
    /**
     * The tests change this book's chapters and clips before start(), so the activity reads them
     * as it is built
     */
    private final Book2 john = session.getBible().findBook("JHN");
    private ActivityController<ScriptureActivity> controller;
    private AudioController audio;
    private ViewGroup bar;
    /**
     * Stays null unless serveAudio runs, so stop() only stops a server that was started
     */
    private HttpServer server = null;

    // The player shadow knows the shipped files by their place in the app's package
    private static void register(AssetFileDescriptor file, int duration) {
        // The key "@" plus the start offset matches what the transform in registerTheAudio makes
        // when the player is given a descriptor and offset; MediaInfo takes the length in ms and
        // no preparation delay
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("@" + file.getStartOffset()),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    @Before
    public void registerTheAudio() throws IOException {
        // Every descriptor source the player is given becomes "@offset", so each file packed in
        // the app is told apart by its offset alone and finds the length registered below
        DataSource.setFileDescriptorTransform((file, offset) -> "@" + offset);
        register(app.getAssets().openFd("jhn-01.mp3"), 60000);
        // 45500 ms shows as "0:45" in the length label and puts half way on the seek bar at 22750
        // ms
        register(app.getAssets().openFd("jhn-02.mp3"), 45500);
        register(app.getAssets().openFd("jhn-03.mp3"), 50000);
        register(app.getResources().openRawResourceFd(R.raw.silence_10sec), 10000);
        register(app.getResources().openRawResourceFd(R.raw.silence_1min), 60000);
    }

    @After
    public void stop() {
        // Pauses and then stops the activity, in lifecycle order; clearing the property keeps one
        // test's locations out of the next
        controller.pause().stop();
        System.clearProperty(d_2.LOCATIONS_SETTING);
        if (server != null) {
            server.stop(0);
        }
    }

    private void start() {
        // setup() runs the activity through create, start and resume; idle() then runs the work it
        // posted, before the bar is looked up
        controller = Robolectric.buildActivity(ScriptureActivity.class).setup();
        audio = controller.get().getAudioController();
        idle();
        bar = controller.get().getBookFragment().getView().findViewById(R.id.barAudioControls);
    }

    private static void idle() {
        // Runs only the tasks due now, without moving the clock
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The audio plays on for that time
    private static void play(int ms) {
        // Moves the clock on by ms and runs each task that falls due, so the shadow player's
        // position moves by the same amount
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View button(int index) {
        // The bar's first child is the top row, and its second child holds the buttons
        return ((ViewGroup) ((ViewGroup) bar.getChildAt(0)).getChildAt(1)).getChildAt(index);
    }

    private void press(int index) {
        button(index).performClick();
        // Runs the work the click posted before the test checks the result
        idle();
    }

    private MediaPlayer player() {
        return audio.getPlayer();
    }

    /**
     * Joins the text under each background colour span on the page's first view, with '|' after
     * each; one marked phrase gives, for example, "The Word became flesh|", and nothing marked
     * gives ""
     */
    private String marked() {
        TextView page = (TextView) controller.get().getBookFragment().getPageView().getChildAt(0);
        Spanned text = (Spanned) page.getText();
        StringBuilder marked = new StringBuilder();
        for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class)) {
            marked.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span))).append('|');
        }
        return marked.toString();
    }

    // The screen's update loop, a thread of its own, brings the page and the seek bar up to the audio's time
    private static void assertSoon(String expected, Supplier<String> actual) throws InterruptedException {
        // Tries up to 200 times, 20 ms apart, so about 4 s, running the main looper each time so
        // the loop's posted updates land; the last value seen is the one reported
        String seen = actual.get();
        for (int i = 0; i < 200 && !seen.equals(expected); i++) {
            Thread.sleep(20);
            idle();
            seen = actual.get();
        }
        assertEquals(expected, seen);
    }

    private void assertMarked(String expected) throws InterruptedException {
        assertSoon(expected, this::marked);
    }

    // The seek bar row: the time played, the seek bar and the chapter's length
    private View seekRow(int index) {
        return ((ViewGroup) bar.getChildAt(1)).getChildAt(index);
    }

    /**
     * Index 0 is the time played and 2 the chapter's length
     */
    private String label(int index) {
        return ((TextView) seekRow(index)).getText().toString();
    }

    // The chapters' audio from the source, its server on this machine; the folder where it is kept
    private File serveAudio(MediaEntry source) throws IOException {
        // Port 0 lets the system choose a free port, read back below for the source's URL
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A 200 reply with a single byte, whatever is asked for; lengths come from the media
            // info registered below, not from the bytes
            exchange.sendResponseHeaders(200, 1);
            exchange.getResponseBody().write(1);
            exchange.close();
        });
        server.start();
        source.setUrl("http://127.0.0.1:" + server.getAddress().getPort());
        // Added to the media list so clips can name the source by its id
        session.getSettings().getMediaList().add(source);
        File kept = new File(app.getAudioStorage().getPath(source));
        // Each audio chapter of John has its main clip moved to this source, and the clip's path
        // in the kept folder is registered with the clip's own duration
        for (Book chapter : john.getAudios()) {
            AudioClip clip = chapter.getMainItem();
            clip.setSource(source.getId());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + kept + "/" + clip.getFilename()),
                    new ShadowMediaPlayer.MediaInfo(clip.getDuration(), 0));
        }
        return kept;
    }

    // The session takes these elements of an app definition
    private void define(String elements) throws Exception {
        // The elements are wrapped in an app-definition root and parsed into the session by the
        // handler
        BookXmlHandler handler = new BookXmlHandler();
        handler.setLibrary(session);
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(
                ("<app-definition>" + elements + "</app-definition>").getBytes()), handler);
    }

    private void seek(int progress) {
        SeekBar seekBar = (SeekBar) seekRow(1);
        // The seek bar's scale runs to 2000, so 1000 is half way: 22750 ms of the 45500 ms
        // chapter, or 30000 ms of a 60 s one
        seekBar.setProgress(progress);
        // Calls the listener itself with fromUser true, so the app takes the change as the user's
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, progress, true);
        idle();
    }

    @Test
    public void playMarksEachSegmentInTurnAndGoesOnToTheNextChapter() throws Exception {
        start();
        press(PLAY);
        assertEquals(PlaybackState.PLAYING, audio.getState());
        play(1000);
        assertMarked("The Word became flesh|");
        play(2000);
        assertMarked("In the beginning was the Word,|");
        play(3000);
        assertMarked("and the Word was with God,|");
        // Timings give no seek bar
        assertEquals(View.GONE, bar.getChildAt(1).getVisibility());

        // 1000 + 2000 + 3000 + 55000 is 61000 ms, 1 s past chapter 1's 60000 ms, so chapter 2 is
        // playing
        play(55000);
        assertEquals(2, session.getCurrentChapter().getPageNumber());
        assertTrue(player().isPlaying());
        assertEquals(View.VISIBLE, bar.getChildAt(1).getVisibility());
        play(10000);
        press(PAUSE);
        // 1 s into chapter 2 plus 10 s more gives "0:11"; 45500 ms gives "0:45"
        assertEquals("0:11", label(0));
        assertEquals("0:45", label(2));
        // 11 of 45.5 s on the 2000 scale is about 483, allowed 5 either way
        assertEquals(2000 * 11 / 45.5, ((SeekBar) seekRow(1)).getProgress(), 5);
    }

    @Test
    public void silencePadsAChapterAndClipsPlayInTurn() {
        // Chapter 2's file lasts 45500 ms; a 50 s chapter leaves silence to play after it
        john.findPage(2).getAudio().setDurationSeconds(50);
        Book chapter3 = john.findPage(3).getAudio();
        String[] files = {"jhn-03.mp3", "jhn-01.mp3"};
        for (int i = 0; i < files.length; i++) {
            AudioClip clip = chapter3.addItem();
            clip.setId(files[i]);
            clip.setFilename(files[i]);
            clip.setSource("A1");
            // The two clips last 50000 and 60000 ms
            clip.setDuration(50000 + 10000 * i);
        }
        session.setCurrentChapter(john.findPage(2));
        start();
        press(PLAY);
        // 46000 ms is past the 45500 ms file, inside the silence
        play(46000);
        assertTrue(audio.getCurrentEntry().isSilence() && player().isPlaying());
        // 46000 + 4000 reaches the 50 s given for chapter 2
        play(4000);
        assertEquals(3, session.getCurrentChapter().getPageNumber());
        assertEquals(2, audio.getEntries().size());
        play(50000);
        assertEquals(1, audio.getEntryIndex());
        // Android starts the player linked as the next one
        player().start();
        // After the second clip's 60000 ms the playback pauses instead of going on
        play(60000);
        assertEquals(PlaybackState.PAUSED, audio.getState());
    }

    // Whether at most one of the screen's update loops runs, leaving out the threads given
    private static String oneUpdateLoop(Set<Thread> others) {
        // Counts the live threads outside the given set that have a frame of a class whose name
        // ends "$UpdateLoop"; the answer is a string so assertSoon can poll it
        return Boolean.toString(Thread.getAllStackTraces().entrySet().stream().filter(thread -> !others.contains(thread.getKey())
                && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().endsWith("$UpdateLoop"))).count() < 2);
    }

    @Test
    public void aClipLookedForOnTheDevicePlaysWhenTheClipBeforeEnds() throws Exception {
        File kept = serveAudio(new MediaEntry("D1", MediaType.DOWNLOAD));
        Book chapter3 = john.findPage(3).getAudio();
        for (String file : new String[] {"jhn-03.mp3", "jhn-02.mp3", "jhn-01.mp3"}) {
            // Each file is made empty in the kept folder, so the search finds it on the device
            assertTrue((kept.exists() || kept.mkdirs()) && new File(kept, file).createNewFile());
            AudioClip clip = chapter3.addItem();
            clip.setId(file);
            clip.setFilename(file);
            clip.setSource("D1");
        }
        session.setCurrentChapter(john.findPage(3));
        // Background tasks run in the calling thread, so the search on the device ends within the
        // press
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start();
        // Threads alive before play, so only loops that play starts are counted
        Set<Thread> others = Thread.getAllStackTraces().keySet();
        press(PLAY);
        // 96500 ms takes the playback past the first two clips, so the third, at index 2, plays
        play(96500);
        assertEquals(2, audio.getEntryIndex());
        assertTrue(player().isPlaying());
        assertSoon("true", () -> oneUpdateLoop(others));
    }

    @Test
    public void playsFromTheVerseChosenAndANamedClip() throws Exception {
        start();
        BookFragment reader = controller.get().getBookFragment();
        Spanned text = (Spanned) ((TextView) reader.getPageView().getChildAt(0)).getText();
        int verse3 = text.toString().indexOf("All things");
        text.getSpans(verse3, verse3, ClickableSpan.class)[0].onClick(reader.getPageView());
        // The second child of the bottom toolbars is the selection bar shown after the verse is
        // tapped; its play button is clicked next
        ViewGroup selectionBar = (ViewGroup) ((ViewGroup) reader.getView().findViewById(R.id.bottomToolbars)).getChildAt(1);
        ((ViewGroup) selectionBar.getChildAt(1)).getChildAt(0).performClick();
        idle();
        // The verse tapped starts at 12200 ms into the chapter's audio
        assertEquals(12200, player().getCurrentPosition(), 100);
        assertMarked("All things were made through him.|");

        define("<audio><filename id=\"bell\">jhn-02.mp3</filename></audio>");
        // The named clip is added after the chapter's audio, as entry 1
        reader.playAudioClip("bell");
        MediaPlayer bell = audio.getEntries().get(1).getPlayer();
        play(1000);
        assertEquals(1000, bell.getCurrentPosition(), 100);
    }

    @Test
    public void pauseKeepsThePlaceThatPlayGoesOnFrom() throws Exception {
        start();
        press(PLAY);
        play(5000);
        press(PAUSE);
        assertEquals(PlaybackState.PAUSED, audio.getState());
        assertEquals(View.VISIBLE, button(PLAY).getVisibility());
        // Each button shows its word over its stand-in icon
        assertEquals("Play", button(PLAY).getContentDescription());
        assertEquals("Pause", button(PAUSE).getContentDescription());
        int place = player().getCurrentPosition();
        // While paused the position must stay where it was, however long the clock runs
        play(5000);
        assertEquals(place, player().getCurrentPosition());
        press(PLAY);
        assertEquals(View.GONE, button(PLAY).getVisibility());
        play(1000);
        assertEquals(place + 1000, player().getCurrentPosition(), 100);
    }

    @Test
    public void skipsByVerseAndPhraseAndBackToThePreviousChapter() throws Exception {
        start();
        press(PLAY);
        play(3000);
        assertMarked("In the beginning was the Word,|");
        press(NEXT);
        assertMarked("The same was in the beginning with God.|");
        // NEXT goes to the start of the next verse, 9000 ms into the chapter
        assertEquals(9000, player().getCurrentPosition(), 100);
        press(FORWARD);
        assertMarked("All things were made through him.|");
        press(REWIND);
        assertMarked("The same was in the beginning with God.|");
        // The verse before the first: the chapter's start, its heading
        press(PREVIOUS);
        assertMarked("The Word became flesh|");
        assertEquals(0, player().getCurrentPosition(), 100);
        press(NEXT);
        assertMarked("In the beginning was the Word,|");

        // Past the last verse the next chapter; within its first 3 s back to the last verse of this one, still playing
        for (String verse : new String[] {"The same was in the beginning with God.|", "All things were made through him.|",
                "In him was life, and the life was the light of men.|"}) {
            press(NEXT);
            assertMarked(verse);
        }
        press(NEXT);
        assertEquals(2, session.getCurrentChapter().getPageNumber());
        // 2000 ms into chapter 2 is within the 3 s in which PREVIOUS goes back a chapter
        play(2000);
        press(PREVIOUS);
        assertEquals(1, session.getCurrentChapter().getPageNumber());
        assertMarked("In him was life, and the life was the light of men.|");
        play(1000);
        assertEquals(PlaybackState.PLAYING, audio.getState());
        // Chapter 1's last verse starts near 20500 ms, so 1 s of play gives 21500
        assertEquals(21500, player().getCurrentPosition(), 100);
    }

    @Test
    public void aTapInTheAudioOptionsTurnsPhraseHighlightingOffAndWholeVersesAreMarked() throws Exception {
        start();
        // The audio bar's options button
        ((ViewGroup) bar.getChildAt(0)).getChildAt(2).performClick();
        idle();
        ListView options = (ListView) controller.get().getSupportFragmentManager().findFragmentById(R.id.mainContent).getView();
        // Item 1 is the phrase by phrase setting, turned off by the tap
        options.performItemClick(null, 1, 1);
        View row = options.getAdapter().getView(1, null, options);
        assertEquals("Highlight phrase by phrase|Off", ((TextView) row.findViewById(android.R.id.text1)).getText() + "|"
                + ((TextView) row.findViewById(android.R.id.text2)).getText());
        controller.get().onBackPressed();
        idle();
        // The bar is looked up again after the back press, so the presses below reach the bar now
        // shown
        bar = controller.get().getBookFragment().getView().findViewById(R.id.barAudioControls);
        press(PLAY);
        play(3000);
        // With phrases off the whole verse is marked as one span
        assertMarked("In the beginning was the Word, and the Word was with God, and the Word was God.|");
    }

    @Test
    public void theSeekBarShowsPerItsStyleAndPlaysFromWhereTheUserPutsIt() throws Exception {
        File kept = serveAudio(new MediaEntry("D1", MediaType.DOWNLOAD));
        assertTrue(kept.mkdirs() && new File(kept, "jhn-01.mp3").createNewFile());
        List<Runnable> lookUps = new ArrayList<>();
        // Background tasks are held in lookUps, so the search on the device waits until the test
        // runs it
        ShadowPausedAsyncTask.overrideExecutor(lookUps::add);
        session.getSettings().setValue("audio-seekbar-style", "always");
        start();
        assertEquals(View.VISIBLE, bar.getChildAt(1).getVisibility());
        // Put half way while the audio is looked for on the device
        press(PLAY);
        // The seek happens while the search is still pending and is kept until the clip is found
        seek(1000);
        // Runs the held search, after which the clip plays from the position put
        lookUps.remove(0).run();
        idle();
        assertEquals(30000, player().getCurrentPosition(), 100);
        // And while it plays
        seek(500);
        assertEquals(15000, player().getCurrentPosition(), 100);
        assertSoon("0:15", () -> label(0));
    }

    @Test
    public void playStartsWhereTheUserPutTheSeekBar() {
        session.setCurrentChapter(john.findPage(2));
        start();
        // Before any play: half way on John 2's 45500 ms gives "0:22" and then 22750 ms
        seek(1000);
        assertEquals("0:22", label(0));
        press(PLAY);
        assertEquals(22750, player().getCurrentPosition(), 100);
    }

    @Test
    public void aPositionPutOnTheSeekBarIsDroppedOnAnotherChapter() {
        session.setCurrentChapter(john.findPage(2));
        start();
        // A finger on the middle of John 2's seek bar, then the pager dragged on to John 3
        BookFragmentTest.drag(seekRow(1), 0);
        assertEquals("0:22", label(0));
        BookFragmentTest.drag(((ViewGroup) controller.get().findViewById(R.id.pagerContainer)).getChildAt(0), -200);
        press(PLAY);
        // The position belonged to John 2, so John 3 plays from its start
        assertEquals(0, player().getCurrentPosition(), 100);
    }

    @Test
    public void aChapterSwipedToAfterAPausePlaysItsOwnAudio() {
        session.setCurrentChapter(john.findPage(2));
        start();
        press(PLAY);
        play(5000);
        press(PAUSE);
        BookFragmentTest.drag(((ViewGroup) controller.get().findViewById(R.id.pagerContainer)).getChildAt(0), -200);
        press(PLAY);
        assertEquals(3, session.getCurrentChapter().getPageNumber());
        // The player holds John 3's clip, 50000 ms long, not the paused John 2
        assertEquals(50000, player().getDuration());
        assertEquals(0, player().getCurrentPosition(), 100);
    }

    @Test
    public void aSourceThatStreamsIsPlayedFromItsServerWithoutADownload() throws Exception {
        // A source with both modes, so the automatic streaming setting below decides
        define("<audio-sources><audio-source id=\"S1\" type=\"download\" modes=\"download stream\"/></audio-sources>");
        MediaEntry source = session.getSettings().getMediaList().getEntry("S1");
        serveAudio(source);
        String url = source.getUrl() + "/jhn-01.mp3";
        // The stream URL gets a 60000 ms length, since the player reads from the URL and not from
        // a file
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        session.getSettings().setValue("audio-streaming-mode", "automatic");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start();
        press(PLAY);
        assertTrue(player().isPlaying());
        assertEquals(DataSource.toDataSource(url), shadowOf(player()).getDataSource());
        // Streaming plays the file from the server with no request to the download manager
        assertEquals(0, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
    }

    @Test
    public void aChapterWaitingForItsPrefetchPlaysWhenTheDownloadEnds() throws Exception {
        MediaEntry source = new MediaEntry("D1", MediaType.DOWNLOAD);
        File kept = serveAudio(source);
        assertTrue(kept.mkdirs() && new File(kept, "jhn-01.mp3").createNewFile());
        // Downloads go ahead without asking; only chapter 1's file is on the device
        session.getSettings().setValue("audio-download-mode", "automatic");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start();
        press(PLAY);
        play(61000);
        assertEquals(2, session.getCurrentChapter().getPageNumber());
        // Chapter 2 is shown but has no player while its file is still downloading
        assertEquals(null, player());
        // The download manager wrote chapter 2's file and says so
        assertTrue(new File(kept, "jhn-02.mp3").createNewFile());
        // Sends the broadcast the download manager would send when a download ends
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        idle();
        assertTrue(player().isPlaying());
        assertFalse(controller.get().isDownloading(source.getUrl() + "/jhn-02.mp3"));
    }

    @Test
    public void missingAudioIsDownloadedWhenTheUserSaysSoAndTheNextChapterBeforeItIsPlayed() throws Exception {
        File kept = serveAudio(new MediaEntry("D1", MediaType.DOWNLOAD));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start();
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, play can only report that a connection is needed
        shadowOf(network).setActiveNetworkInfo(null);
        press(PLAY);
        assertEquals("Connect to the internet to download the audio.", ShadowToast.getTextOfLatestToast());

        shadowOf(network).setActiveNetworkInfo(online);
        press(PLAY);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download audio", shadowOf(prompt).getTitle());
        // Yes, and without asking from now on
        ArrayList<View> always = new ArrayList<>();
        prompt.getWindow().getDecorView().findViewsWithText(always, "Always download without asking", View.FIND_VIEWS_WITH_TEXT);
        always.get(0).performClick();
        assertEquals("No", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(player().isPlaying());
        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        // Chapter 1's file, then chapter 2's, both kept in the source's folder
        assertEquals(2, downloads.getRequestCount());
        assertEquals("file://" + kept + "/jhn-01.mp3", shadowOf(downloads.getRequest(0)).getDestination().toString());
        assertEquals("file://" + kept + "/jhn-02.mp3", shadowOf(downloads.getRequest(1)).getDestination().toString());
    }

    @Test
    public void fcbhAudioIsDownloadedFromTheServerItsLookUpNames() throws Exception {
        MediaEntry source = new MediaEntry("ENGESV", MediaType.FCBH);
        serveAudio(source);
        // The locations property points the app at the local server, and stop() clears it after
        // the test
        System.setProperty(d_2.LOCATIONS_SETTING, source.getUrl());
        session.getSettings().setValue("audio-download-mode", "automatic");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start();
        press(PLAY);
        assertTrue(player().isPlaying());
        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        // The request URLs are the server's URL, then the source id, then the file name
        assertEquals(source.getUrl() + "/ENGESV/jhn-01.mp3", shadowOf(downloads.getRequest(0)).getUri().toString());
        assertEquals(source.getUrl() + "/ENGESV/jhn-02.mp3", shadowOf(downloads.getRequest(1)).getUri().toString());
    }
}
