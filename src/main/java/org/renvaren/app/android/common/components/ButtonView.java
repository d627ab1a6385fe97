package org.renvaren.app.android.common.components;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * ButtonView.java
 *
 * A text that acts as a button.
 *
 */
public class ButtonView extends AppCompatTextView {

    public ButtonView(Context context) {
        super(context);
        setClickable(true);
        setFocusable(true);
    }
}
