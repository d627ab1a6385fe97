package org.renvaren.app.android.common.ui;

import app.ui.model.DialogResult;

/**
 * ProgressDialogListener.java
 *
 * Hears a progress dialog's checkbox and buttons.
 *
 */
public interface ProgressDialogListener {

    void onCheckboxChanged(ProgressDialogHandle handle, int id, boolean checked);

    void onButtonClicked(ProgressDialogHandle handle, DialogResult result);
}
