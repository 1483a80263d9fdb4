// Stand-in for Tencent's X5 browser engine (com.tencent.smtt.sdk), an engine no registry serves:
// the X5 WebView backed by the system android.webkit.WebView (loadUrl, addJavascriptInterface,
// getSettings, onResume/onPause come from it). getView() is the view itself, and the X5 extension is an
// object whose invokeMiscMethod does nothing and answers null, as the system engine has no such modes.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class WebView extends android.webkit.WebView {

    /** The engine's extra calls; the system engine behind this stand-in has none. */
    public static class X5Extension {
        public Object invokeMiscMethod(String method, Bundle data) {
            return null;
        }
    }

    private final X5Extension extension = new X5Extension();

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public X5Extension getX5WebViewExtension() {
        return extension;
    }

    public View getView() {
        return this;
    }
}
