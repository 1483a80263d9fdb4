package com.ralnoro.bluevideo.x5;

/**
 * An object handed to page script with addJavascriptInterface; implementations add their
 * @JavascriptInterface methods.
 */
public interface WebViewJavaScriptFunction {

    void onJsFunctionCalled(String tag);
}
