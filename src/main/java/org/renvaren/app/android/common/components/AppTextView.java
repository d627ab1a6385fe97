package org.renvaren.app.android.common.components;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view of the app.
 */
public class AppTextView extends AppCompatTextView {

    /**
     * Only the code-based constructor; no XML attributes are taken.
     */
    public AppTextView(Context context) {
        super(context);
    }
}
