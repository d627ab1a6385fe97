package org.renvaren.app.android.scripture.components;

import android.view.View;
import android.widget.LinearLayout;

/**
 * TextSelectBar.java
 *
 * A bar shown while text is selected: its layout, the shadow along its top edge and the row
 * that holds its buttons, coloured by an interface style.
 *
 */
public class TextSelectBar {

    private final LinearLayout layout;
    private final View shadow;
    private final LinearLayout contentLayout;
    private final String styleName;

    public TextSelectBar(LinearLayout layout, View shadow, LinearLayout contentLayout, String styleName) {
        this.layout = layout;
        this.shadow = shadow;
        this.contentLayout = contentLayout;
        this.styleName = styleName;
    }

    public LinearLayout getLayout() {
        return layout;
    }

    public LinearLayout getContentLayout() {
        return contentLayout;
    }

    public View getShadow() {
        return shadow;
    }

    // Whether any of its buttons is shown
    public boolean hasButtons() {
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            if (contentLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }
}
