/*
 * Shows a paged list of articles for one account, passed in as JSON in the "subscribe" extra,
 * fetching 10 items per page from a remote endpoint, with pull-to-refresh at the top and load-more
 * when the last row becomes visible. The right action-bar icon toggles whether the account is
 * stored as a Gzh row in the local database, and both back paths return the toggle flag as
 * "dataChange". Tapping a row shows a progress dialog and loads the article URL into an embedded
 * WebView. When that page finishes, an injected script hands its body HTML to showSource, which
 * either opens a weixin link or starts SubscribeDetailsActivity, then dismisses the dialog. The
 * loader, the refresh handler and the load-more handler all share pageno and pagecount.
 */
package com.ralnoro.bluevideo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.adapter.WonderfulSubscribeAdapter;
import com.ralnoro.bluevideo.fragment.ProgressDialogFragment;
import com.ralnoro.bluevideo.model.Gzh;
import com.ralnoro.bluevideo.model.Subscribe;
import com.ralnoro.bluevideo.model.Subscribes;
import com.ralnoro.bluevideo.utils.BitmapUtilsClient;
import com.ralnoro.bluevideo.utils.HttpUtilsClient;
import com.ralnoro.bluevideo.utils.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.pull_to_refresh_listview_layout)
public class SubscribeListActivity extends ActionBarBaseActivity implements
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
    /**
     * The 1-based page most recently requested; load-more increments it, refresh resets it to 1,
     * and a failed request rolls it back.
     */
    private int pageno = 1;
    /**
     * Upper bound for load-more; it stays at MAX_VALUE until a page comes back short, which marks
     * that page as the last.
     */
    private int pagecount = Integer.MAX_VALUE;
    @ViewInject(R.id.pull_to_refresh_listview)
    private PullToRefreshListView mPullRefreshListView;

    private WonderfulSubscribeAdapter adapter;
    private BitmapUtils mBitmapUtils;
    /**
     * Inflated in onCreate but only set as the list's empty view after an HTTP failure.
     */
    private ImageView load_failure_image;
    /**
     * The account shown here; its gzhid keys both the list request and the local Gzh row.
     */
    private Subscribe mSubscribe;
    private DbUtils db;
    /**
     * Holds the stored row while the account is subscribed; the "reduce" branch deletes by its id.
     */
    private Gzh gzh;
    /**
     * Flipped on every toggle click and sent back as "dataChange" on exit, so two clicks bring it
     * back to false.
     */
    private boolean change;
    private static final String ALERT_LOGING_DIALOG_TAG = "ALERT_LOGING_DIALOG_TAG";
    private ProgressDialogFragment myDialog;

    @ViewInject(R.id.load_null_image)
    private ImageView load_null_image;
    @ViewInject(R.id.yuedu_webview)
    private WebView yuedu_webview;

    private WebSettings webSettings;
    /**
     * The item last tapped, kept so that showSource can pass it on after the page loads
     * asynchronously.
     */
    private Subscribe mClickedSubscribe;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any @ViewInject field is touched, since those views are null until
        // injection.
        ViewUtils.inject(this);
        load_failure_image = (ImageView) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.load_failure_image_layout, null);
        // Parsed before settingActionBar and loadWonderfulSubscribe, which both read its gzhid.
        mSubscribe = JsonParser.parseJsonStrToBean(getIntent().getStringExtra(
                "subscribe"), Subscribe.class);
        db = Womedia.getInstance(this).getApp().getDb();
        settingActionBar();

        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
        mBitmapUtils
                .configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils
                .configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        mBitmapUtils.configThreadPoolSize(10);

        // Only the top pull is enabled; further pages come from the last-item-visible callback,
        // not from pulling at the end.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);

        adapter = new WonderfulSubscribeAdapter(this, mBitmapUtils);
        mPullRefreshListView.setAdapter(adapter);
        mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
                mBitmapUtils, false, true));
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        mPullRefreshListView.setOnRefreshListener(this);

        // The first page is requested at once; the WebView set up next is only used when a row is
        // tapped.
        loadWonderfulSubscribe();
        setWebView();

    }

    /**
     * Configures the WebView that tapped articles load into; the bridge name "local_obj" must
     * match the name used by the script that MyWebViewClient injects.
     */
    @SuppressLint("JavascriptInterface")
    private void setWebView() {
        webSettings = yuedu_webview.getSettings();
        webSettings.setJavaScriptEnabled(true); // 设置支持javascript
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        yuedu_webview.addJavascriptInterface(new InJavaScriptLocalObj(),
                "local_obj");
        // Images are not fetched automatically; only the page's body HTML is read back through the
        // bridge.
        webSettings.setLoadsImagesAutomatically(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 设置排列样式
        webSettings.setUseWideViewPort(true); // 设置支持页面宽屏幕
        webSettings.setLoadWithOverviewMode(true);// 适应屏幕大小
        webSettings.setBuiltInZoomControls(true);// 设置支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        yuedu_webview.setWebViewClient(new MyWebViewClient());
        // Cache, history and form data are cleared once at setup, not before each article load.
        yuedu_webview.clearCache(true);
        yuedu_webview.clearHistory();
        yuedu_webview.clearFormData();
        yuedu_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });

    }

    /**
     * Reuses one dialog fragment across taps, adding it under a fixed tag each time; showSource
     * dismisses it, and commitAllowingStateLoss lets the add go through even after the activity
     * state has been saved.
     */
    private void dialogShow() {
        if (myDialog == null) {
            myDialog = ProgressDialogFragment
                    .newInstance(getString(R.string.loading_str));
        }
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.add(myDialog, ALERT_LOGING_DIALOG_TAG);
        ft.commitAllowingStateLoss();
    }

    /**
     * The left, right and actionBarTitle views come from ActionBarBaseActivity; the right icon's
     * tag doubles as the subscription state.
     */
    private void settingActionBar() {
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the back-key branch of onKeyDown: both return RESULT_OK with the current
                // change flag.
                setResult(RESULT_OK, getIntent().putExtra("dataChange", change));
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
        });
        right.setVisibility(View.VISIBLE);
        try {
            // The local lookup decides the initial icon; a database error leaves gzh null, so the
            // button starts in the "add" state.
            gzh = db.findById(Gzh.class, mSubscribe.getGzhid());
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (gzh != null) {
            right.setImageResource(R.drawable.reduce);
            // The click handler switches on this tag, so the icon and the tag must always be
            // updated together.
            right.setTag(R.drawable.reduce);
        } else {
            right.setImageResource(R.drawable.add_subscribe_icon);
            right.setTag(R.drawable.add_subscribe_icon);
        }
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggled before any database work, so it flips even when the save or delete
                // fails.
                change = !change;
                int tag = (Integer) v.getTag();
                switch (tag) {
                case R.drawable.add_subscribe_icon: {
                    try {
                        // Builds the row from the displayed account; only a successful save
                        // switches the icon and tag to "reduce".
                        gzh = new Gzh();
                        gzh.setGzhid(mSubscribe.getGzhid());
                        gzh.setHeadimage(mSubscribe.getImglink());
                        gzh.setSourcename(mSubscribe.getSourcename());
                        db.save(gzh);
                        right.setImageResource(R.drawable.reduce);
                        right.setTag(R.drawable.reduce);
                    } catch (Exception e) {
                        Womedia.getInstance(SubscribeListActivity.this).toast(
                                R.string.add_subscribe_fail);
                        break;
                    }
                    Womedia.getInstance(SubscribeListActivity.this).toast(
                            R.string.add_subscribe_suc);
                    break;
                }
                case R.drawable.reduce: {
                    try {
                        // gzh is either the row found at startup or the one saved by the add
                        // branch, so its id matches this account.
                        db.deleteById(Gzh.class, gzh.getGzhid());
                        right.setImageResource(R.drawable.add_subscribe_icon);
                        right.setTag(R.drawable.add_subscribe_icon);
                    } catch (Exception e) {
                        Womedia.getInstance(SubscribeListActivity.this).toast(
                                R.string.cancel_subscribe_fail);
                        break;
                    }
                    Womedia.getInstance(SubscribeListActivity.this).toast(
                            R.string.cancel_subscribe_suc);
                    break;
                }
                }
            }
        });
        actionBarTitle.setVisibility(View.VISIBLE);
        actionBarTitle.setText(mSubscribe == null ? ""
                : mSubscribe.getSourcename());
    }

    /**
     * Builds a GET query for page pageno with a page size of 10; the success handler's short-page
     * test relies on that same 10.
     */
    private void loadWonderfulSubscribe() {
        Map<String, Object> params = new HashMap<>();
        params.put("action", "list");
        params.put("per", 10);
        params.put("page", pageno);
        params.put("gzhid", mSubscribe.getGzhid());
        params.put("db", "jamus");
        String url = Womedia
                .getInstance(this)
                .getApp()
                .getUrl("http://api.example/api/dy/wx_con.ashx", params);
        // Captures the page this request is for, so the callback is not misled if pageno changes
        // before the response arrives (for example, a refresh resetting it to 1).
        final int page = pageno;
        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            Subscribes subscribes = JsonParser
                                    .parseJsonStrToBean(responseInfo.result,
                                            Subscribes.class);
                            // A nonzero error code leaves the list untouched; only the refresh
                            // indicator is closed, in finally.
                            if (subscribes.getError() == 0) {
                                List<Subscribe> list = subscribes.getData();
                                // A null or short page marks this page as the last. For example,
                                // page 3 returning 4 items sets pagecount to 3, so the next
                                // onLastItemVisible shows is_last_page instead of requesting page
                                // 4.
                                if (list == null || list.size() < 10) {
                                    pagecount = page;
                                }

                                // Page 1, from the first load or a pull-to-refresh, replaces the
                                // contents; later pages are appended.
                                if (page == 1) {
                                    adapter.setList(list);
                                } else {
                                    if (list != null) {
                                        for (Subscribe art : list) {
                                            adapter.getList().add(art);
                                        }
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                load_null_image.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            Womedia.getInstance(SubscribeListActivity.this)
                                    .toast(R.string.json_error);
                        } finally {
                            mPullRefreshListView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        mPullRefreshListView.setEmptyView(load_failure_image);
                        load_null_image.setVisibility(View.GONE);
                        mPullRefreshListView.onRefreshComplete();
                        // Undoes the increment made by onLastItemVisible, so reaching the end
                        // again retries the same page; pageno never drops below 1.
                        if (pageno > 1) {
                            pageno--;
                        }
                        Womedia.getInstance(SubscribeListActivity.this).toast(
                                R.string.http_error);
                    }

                });
    }
    @OnItemClick(R.id.pull_to_refresh_listview)
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The pull-to-refresh list counts one header row before the adapter items, so position 1
        // is adapter index 0.
        mClickedSubscribe = adapter.getList().get(position-1);
        dialogShow();
        // The result is handled later: onPageFinished injects the script, whose showSource call
        // dismisses the dialog.
        yuedu_webview.loadUrl(mClickedSubscribe.getUrl());
        overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
    }

    @Override
    public void onLastItemVisible() {
        // Requests the next page while it is below the known last page; otherwise it only toasts
        // and closes any running refresh indicator.
        if (pageno < pagecount) {
            pageno++;
            loadWonderfulSubscribe();
        } else {
            Womedia.getInstance(this).toast(R.string.is_last_page);
            mPullRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The label shows the current date and time in abbreviated form, under the pull header.
        String label = DateUtils.formatDateTime(getApplicationContext(),
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);

        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Resetting both values makes the new page 1 replace the list and forgets any earlier
        // last-page marker.
        pageno = 1;
        pagecount = Integer.MAX_VALUE;
        loadWonderfulSubscribe();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Same exit as the back icon; returning true consumes the key so the default back
            // handling does not run.
            setResult(RESULT_OK, getIntent().putExtra("dataChange", change));
            finish();
            overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            onKeyDown = true;
            break;
        default:
            onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView's own pause and resume are forwarded from the activity lifecycle.
        yuedu_webview.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy so the WebView is released fully detached.
        yuedu_webview.removeAllViews();
        yuedu_webview.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        yuedu_webview.onPause();
    }

    /**
     * Exposed to page scripts as "local_obj"; showSource receives the loaded article's body HTML
     * and runs on a thread other than the main thread, as all addJavascriptInterface methods do.
     */
    final class InJavaScriptLocalObj {
        @SuppressWarnings("deprecation")
        @JavascriptInterface
        public void showSource(String html) {
            Log.e("HTML", html);
            // The presence of this marker text in the page picks the path: extract and open a
            // weixin link, or open the in-app details screen.
            if (html.contains("\u53bb\u5fae\u4fe1\u4e2d\u6253\u5f00")) {
                // Takes the text from the first "weixin" up to the first "weui" after it; if
                // either is missing, url is empty.
                int start = html.indexOf("weixin"), end = html.indexOf("weui", start);
                final String url = start < 0 || end < 0 ? "" : html.substring(start, end);
                // Cuts url at its first double quote, keeping the part starting at "weixin"; if
                // there is no quote, lastUrl is empty, its parsed scheme is not weixin, and no
                // activity is started.
                final String lastUrl = url.indexOf("\"") < 0 ? "" : url.substring(url.indexOf("weixin"), url.indexOf("\""));
                // The UI work is posted to the WebView's thread because bridge calls do not arrive
                // on the main thread.
                yuedu_webview.post(new Runnable() {
                    @SuppressLint("NewApi")
                    @Override
                    public void run() {
                        Uri uri = Uri.parse(lastUrl);
                        // Only a weixin-scheme URI is launched; the dialog is dismissed either
                        // way.
                        if ("weixin".equalsIgnoreCase(uri.getScheme())) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing the component and selector lets the intent resolve by its
                            // action, category and data alone.
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                        }
                        if (myDialog != null) {
                            myDialog.dismiss();
                        }
                    }
                });
            } else {
                // Opens the details screen with the tapped item serialized back to JSON and "last"
                // set to true.
                Intent intent = new Intent();
                intent.setClass(SubscribeListActivity.this, SubscribeDetailsActivity.class);
                intent.putExtra("subscribe",
                        JsonParser.parseBeanToJson(mClickedSubscribe));
                intent.putExtra("last", true);
                startActivity(intent);
                if (myDialog != null) {
                    myDialog.dismiss();
                }
            }
        }
    }

    /**
     * After each page finishes loading, runs a script that passes the current body HTML to the
     * local_obj bridge, which is what triggers showSource.
     */
    final class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // 向HTML中注入一个JS方法，为了获取到html
            view.loadUrl("javascript:window.local_obj.showSource("
                    + "document.body.innerHTML);");
            super.onPageFinished(view, url);
        }
    }

}
