/*
 * Robolectric tests of the selection bar on the reading screen. The fields are initialised anew
 * for each test, so every test gets a fresh activity and its own page TextView. selectVerse taps
 * the ClickableSpan at the start of John 1:3, which shows the bar. button then finds a shown bar
 * button by its icon resource, and click presses it and idles the looper. share goes one step
 * further, choosing an entry in the share popup and returning the intent wrapped in the started
 * chooser.
 */
package org.renvaren.app.android.scripture.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import app.annotation.io.AnnotationHtmlRenderer;
import app.annotation.io.AnnotationList;
import app.annotation.io.AnnotationParserFactory;
import app.book.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.common.components.StyleButton;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureActivity;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.android.scripture.adapters.BookPagerAdapter;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

// The reading screen's selection bar on John 1:3 of the shipped book
@RunWith(RobolectricTestRunner.class)
public class SelectionBarTest {

    /**
     * The expected verse text, matched in the highlight, the clipboard, the shared text and the
     * rendered bookmark.
     */
    static final String VERSE = "All things were made through him. Without him, nothing was made that has been made.";

    private final ScriptureApp app = (ScriptureApp) RuntimeEnvironment.getApplication();
    private final AppContext session = app.getLibrary();
    final ScriptureActivity activity = Robolectric.buildActivity(ScriptureActivity.class).setup().get();
    private final BookFragment screen = activity.getBookFragment();
    /**
     * Goes from the pager container's first child, a ViewPager, to its adapter's primary page,
     * then takes the first child of that page view, which holds the chapter's text.
     */
    private final TextView page = (TextView) ((BookPagerAdapter) ((ViewPager) ((ViewGroup) screen.getView()
            .findViewById(R.id.pagerContainer)).getChildAt(0)).getAdapter()).getPrimaryItem().getPageView().getChildAt(0);

    // FileProvider keeps the folders of the first test that shares a file; each test has folders of its own
    @Before
    public void forgetSharedFolders() throws Exception {
        // The private static field is read with get(null) after setAccessible. getDeclaredField
        // throws if the field name is absent, failing every test in setup.
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
    }

