package app.core.lib.text.common.html;

/**
 * Where an HTML page is shown: in the app's web views, or as a page of its own.
 */
public enum RenderTarget {
    APP,
    HTML
}
