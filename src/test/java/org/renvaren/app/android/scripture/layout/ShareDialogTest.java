/*
 * Robolectric test of ShareDialog on a live ScriptureActivity. It builds a TextItemList of two
 * items, each with an id, an icon and a label. It shows the dialog as a popup window anchored to
 * the main content, taps the "Audio" entry, and checks two results: the listener receives that
 * item's id, 101, and the popup's window is removed.
 */
package org.renvaren.app.android.scripture.layout;

import static org.junit.Assert.assertEquals;

import android.view.View;

import e.a.a.a.a.popup.TextItemList;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @Test
    public void tellsTheListenerTheIdOfTheItemTapped() {
        ScriptureActivity activity = Robolectric.buildActivity(ScriptureActivity.class).setup().get();
        final List<Integer> chosen = new ArrayList<>();
        TextItemList items = new TextItemList();
        // The ids 100 and 101 are what the listener reports, not list positions.
        items.add(100, R.drawable.ic_format_align_left_black_24, "Text");
        items.add(101, R.drawable.ic_volume_up_white_24dp, "Audio");
        ShareDialog dialog = new ShareDialog(activity, activity.getSession());
        dialog.setListener(new ShareDialog.OnShareOptionSelectedListener() {
            @Override
            public void onShareOptionSelected(int option) {
                chosen.add(option);
            }
        });
        View content = activity.findViewById(R.id.mainContent);
        // The host view is set before show is called.
        dialog.setHost(content);

        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        dialog.show(items, 0, content);
        List<View> popups = windows.getViews();
        // The newest window in the window manager is the popup that was just shown.
        View popup = popups.get(popups.size() - 1);
        ArrayList<View> found = new ArrayList<>();
        popup.findViewsWithText(found, "Audio", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();

        assertEquals(List.of(101), chosen);
        // The tap closes the popup, taking its window off the window manager.
        assertEquals(popups.size() - 1, windows.getViews().size());
    }
}
