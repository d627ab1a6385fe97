package org.renvaren.app.android.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;

import app.ui.model.DialogResult;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    public static class PlainFragment extends BaseFragment {
    }

    // The download prompt: YES/NO with an "always" checkbox, not a progress dialog
    @Test
    public void aDialogWithoutProgressStyleIsAQuestionWhoseCheckboxIsHeard() {
        ScriptureActivity activity = Robolectric.buildActivity(ScriptureActivity.class).setup().get();
        PlainFragment fragment = new PlainFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.mainContent, fragment).commitNow();
        final List<String> heard = new ArrayList<>();
        ProgressDialogInfo info = new ProgressDialogInfo("Download", "Download the audio?");
        info.setCheckboxText("Always");
        info.setButtons(EnumSet.of(DialogResult.YES, DialogResult.NO));
        info.setListener(new ProgressDialogListener() {
            @Override
            public void onCheckboxChanged(ProgressDialogHandle handle, int id, boolean checked) {
                heard.add("checked " + checked);
            }

            @Override
            public void onButtonClicked(ProgressDialogHandle handle, DialogResult result) {
            }
        });

        fragment.showDialog(info);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, "Always", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();

        assertFalse(dialog instanceof ProgressDialog);
        assertEquals(List.of("checked true"), heard);
    }
}
