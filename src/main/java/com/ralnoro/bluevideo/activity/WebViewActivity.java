/*
 * Shows the web page named by the launching intent in a WebView, with a bottom bar for writing a
 * comment, marking the item as a favourite and sharing it. onCreate reads the intent extras into
 * fields that the share callback, the favourite query and the POST requests read later. Favourite
 * and comment actions need a logged-in user; without one they start LoginActivity for a result,
 * and onActivityResult repeats the action when login returns RESULT_OK. MyWebChromeClient swaps
 * the page for a full-screen custom view and forces landscape, and onConfigurationChanged then
 * sets the window's full-screen flags to match the orientation.
 */
package com.ralnoro.bluevideo.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.model.Collection;
import com.ralnoro.bluevideo.model.User;
import com.ralnoro.bluevideo.utils.HttpUtilsClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.activity_webview)
public class WebViewActivity extends Activity {

    /**
     * mFrameLayout receives the custom view that MyWebChromeClient shows while mWebView is hidden.
     */
    private FrameLayout mFrameLayout;
    private MyWebChromeClient mMyWebChromeClient;
    private WebView mWebView;

    private ActionBar mActionBar;
    protected ProgressDialog progressDialog;
    protected ImageView left;
    protected ImageView right;
    private ImageView right2;
    /**
     * Item id from the "vid" extra; it is the collectionid in the favourite query and the "id"
     * extra handed to CommentListActivity.
     */
    private String id;
    private String link;
    private String title;
    /**
     * Share target URL; when it is empty the share falls back to link.
     */
    private String sharelink;
    private UMImage shareImage;
    private String des;
    private ShareAction mShareAction;

    private DbUtils db;
    private User user;

    /**
     * Request codes for LoginActivity; onActivityResult matches them to decide whether to retry a
     * favourite or a comment after login.
     */
    private static final int COLLECT_LOGIN_REQUEST = 1005;
    private static final int SEND_LOGIN_REQUEST = 1007;

    @ViewInject(R.id.activity_news_webview_layout_collection_iv)
    private ImageView activity_news_webview_layout_collection_iv;
    /**
     * The view whose click started the current favourite request; the collection callbacks make it
     * clickable again when the request ends.
     */
    private ImageView clickView;
    @ViewInject(R.id.activity_news_webview_layout_share_ly)
    private LinearLayout activity_news_webview_layout_share_ly;
    @ViewInject(R.id.send_comment_tv)
    private TextView send_comment_tv;
    @ViewInject(R.id.webview_null_iv)
    private ImageView webview_null_iv;
    @ViewInject(R.id.comment_content_et1)
    private EditText comment_content_et;
    private boolean iscomment;
    @ViewInject(R.id.activity_news_webview_layout_bottom_layout)
    private LinearLayout activity_news_webview_layout_bottom_layout;
    /**
     * Platforms shown on the share board, in this order.
     */
    final SHARE_MEDIA[] displaylist= new SHARE_MEDIA[] {
			SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE};

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this precedes
        // super.onCreate and the inject call that sets the layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        id = intent.getStringExtra("vid");
        link = intent.getStringExtra("link");
        title = intent.getStringExtra("title");
        // An empty or missing title falls back to the app name, so shares always carry a title.
        if (TextUtils.isEmpty(title)) {
            title = getResources().getString(R.string.app_name);
        }

        sharelink = intent.getStringExtra("sharelink");
        String sharePic = intent.getStringExtra("sharePic");
        // Without a picture URL the launcher icon is shared as the image.
        if (TextUtils.isEmpty(sharePic))
            shareImage = new UMImage(this, R.drawable.ic_launcher);
        else
            shareImage = new UMImage(this, sharePic);
        des = intent.getStringExtra("content");
        if (TextUtils.isEmpty(des)) {
            des = getResources().getString(R.string.share_content);
        }
        iscomment = intent.getBooleanExtra("iscomment", false);

