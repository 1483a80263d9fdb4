/*
 * Shows one web page in a WebView: the title comes from the "name" extra, or the app name when it
 * is empty, and the page comes from the "reurl" extra. setWebView must configure the view before
 * the first load. After that, the chrome client drives the progress bar and the empty-page image,
 * and the back key steps through the page history before leaving.
 */
package com.ralnoro.bluevideo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.bluevideo.R;

/**
 * A service's or a goods item's web page: titled with extra "name", loading extra "reurl". Links
 * open in the same view; back goes back through the page's history first.
 */
@ContentView(R.layout.activity_fuwu_webview_layout)
public class FuwuWebviewActivity extends ActionBarBaseActivity {

    @ViewInject(R.id.fuwu_webview)
    private WebView fuwu_webview;
    @ViewInject(R.id.progressbar)
    private ProgressBar progressbar;
    @ViewInject(R.id.webview_null_iv)
    private ImageView webview_null_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields, so it must run before setWebView and the loads below touch
        // fuwu_webview.
        ViewUtils.inject(this);
        String name = getIntent().getStringExtra("name");
        showBackBar(TextUtils.isEmpty(name) ? getString(R.string.app_name) : name);
        setWebView();
        String reurl = getIntent().getStringExtra("reurl");
        if (!TextUtils.isEmpty(reurl)) {
            fuwu_webview.loadUrl(reurl);
        } else {
            // With no URL nothing loads, so onProgressChanged never reaches 100 to hide the bar;
            // the empty-page image stays as the layout sets it.
            progressbar.setVisibility(View.GONE);
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView() {
        WebSettings webSettings = fuwu_webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Wide viewport plus overview mode lays the page out at its own width and then zooms it
        // out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        fuwu_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links are loaded in this same view and consumed; any other scheme
                // returns false and is left to the WebView's default handling.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }
        });
        fuwu_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressbar.setProgress(newProgress);
                // Only 100 hides the bar and the empty-page image; any lower value, e.g. 10 after
                // a later link is tapped, shows the bar again.
                if (newProgress == 100) {
                    progressbar.setVisibility(View.GONE);
                    webview_null_iv.setVisibility(View.GONE);
                } else {
                    progressbar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with history goes back one page and consumes the key; with no history the key falls
        // through to the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && fuwu_webview.canGoBack()) {
            fuwu_webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the activity it belongs to still
        // exists.
        fuwu_webview.destroy();
        super.onDestroy();
    }
}
