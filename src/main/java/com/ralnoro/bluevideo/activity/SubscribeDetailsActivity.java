/*
 * Shows the web page of one subscription, parsed from a JSON "subscribe" extra, in a WebView
 * titled with the subscription's source name. Unless the "last" extra is true, the right button
 * opens SubscribeListActivity for a result. A true "dataChange" in that result sets change, and
 * myfinish returns change to the caller on both the back button and the back key. The WebView
 * defers images until the page finishes, hides its placeholder at full progress, and follows the
 * activity's pause, resume and destroy.
 */
package com.ralnoro.bluevideo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.model.Subscribe;
import com.ralnoro.bluevideo.utils.JsonParser;

@ContentView(R.layout.activity_subscribe_details_layout)
public class SubscribeDetailsActivity extends ActionBarBaseActivity {

    /**
     * Request code shared by the right-button launch and onActivityResult.
     */
    private static final int SUBSCRIBE_LIST_REQUEST = 1013;
    private Subscribe mSubscribe;
    /**
     * When true, no right button is shown, so the list screen cannot be opened from here.
     */
    private boolean last;
    /**
     * Once set to true, change stays true for the life of this activity and is sent back in
     * myfinish.
     */
    private boolean change;

    @ViewInject(R.id.webview_null_iv)
    private ImageView webview_null_iv;
    @ViewInject(R.id.progressbar)
    private ProgressBar progressbar;
    @ViewInject(R.id.framelayout)
    private FrameLayout framelayout;
    @ViewInject(R.id.activity_subscribe_details_layout_WebView)
    private WebView activity_subscribe_details_layout_WebView;

    private WebSettings webSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        // May yield null; the title and the URL below both fall back to an empty string in that
        // case.
        mSubscribe = JsonParser.parseJsonStrToBean(intent.getStringExtra("subscribe"), Subscribe.class);
        last = intent.getBooleanExtra("last", false);
        settingActionBar();
        setWebView();
        activity_subscribe_details_layout_WebView.loadUrl(mSubscribe == null ? "" : mSubscribe.getUrl());
    }

    // 初始化ActionBar按钮
    private void settingActionBar() {
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myfinish();
            }
        });
        if (last) {
            right.setVisibility(View.GONE);
        } else {
            right.setVisibility(View.VISIBLE);
            right.setImageResource(R.drawable.comment_icon);
            right.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent mIntent = new Intent(SubscribeDetailsActivity.this, SubscribeListActivity.class);
                    // Forwards the raw JSON string rather than re-serializing mSubscribe.
                    mIntent.putExtra("subscribe", getIntent().getStringExtra("subscribe"));
                    startActivityForResult(mIntent, SUBSCRIBE_LIST_REQUEST);
                    overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                }
            });
        }
        actionBarTitle.setVisibility(View.VISIBLE);
        actionBarTitle.setText(mSubscribe == null ? "" : mSubscribe.getSourcename());
    }

    @SuppressLint("JavascriptInterface")
    private void setWebView() {
        webSettings = activity_subscribe_details_layout_WebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Images stay off until onPageFinished turns them on, so text renders first. The setting
        // then stays on for any later page.
        webSettings.setLoadsImagesAutomatically(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        activity_subscribe_details_layout_WebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webSettings.setLoadsImagesAutomatically(true);
            }
        });
        // 清除缓存
        activity_subscribe_details_layout_WebView.clearCache(true);
        activity_subscribe_details_layout_WebView.clearHistory();// 清除历史记录
        activity_subscribe_details_layout_WebView.clearFormData();// 清除自动完成填充的表单数据
        activity_subscribe_details_layout_WebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Views change only at exactly 100; intermediate progress values leave the
                // placeholder and progress bar showing.
                if (100 == newProgress) {
                    activity_subscribe_details_layout_WebView.setVisibility(View.VISIBLE);
                    webview_null_iv.setVisibility(View.GONE);
                    progressbar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SUBSCRIBE_LIST_REQUEST:
                // Only a true value sets change; a later false result never clears it.
                if (data.getBooleanExtra("dataChange", false)) {
                    change = true;
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key skips WebView history and always leaves through myfinish, so the caller
            // gets dataChange and the same exit animation as the button.
            myfinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void myfinish() {
        // Reuses the incoming intent as the result data, so the caller receives the original
        // extras plus dataChange.
        setResult(RESULT_OK, getIntent().putExtra("dataChange", change));
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
        activity_subscribe_details_layout_WebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activity_subscribe_details_layout_WebView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before being destroyed.
        framelayout.removeView(activity_subscribe_details_layout_WebView);
        activity_subscribe_details_layout_WebView.removeAllViews();
        activity_subscribe_details_layout_WebView.destroy();
    }
}