        mActionBar = getActionBar();
        // db is fetched before initActionBar because that method queries it.
        db = Womedia.getInstance(this).getApp().getDb();
        initActionBar();
        comment_content_et.addTextChangedListener(mTextWatcher);

        // The listener is stored in a field because the board callback built next reads it each
        // time a platform is picked.
        mUMShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA arg0) {
                Womedia.getInstance(WebViewActivity.this).toast(R.string.share_suc_str);
            }

            @Override
            public void onError(SHARE_MEDIA arg0, Throwable arg1) {
                Womedia.getInstance(WebViewActivity.this).toast(R.string.share_fail_str);
            }

            @Override
            public void onCancel(SHARE_MEDIA arg0) {

            }
        };
        
        // Picking a platform on the board builds a second ShareAction just for that platform; for
        // example, with sharelink empty and link "L", the target URL sent is "L".
        mShareAction = new ShareAction(this).setDisplayList(displaylist).setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform platform, SHARE_MEDIA share_media) {

                new ShareAction(WebViewActivity.this).withText(des)
                        .withMedia(shareImage)
                        .withTitle(title)
                        .withTargetUrl(TextUtils.isEmpty(sharelink) ? link : sharelink)
                        .setPlatform(share_media)//传入平台
                        .setCallback(mUMShareListener).share();//执行任务 分享
            }
        });

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mFrameLayout = (FrameLayout) findViewById(R.id.mFrameLayout);
        mWebView = (WebView) findViewById(R.id.mWebView);
        initWebView();
        // The page URL is read again from the "link" extra, the same value held in link.
        mWebView.loadUrl(getIntent().getStringExtra("link"));
    }

    /***
     * 输入框监测
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming means input of only spaces counts as empty: "  " keeps the share layout and
            // hides the send button, while "a" shows send and hides share.
            if (comment_content_et.getText().toString().trim().length() > 0) {
                activity_news_webview_layout_share_ly.setVisibility(View.GONE);
                send_comment_tv.setVisibility(View.VISIBLE);
            } else {
                activity_news_webview_layout_share_ly.setVisibility(View.VISIBLE);
                send_comment_tv.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Binds the title-bar images, hides right2, marks the favourite icons when the current user
     * already saved this item, and wires the three title-bar click handlers.
     */
    private void initActionBar() {
        left = (ImageView) findViewById(R.id.left_image);
        right = (ImageView) findViewById(R.id.right_image);
        right2 = (ImageView) findViewById(R.id.right2_image);
        right2.setVisibility(View.GONE);
        user = Womedia.getInstance(this).getApp().getLoginUser();
        // The query runs only for a user with a non-empty id; otherwise the icons keep their
        // layout defaults.
        if (user != null && !TextUtils.isEmpty(user.getId())) {
            try {
                // Any row whose collectionid equals the item id and whose userid equals the user's
                // id counts as saved, switching both icons to their selected images.
                List<Collection> collectionList = db.findAll(Selector.from(Collection.class)
                        .where(WhereBuilder.b("collectionid", "=", id)
                                .and("userid", "=", user.getId())));
                if (collectionList != null && collectionList.size() > 0) {
                    right2.setImageResource(R.drawable.news_collection_icon);
                    activity_news_webview_layout_collection_iv.setImageResource(R.drawable.news_collection_select_icon);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // RESULT_OK goes back to the caller before finishing; the transition set after
                // finish slides this screen out to the right.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
        });
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WebViewActivity.this, CommentListActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
            }
        });
        right2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // right2 is disabled here and is made clickable again only by the collection
                // callbacks through clickView.
                clickView = right2;
                right2.setClickable(false);
                if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
                    collection(user.getUser_id());
                } else {
                    startActivityForResult(new Intent(WebViewActivity.this, LoginActivity.class), COLLECT_LOGIN_REQUEST);
                    overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                }
            }
        });
    }

    private UMShareListener mUMShareListener;

    /**
     * Sets up the WebView: scripts may run and open windows, and the wide viewport with overview
     * mode fits the page width to the screen.
     */
    private void initWebView() {
        WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setPluginState(WebSettings.PluginState.ON);
        setting.setAllowFileAccess(true);// 设置允许访问文件数据
        setting.setLoadWithOverviewMode(true);
        setting.setUseWideViewPort(true);
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        mMyWebChromeClient = new MyWebChromeClient();
        mWebView.setWebChromeClient(mMyWebChromeClient);
        // Each link is loaded into this same WebView and true is returned, so navigation stays in
        // this activity and builds the history onBackPressed walks.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The opposite flag is cleared before the new one is added so the force-not-fullscreen and
        // fullscreen flags are never set together; landscape hides the status bar and portrait
        // restores it.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused and resumed together with the activity so page activity follows
        // the screen's lifecycle.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history and leaves the activity only when there is
        // nothing to go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroy releases the WebView after the activity is torn down; the view must not be used
        // after this.
        mWebView.destroy();
    }

    /**
     * Holds at most one custom view, the one the page asks to show full screen, together with the
     * callback needed to report it hidden.
     */
    private class MyWebChromeClient extends WebChromeClient {
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // A second request while one view is shown is refused at once through its own
            // callback, so the frame never holds two custom views.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
            } else {
                // The view and callback are kept so onHideCustomView can remove the view and
                // notify the page; the page is hidden and landscape requested, which reaches
                // onConfigurationChanged and turns on full screen.
                mCustomView = view;
                mFrameLayout.addView(mCustomView);
                mCustomViewCallback = callback;
                mWebView.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        @Override
        public void onHideCustomView() {
            // The WebView is shown again in every case, but removal, the callback and the return
            // to portrait happen only when a view is stored; clearing mCustomView lets the next
            // show request through.
            mWebView.setVisibility(View.VISIBLE);
            if (mCustomView != null) {
                mCustomView.setVisibility(View.GONE);
                mFrameLayout.removeView(mCustomView);
                mCustomViewCallback.onCustomViewHidden();
                mCustomView = null;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                super.onHideCustomView();
            }
        }
    }

    /**
     * One handler serves the send button, the bottom favourite icon and the share icon injected
     * from the layout.
     */
    @OnClick({
            R.id.send_comment_tv,
            R.id.activity_news_webview_layout_collection_iv,
            R.id.activity_news_webview_layout_share_iv
    })
    public void onClick(View view) {
        switch (view.getId()) {
            // The send button is visible only while the input holds non-blank text, as set by
            // mTextWatcher.
            case R.id.send_comment_tv:
                // A missing user or user id is sent to login here, as for collecting.
                if (user == null || TextUtils.isEmpty(user.getId())) {
                    startActivityForResult(new Intent(this, LoginActivity.class), SEND_LOGIN_REQUEST);
                    overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                } else {
                    sendComment(user.getId());
                }
                break;
            case R.id.activity_news_webview_layout_collection_iv:
                // clickView is set so the collection callbacks re-enable this icon, not right2.
                clickView = activity_news_webview_layout_collection_iv;
                if (user != null && !TextUtils.isEmpty(user.getId())) {
                    collection(user.getId());
                } else {

                    startActivityForResult(new Intent(WebViewActivity.this, LoginActivity.class), COLLECT_LOGIN_REQUEST);
                    overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                }
                break;
            case R.id.activity_news_webview_layout_share_iv:
                // Opens the share board; the platform choice is handled by the board callback
                // built in onCreate.
                mShareAction.open();
                break;
        }
    }

    /**
     * Posts a comment: getUrl builds the address from the c=api and m=addcomment pairs, and the
     * body carries the item's vid, the id of the user field and the trimmed input text.
     */
    private void sendComment(String uid) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("c", "api");
        paramsMap.put("m", "addcomment");
        String url = Womedia.getInstance(WebViewActivity.this).getApp().getUrl("http://videoapi.example/index.php", paramsMap);
        RequestParams params = new RequestParams();
        params.addBodyParameter("vid", getIntent().getStringExtra("vid"));
        params.addBodyParameter("uid", user.getId());
        params.addBodyParameter("content", comment_content_et.getText().toString().trim());
        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                // The progress dialog is shared with collection: created on first use, later
                // requests reuse it with a new message.
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(WebViewActivity.this, null, getString(R.string.sending));
                } else {
                    progressDialog.setMessage(getString(R.string.sending));
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    // The response must be JSON with an integer "error"; 0 means success, any
                    // other value shows the failure toast, and a parse error or missing field
                    // shows json_error, while finally dismisses the dialog in each case.
                    JSONObject jso = new JSONObject(arg0.result);
                    int error = jso.getInt("error");
                    if (error == 0) {
                        // Clearing the input fires mTextWatcher, which hides the send button and
                        // shows the share layout again.
                        comment_content_et.setText("");
                        Womedia.getInstance(WebViewActivity.this).toast(R.string.comment_suc);
                    } else {
                        Womedia.getInstance(WebViewActivity.this).toast(R.string.comment_fail);
                    }
                } catch (Exception e) {
                    Womedia.getInstance(WebViewActivity.this).toast(R.string.json_error);
                } finally {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException exception, String arg1) {
                Womedia.getInstance(WebViewActivity.this).toast(R.string.http_error);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Saves the item as a favourite for the logged-in user, read again from the app rather than
     * from the user field, posting vid and that user's id with m=addfav.
     */
    private void collection(String uid) {
        User user = Womedia.getInstance(WebViewActivity.this).getApp().getLoginUser();
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("c", "api");
        paramsMap.put("m", "addfav");
        String url = Womedia.getInstance(WebViewActivity.this).getApp().getUrl("http://videoapi.example/index.php", paramsMap);
        HttpUtils utils = new HttpUtils();// 可配置请求超时时间、设置缓存等
        utils.configDefaultHttpCacheExpiry(100);
        RequestParams params = new RequestParams();
        params.addBodyParameter("vid", getIntent().getStringExtra("vid"));
        params.addBodyParameter("uid", user.getId());
        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(WebViewActivity.this, null, getString(R.string.collectioning));
                } else {
                    progressDialog.setMessage(getString(R.string.collectioning));
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject jso = new JSONObject(arg0.result);
                    int error = jso.getInt("error");
                    // The server's "message" is shown whether error is 0 or not; only a response
                    // that fails to parse uses the local json_error text.
                    if (error == 0) {
                        Womedia.getInstance(WebViewActivity.this).toast(jso.getString("message"));
                    } else {
                        Womedia.getInstance(WebViewActivity.this).toast(jso.getString("message"));
                    }
                } catch (Exception e) {
                    Womedia.getInstance(WebViewActivity.this).toast(R.string.json_error);
                } finally {
                    // Every parsed or unparsed response re-enables clickView, and the failure path
                    // below does the same, so the icon is clickable again after each request ends.
                    progressDialog.dismiss();
                    clickView.setClickable(true);
                }
            }

            @Override
            public void onFailure(HttpException exception, String arg1) {
                Womedia.getInstance(WebViewActivity.this).toast(R.string.http_error);
                clickView.setClickable(true);
                progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        // The share SDK gets the result first, since share platforms may return through here, and
        // then user is refreshed because a login may just have changed it.
        UMShareAPI.get(this).onActivityResult(arg0, arg1, arg2);
        user = Womedia.getInstance(this).getApp().getLoginUser();
        switch (arg0) {
            case COLLECT_LOGIN_REQUEST:
                // The pending action is retried only when login returned RESULT_OK; any other
                // result does nothing further.
                if (arg1 == RESULT_OK) {
                    collection(user.getId());
                }
                break;

            case SEND_LOGIN_REQUEST:
                if (arg1 == RESULT_OK) {
                    sendComment(user.getId());
                }
                break;

            default:
                break;
        }
    }
}
