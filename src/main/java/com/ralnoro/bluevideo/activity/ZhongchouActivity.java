/*
 * Shows one fixed page in a system WebView with a back button and a loading dialog. onCreate
 * injects views, configures the WebView in setWebView, which also shows the dialog, then loads the
 * page and sets up the action bar buttons from ActionBarBaseActivity. Images are held back until
 * the page finishes, and the dialog, progress bar and placeholder image are cleared when progress
 * reaches 100.
 */
package com.ralnoro.bluevideo.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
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
import com.ralnoro.bluevideo.fragment.ProgressDialogFragment;

/**
 * ViewUtils.inject in onCreate applies this layout and fills the ViewInject fields before
 * setWebView uses them.
 */
@ContentView(R.layout.fragment_zhong_chou_layout)
public class ZhongchouActivity extends ActionBarBaseActivity{
    @ViewInject(R.id.fuwu_webview_jmt)
    private WebView fuwu_webview;
    private WebSettings webSettings;
    @ViewInject(R.id.progressbar_jmt)
    private ProgressBar progressbar;
    @ViewInject(R.id.webview_null_iv_jmt)
    private ImageView webview_null_iv;

    private ProgressDialogFragment myDialog;
    /**
     * Tag under which dialogShow adds the loading dialog fragment.
     */
    private final static String ALERT_LOGING_DIALOG_TAG = "ALERT_LOGING_DIALOG_TAG";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        setWebView();
        // Loads after setWebView so both clients and the settings are in place for the first
        // request.
        fuwu_webview.loadUrl("http://media.example/api/a/link.ashx?db=sample");
        settingActionBar();
    }

    private void settingActionBar() {
        // left and right come from ActionBarBaseActivity; back finishes with RESULT_OK, as the
        // back key does in onKeyDown.
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
        right.setVisibility(View.GONE);
    }

    private void setWebView() {
        webSettings = fuwu_webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Images stay off during loading and are turned on in onPageFinished, so text appears
        // before pictures.
        webSettings.setLoadsImagesAutomatically(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        fuwu_webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webSettings.setLoadsImagesAutomatically(true);
            }});
        // Clearing cache, history and form data makes each opening load the page fresh.
        fuwu_webview.clearCache(true);
        fuwu_webview.clearHistory();
        fuwu_webview.clearFormData();
        fuwu_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only full progress matters: the web view is shown, the progress bar and
                // placeholder are hidden, and the dialog is dismissed if it exists.
                if (100 == newProgress) {
                    fuwu_webview.setVisibility(View.VISIBLE);
                    progressbar.setVisibility(View.GONE);
                    webview_null_iv.setVisibility(View.GONE);
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                }
            }
        });
        dialogShow();
    }

    /**
     * Adds the loading dialog by tag. commitAllowingStateLoss keeps the transaction from throwing
     * if state has already been saved.
     */
    private void dialogShow() {
        if (myDialog == null) {
            myDialog = ProgressDialogFragment.newInstance(this.getString(R.string.loading_str));
        }

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.add(myDialog, ALERT_LOGING_DIALOG_TAG);
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with RESULT_OK instead of going back through the web view history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            return true;
        } else {

            return super.onKeyDown(keyCode, event);
        }
    }
}
