/*
 * Wraps a shown Dialog and exposes only isShowing and dismiss, the calls a ProgressDialogListener
 * can make through the handle it receives.
 */
package org.renvaren.app.android.common.ui;

import android.app.Dialog;

/**
 * ProgressDialogHandle.java
 *
 * A progress dialog on screen.
 *
 */
public class ProgressDialogHandle {

    private final Dialog dialog;

    public ProgressDialogHandle(Dialog dialog) {
        this.dialog = dialog;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
