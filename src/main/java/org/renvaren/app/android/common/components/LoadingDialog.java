/*
 * create builds, shows and wraps a progress dialog in one call; the caller keeps the returned
 * object and calls dismiss when loading ends.
 */
package org.renvaren.app.android.common.components;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * LoadingDialog.java
 *
 * A spinning dialog shown while something loads.
 *
 */
public class LoadingDialog {

    private final ProgressDialog dialog;

    private LoadingDialog(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    public static LoadingDialog create(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        // Because it is not cancelable, a back press or an outside tap cannot close it; only
        // dismiss does.
        dialog.setCancelable(false);
        dialog.show();
        return new LoadingDialog(dialog);
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
