package org.renvaren.app.android.common.components;

import android.content.Context;

/**
 * StyleButton.java
 *
 * A swatch that applies a text style, such as a highlight colour, when tapped.
 *
 */
public class StyleButton extends ButtonView {

    public StyleButton(Context context) {
        super(context);
    }
}
