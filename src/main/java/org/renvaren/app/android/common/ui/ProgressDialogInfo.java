/*
 * A mutable description of a progress dialog. The title and message are fixed at construction,
 * while the style, buttons, listener and checkbox label are set afterwards and default to nothing.
 */
package org.renvaren.app.android.common.ui;

import java.util.EnumSet;

import app.ui.model.DialogResult;

import org.renvaren.app.lib.common.model.ProgressStyle;

/**
 * ProgressDialogInfo.java
 *
 * What a progress dialog shows: title, message, progress style and buttons, and who hears them.
 *
 */
public class ProgressDialogInfo {

    private final String title;
    private final String message;
    /**
     * Stays null unless setStyle is called.
     */
    private ProgressStyle style = null;
    /**
     * Starts as an empty set, so there are no buttons unless setButtons supplies some. The set is
     * stored and returned as it is, so a caller's later changes to it show here too.
     */
    private EnumSet<DialogResult> buttons = EnumSet.noneOf(DialogResult.class);
    /**
     * Stays null unless setListener is called.
     */
    private ProgressDialogListener listener = null;
    /**
     * Starts as null rather than as an empty string.
     */
    private String checkboxText = null;

    public ProgressDialogInfo(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public ProgressStyle getStyle() {
        return style;
    }

    public void setStyle(ProgressStyle style) {
        this.style = style;
    }

    public EnumSet<DialogResult> getButtons() {
        return buttons;
    }

    public void setButtons(EnumSet<DialogResult> buttons) {
        this.buttons = buttons;
    }

    public ProgressDialogListener getListener() {
        return listener;
    }

    public void setListener(ProgressDialogListener listener) {
        this.listener = listener;
    }

    // The label of a checkbox shown under the message; none when empty
    public String getCheckboxText() {
        return checkboxText;
    }

    public void setCheckboxText(String checkboxText) {
        this.checkboxText = checkboxText;
    }
}
