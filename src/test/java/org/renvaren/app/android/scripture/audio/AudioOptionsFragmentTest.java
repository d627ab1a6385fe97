package org.renvaren.app.android.scripture.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureActivity;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioOptionsFragmentTest {

    @Test
    public void listsTheAudioOptionsWithSpeedOnlyWhereThePlayersSupportIt() {
        ScriptureActivity activity = Robolectric.buildActivity(ScriptureActivity.class).setup().get();
        assertEquals("audio-speed|audio-highlight-phrase|", showOptions(activity));
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            assertEquals("audio-highlight-phrase|", showOptions(activity));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void aTapTurnsPhraseHighlightingOffAndThePlayingAudioMarksWholeVerses() throws Exception {
        ScriptureApp app = (ScriptureApp) RuntimeEnvironment.getApplication();
        DataSource.setFileDescriptorTransform((file, offset) -> "@" + offset);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("@" + app.getAssets().openFd("jhn-01.mp3").getStartOffset()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ScriptureActivity activity = Robolectric.buildActivity(ScriptureActivity.class).setup().get();
        // The audio bar's options button
        audioBar(activity).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView options = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.mainContent).getView();
        options.performItemClick(null, 1, 1);
        View row = options.getAdapter().getView(1, null, options);
        assertEquals("Highlight phrase by phrase|Off", ((TextView) row.findViewById(android.R.id.text1)).getText() + "|"
                + ((TextView) row.findViewById(android.R.id.text2)).getText());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Play, then the next verse: the whole verse is marked, not its first phrase
        ViewGroup controls = (ViewGroup) audioBar(activity).getChildAt(1);
        controls.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controls.getChildAt(5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Spanned text = (Spanned) ((TextView) activity.getBookFragment().getPageView().getChildAt(0)).getText();
        BackgroundColorSpan mark = text.getSpans(0, text.length(), BackgroundColorSpan.class)[0];
        assertEquals("In the beginning was the Word, and the Word was with God, and the Word was God.",
                text.subSequence(text.getSpanStart(mark), text.getSpanEnd(mark)).toString());
    }

    private static ViewGroup audioBar(ScriptureActivity activity) {
        return (ViewGroup) ((ViewGroup) activity.getBookFragment().getView().findViewById(R.id.barAudioControls)).getChildAt(0);
    }

    private static String showOptions(ScriptureActivity activity) {
        AudioOptionsFragment fragment = new AudioOptionsFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainContent, fragment).commitNow();
        ListAdapter options = ((ListView) fragment.getView()).getAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < options.getCount(); i++) {
            text.append(options.getItem(i)).append('|');
        }
        return text.toString();
    }
}
