package org.renvaren.app.android.common.components;

/**
 * Told of a link that the user tapped in a web view.
 */
public interface LinkListener {

    void onLinkClicked(String uri);
}
