/*
 * Checks which options AudioOptionsFragment lists. showOptions puts a new fragment into the
 * activity's main content and joins the items of its list adapter with '|'. The SDK version is
 * lowered by reflection to LOLLIPOP_MR1 to see the speed option drop out.
 */
package org.renvaren.app.android.scripture.audio;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioOptionsFragmentTest {

    @Test
    public void listsTheAudioOptionsWithSpeedOnlyWhereThePlayersSupportIt() {
        ScriptureActivity activity = Robolectric.buildActivity(ScriptureActivity.class).setup().get();
        // At the runner's default SDK, both the speed and phrase-highlight options are listed.
        assertEquals("audio-speed|audio-highlight-phrase|", showOptions(activity));
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field shared by every test in the process, so its value is saved
        // first and restored in finally, even if the assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            assertEquals("audio-highlight-phrase|", showOptions(activity));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    private static String showOptions(ScriptureActivity activity) {
        AudioOptionsFragment fragment = new AudioOptionsFragment();
        // replace swaps out whatever is in the main content, and commitNow creates the fragment's
        // view before getView is read.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainContent, fragment).commitNow();
        ListAdapter options = ((ListView) fragment.getView()).getAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < options.getCount(); i++) {
            // Appends each item's toString, which gives the option keys seen in the expected
            // strings.
            text.append(options.getItem(i)).append('|');
        }
        return text.toString();
    }
}
