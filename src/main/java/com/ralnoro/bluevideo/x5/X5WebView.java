/*
 * A WebView that sets itself up in both constructors: script and DOM storage on, script allowed to
 * open windows, pages laid out at their wide viewport and zoomed out to fit, and pinch zoom
 * without on-screen buttons.
 */
package com.ralnoro.bluevideo.x5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's browser view on the X5 engine: script, DOM storage and zoom on, pages fitted to the
 * width, and links opened in the same view.
 */
public class X5WebView extends com.tencent.smtt.sdk.WebView {

    public X5WebView(Context context) {
        super(context);
        setUp();
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUp() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links load in this same view and are reported as handled; any
                // other scheme returns false and is left to the default handling.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }
        });
    }
}