    void selectVerse() {
        Spanned text = (Spanned) page.getText();
        int at = text.toString().indexOf("All things");
        // A zero-width range at the verse's first character finds the ClickableSpan covering it,
        // and calling its onClick stands in for a tap on the verse.
        text.getSpans(at, at, ClickableSpan.class)[0].onClick(page);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The shown views of the screen of a type, in order
    <T extends View> ArrayList<T> shown(View view, Class<T> type, ArrayList<T> found) {
        // isShown is true only when the view and all its ancestors are visible. Views are added
        // before their children, so the list keeps the order of the view tree.
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        // The instanceof test in the loop condition means leaf views skip the loop entirely.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    ImageButton button(int icon) {
        for (ImageButton button : shown(screen.getView(), ImageButton.class, new ArrayList<>())) {
            // Matches the resource id the shadow drawable was created from. The method returns the
            // first shown button with that icon, or null when none is shown;
            // theBookmarkIsSetKeptAndListed relies on that null to check that the icon changed.
            if (shadowOf(button.getDrawable()).getCreatedFromResId() == icon) {
                return button;
            }
        }
        return null;
    }

    void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Selects the verse, and the share choice in the share dialog
    private Intent share(String choice) {
        selectVerse();
        click(button(R.drawable.ic_share_black_24dp));
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        ArrayList<View> found = new ArrayList<>();
        // The last view in the window manager is the newest window, the share popup. Its entries
        // are found by their label text.
        windows.getViews().get(windows.getViews().size() - 1).findViewsWithText(found, choice, View.FIND_VIEWS_WITH_TEXT);
        click(found.get(0));
        // The started activity is a chooser. The real share intent travels in its EXTRA_INTENT
        // extra.
        return shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    File saved(String name) {
        // Exports and annotations are written into the library's resolved data folder for the
        // current collection.
        return new File(app.getAppLibrary().resolveDir(session.getDataDir()), name);
    }

    @Test
    public void theBookmarkIsSetKeptAndListed() throws Exception {
        selectVerse();
        click(button(R.drawable.ic_bookmark_border_black_24dp));
        assertNotNull(button(R.drawable.ic_bookmark_black_24dp));

        AnnotationList kept = new AnnotationList();
        AnnotationParserFactory parser = new AnnotationParserFactory();
        parser.setAnnotations(kept);
        // The bookmark is read back from the saved annotation file for collection C01, book JHN,
        // chapter 1. It is parsed into an AnnotationList and rendered to HTML, which must contain
        // the verse.
        try (InputStream in = new FileInputStream(saved("a-C01-JHN-001.xml"))) {
            parser.parse(in);
        }
        assertTrue(new AnnotationHtmlRenderer(session).renderAnnotations(kept).contains(VERSE));
    }

    @Test
    public void aHighlightColourOfTheStylesIsAppliedAndCleared() {
        selectVerse();
        click(button(R.drawable.ic_border_color_black_24dp));
        ArrayList<StyleButton> colours = shown(screen.getView(), StyleButton.class, new ArrayList<>());
        // The highlight button shows four colour buttons. The first applies a colour, and the
        // fourth, used below, removes the highlight.
        assertEquals(4, colours.size());
        click(colours.get(0));
        Spanned text = (Spanned) page.getText();
        BackgroundColorSpan highlight = text.getSpans(0, text.length(), BackgroundColorSpan.class)[0];
        // Compares the full ARGB value of the applied colour.
        assertEquals(0xFFFFF59D, highlight.getBackgroundColor());
        assertEquals(VERSE, text.subSequence(text.getSpanStart(highlight), text.getSpanEnd(highlight)).toString());

        // The verse is selected again before the second colour choice.
        selectVerse();
        click(button(R.drawable.ic_border_color_black_24dp));
        click(colours.get(3));
        text = (Spanned) page.getText();
        assertEquals(0, text.getSpans(0, text.length(), BackgroundColorSpan.class).length);
    }

    @Test
    public void aNoteIsAdded() {
        selectVerse();
        click(button(R.drawable.ic_note_black_24dp));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The note goes into the first shown EditText of the dialog, and the positive button saves
        // it as the chapter's first annotation item.
        shown(dialog.getWindow().getDecorView(), EditText.class, new ArrayList<>()).get(0).setText("Creation");
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Creation", session.getCurrentChapter().getAnnotationItems().get(0).getText());
    }

    @Test
    public void theVerseIsCopiedSharedAsTextAndDrawnOnAnImage() {
        selectVerse();
        click(button(R.drawable.ic_content_copy_black_24dp));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the reference on its own line, followed by the verse.
        assertEquals("John 1:3\n" + VERSE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertEquals("John 1:3\n" + VERSE, share("Share text").getStringExtra(Intent.EXTRA_TEXT));

        selectVerse();
        click(button(R.drawable.ic_image_black_24));
        // The image is shared as a JPEG through the same chooser wrapping.
        assertEquals("image/jpeg", ((Intent) shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void theVersesAudioIsSharedAsAnMp3AndAsAVideo() throws Exception {
        // Permission to write external storage is granted before the audio export.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("audio/mpeg", share("Share audio").getType());
        // Verse 3 runs from 12.2 s to 20.5 s of the chapter's audio
        assertEquals(8.3, duration(saved("JHN_1_3.mp3")), 0.1);
        // A second export: "JHN_1_3 (1).mp3"
        assertEquals("audio/mpeg", share("Share audio").getType());

        share("Share video");
        // The video export must leave a non-empty .mov file, and the latest dialog must no longer
        // be showing afterwards.
        assertTrue(saved("JHN_1_3.mov").length() > 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // The media file's length in seconds, as ffprobe measures it
    private static double duration(File file) throws Exception {
        // Runs ffprobe from the PATH. With "csv=p=0", it prints only the duration in seconds.
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getPath()).start();
        // readAllBytes reads until ffprobe closes its output; trim drops the trailing newline
        // before parsing.
        return Double.parseDouble(new String(ffprobe.getInputStream().readAllBytes()).trim());
    }

    @Test
    public void playingFromTheVerseStartsTheChapterAudioThere() {
        // Every media source reports a 60000 ms duration and no preparation delay, so the chapter
        // audio can be prepared and sought.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        selectVerse();
        click(button(R.drawable.ic_action_playback_play_dark));
        assertTrue(screen.getCurrentPlayer().isPlaying());
        // Playback starts at 12200 ms, the 12.2 s where verse 3 begins.
        assertEquals(12200, screen.getCurrentPlayer().getCurrentPosition());
    }
}
