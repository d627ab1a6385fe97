/*
 * Shows TextSizePopup over a Robolectric activity and drives it through its views. Host records
 * the popup's callbacks, keeping the last font size reported and counting theme changes, so the
 * test can check that moving the seek bar and clicking a theme swatch reach the host. A background
 * rule naming BackgroundColor is added to the style sheet before the popup is built.
 */
package e.a.a.a.a.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import app.book.AppContext;
import app.core.PopupHost;
import app.core.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextSizePopupTest {

    public static class Host extends PopupHost {
        /**
         * Last size passed to onFontSizeChanged.
         */
        int fontSize;
        /**
         * Number of onThemeChanged calls so far.
         */
        int themeChanges;

        @Override
        public void onFontSizeChanged(int fontSize) {
            this.fontSize = fontSize;
        }

        @Override
        public void onThemeChanged() {
            themeChanges++;
        }
    }

    @Test
    public void popupChangesTheFontSizeAndATapOnASwatchChangesTheTheme() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        AppContext appContext = new AppContext();
        appContext.getSettings().getStyleSheet().addRule("ui.background").setProperty("background-color", "BackgroundColor");
        TextSizePopup popup = new TextSizePopup(host, appContext);
        // Progress 20 shows as 10 on a seek bar with a maximum of 50, and moving it to 14 reports
        // 24, so the bar's position and the size always differ by 10 in these two cases.
        popup.setProgress(20);
        popup.show(1);
        assertTrue(popup.isShowing());

        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        SeekBar seekBar = content.findViewById(R.id.seekBarTextSize);
        assertEquals(50, seekBar.getMax());
        assertEquals(10, seekBar.getProgress());
        seekBar.setProgress(14);
        assertEquals(24, host.fontSize);

        // The swatches are the second child of the inside view, three of them to match the three
        // themes, each tagged with its theme's name.
        ViewGroup swatches = (ViewGroup) ((ViewGroup) content.findViewById(ResourceIds.insideView)).getChildAt(1);
        assertEquals(3, swatches.getChildCount());
        View dark = swatches.findViewWithTag("Dark");
        // The swatch's fill is read from its GradientDrawable, and Dark's is black.
        assertEquals(Color.BLACK, ((GradientDrawable) dark.getBackground()).getColor().getDefaultColor());
        // The click sets the current theme, tells the host once and closes the popup.
        dark.performClick();
        assertEquals("Dark", appContext.getSettings().getCurrentTheme());
        assertEquals(1, host.themeChanges);
        assertFalse(popup.isShowing());
    }
}
