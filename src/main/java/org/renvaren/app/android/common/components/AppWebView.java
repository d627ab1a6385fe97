package org.renvaren.app.android.common.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * AppWebView.java
 *
 * A web view for the app's own pages: they are loaded with the assets as their base,
 * their links go to a LinkListener, and the app runs their scripts.
 *
 */
public class AppWebView extends WebView {

    private LinkListener linkListener = null;

    public AppWebView(Context context) {
        super(context);
    }

    // No text selection by long press until configureLongPress allows it
    public void initSettings() {
        getSettings().setDefaultTextEncodingName("utf-8");
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        setLongClickable(false);
    }

    // A tapped link is passed on as it is written in the page ("R-2"), not loaded
    public void initWebClient() {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (linkListener != null) {
                    linkListener.onLinkClicked(Uri.parse(url).getLastPathSegment());
                }
                return true;
            }
        });
    }

    // The page's scripts, which runScript calls
    @SuppressLint("SetJavaScriptEnabled")
    public void initScriptInterface() {
        getSettings().setJavaScriptEnabled(true);
    }

    public void configureLongPress() {
        setOnLongClickListener(null);
        setLongClickable(true);
    }

    public void setLinkListener(LinkListener listener) {
        linkListener = listener;
    }

    public void loadHtml(String html) {
        loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    public void runScript(String script) {
        evaluateJavascript(script, null);
    }

    public void release() {
        linkListener = null;
        destroy();
    }
}
