/*
 * Exercises two BaseFragment helpers on a fragment hosted in a started ScriptureActivity. The
 * first builds a ProgressDialogInfo with a checkbox and YES/NO buttons, shows it through
 * showDialog, and clicks the checkbox in the dialog that appears. The second creates a real file
 * under the app's external files directory, opens it through openFile, and reads the content URI
 * and flag from the intent the activity was asked to start.
 */
package org.renvaren.app.android.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import app.ui.model.DialogResult;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    /**
     * Gives BaseFragment a concrete subclass with nothing added, so its methods can be called as
     * they stand. Public and static with the implicit no-argument constructor, which a fragment
     * needs if it is to be re-created.
     */
    public static class PlainFragment extends BaseFragment {
    }

    // The download prompt: YES/NO with an "always" checkbox, not a progress dialog
    @Test
    public void aDialogWithoutProgressStyleIsAQuestionWhoseCheckboxIsHeard() {
        ScriptureActivity activity = Robolectric.buildActivity(ScriptureActivity.class).setup().get();
        PlainFragment fragment = new PlainFragment();
        // commitNow attaches the fragment at once, so it already has its activity when showDialog
        // or openFile runs.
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
        // The cast holds only if showDialog built an AlertDialog, and the assertion below then
        // checks it is not the ProgressDialog subclass.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // Collects every view under the dialog's window whose text contains "Always" and clicks
        // the first. The single report of true means the box starts unchecked and one click ticks
        // it.
        dialog.getWindow().getDecorView().findViewsWithText(found, "Always", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();

        assertFalse(dialog instanceof ProgressDialog);
        assertEquals(List.of("checked true"), heard);
    }

    // Android 7 and later refuse a file: URI handed to another app
    @Test
    public void aFileIsOpenedThroughTheAppsFileProvider() throws Exception {
        ScriptureActivity activity = Robolectric.buildActivity(ScriptureActivity.class).setup().get();
        PlainFragment fragment = new PlainFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.mainContent, fragment).commitNow();
        File file = new File(activity.getExternalFilesDir(null), "audio/jhn-01.mp3");
        // Because of the short-circuit, createNewFile runs only if mkdirs made the audio
        // directory.
        assertTrue(file.getParentFile().mkdirs() && file.createNewFile());
        fragment.openFile(file.getPath());
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        // The authority is the package name plus ".file.provider". The external files root maps to
        // "external", and the file's path below that root follows it.
        assertEquals("content://org.renvaren.app.android.scripture.file.provider/external/audio/jhn-01.mp3", intent.getData().toString());
        // Compared with equals, so the read grant must be the only flag set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags());
    }
}
