package app.core;

import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import e.a.a.a.a.popup.TextConfigPopup;

/**
 * PopupHost.java
 *
 * An activity that shows popups over its content and hears the text-size popup's changes.
 *
 */
public abstract class PopupHost extends AppCompatActivity implements TextConfigPopup.OnTextConfigChangeListener {

    // The view that popups are placed over
    public View getContentLayout() {
        return findViewById(android.R.id.content);
    }

    public boolean isTopBarShown() {
        ActionBar actionBar = getSupportActionBar();
        return actionBar != null && actionBar.isShowing();
    }
}
