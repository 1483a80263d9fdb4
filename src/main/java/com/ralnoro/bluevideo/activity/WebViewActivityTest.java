/*
 * Loads the URL passed in the intent into a WebView and wraps it with a title bar, a share bar, a
 * favourite button and a comment box. After each page finishes, a script from BrowserJsInject is
 * loaded into the page. A JavaScript object registered as "console" logs the page's messages, and
 * its no-argument log() switches the activity to landscape fullscreen. Comments and favourites are
 * sent as HTTP POSTs that share one progress dialog. When the user is not logged in, LoginActivity
 * is opened for a result, and onActivityResult retries the action with the freshly loaded user.
 */
package com.ralnoro.bluevideo.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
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
import com.ralnoro.bluevideo.utils.BrowserJsInject;
import com.ralnoro.bluevideo.utils.HttpUtilsClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.activity_webview)
public class WebViewActivityTest extends Activity {
    /**
     * Filled from the intent in onCreate: id comes from "vid", title falls back to the app name,
     * des falls back to the share_content string, and sharelink, when not empty, replaces link as
     * the share target.
     */
    private String id,des,link,title,sharelink;
    private ActionBar mActionBar;
    private FrameLayout mFrameLayout;
    /**
     * Local database from the app singleton; initActionBar reads it to decide whether this item is
     * already a favourite.
     */
    private DbUtils db;
    /**
     * Shared by sendComment and collection: the first request creates it in onStart, and later
     * requests reuse it with a new message.
     */
    protected ProgressDialog progressDialog;
    private UMImage shareImage;
    private WebView mWebView;
    @ViewInject(R.id.send_comment_tv)
    private TextView send_comment_tv;
    @ViewInject(R.id.comment_content_et1)
    private EditText comment_content_et;
    @ViewInject(R.id.activity_news_webview_layout_share_ly)
    private LinearLayout activity_news_webview_layout_share_ly;
    @ViewInject(R.id.activity_news_webview_layout_bottom_layout)
    private LinearLayout activity_news_webview_layout_bottom_layout;
    @ViewInject(R.id.activity_news_webview_layout_collection_iv)
    private ImageView activity_news_webview_layout_collection_iv;
    @ViewInject(R.id.webview_null_iv)
    private ImageView webview_null_iv;
    private User user;
    /**
     * Request codes for LoginActivity; onActivityResult matches them to retry either the favourite
     * (1005) or the comment (1007) after a successful login.
     */
    private static final int COLLECT_LOGIN_REQUEST = 1005,SEND_LOGIN_REQUEST = 1007;
    private boolean iscomment;
    /**
     * The favourite button that started the current request; the collection callbacks re-enable it
     * when the request ends.
     */
    private ImageView clickView;
    protected ImageView left;
    private ImageView right2;//收藏
    protected ImageView right;
    private UMShareListener mUMShareListener;
    private ShareAction mShareAction;
    /**
     * Platforms shown on the share board, in this order.
     */
    final SHARE_MEDIA[] displaylist= new SHARE_MEDIA[]{ SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE};
    xWebChromeClient    xwebchromeclient;
    public class JsObject{

        Context mContext;
        JsObject(Context context){
            this.mContext=context;
        }
        @android.webkit.JavascriptInterface
        public void log (){
            System.out.println("返回结果");
            runOnUiThread(new Runnable() { public void run() { setFullScreen(); } }); // called on the page's JavaBridge thread

        }
        // This object stands in for the page's console, so the page's own console calls land here.
        @android.webkit.JavascriptInterface public void log(String msg) { Log.i("console", String.valueOf(msg)); }
        @android.webkit.JavascriptInterface public void info(String msg) { Log.i("console", String.valueOf(msg)); }
        @android.webkit.JavascriptInterface public void warn(String msg) { Log.w("console", String.valueOf(msg)); }
        @android.webkit.JavascriptInterface public void error(String msg) { Log.e("console", String.valueOf(msg)); }
        @android.webkit.JavascriptInterface public void debug(String msg) { Log.d("console", String.valueOf(msg)); }
    }
    /**
     * Overrides nothing, so it keeps the default WebChromeClient behaviour.
     */
    public  class xWebChromeClient extends WebChromeClient{}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before ViewUtils.inject, which sets the content view from @ContentView;
        // Android rejects window features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @OnClick handler, so the lookups below must come
        // after this line.
        ViewUtils.inject(this);
        Intent intent = getIntent();
        id = intent.getStringExtra("vid");
        link = intent.getStringExtra("link");
        title  = intent.getStringExtra("title");
        if(TextUtils.isEmpty(title)){
            title= getResources().getString(R.string.app_name);
        }
        sharelink  = intent.getStringExtra("sharelink");
        String sharePic = intent.getStringExtra("sharePic");
        // Without a picture URL, the launcher icon is used as the share image.
        if(TextUtils.isEmpty(sharePic)){
            shareImage = new UMImage(this, R.drawable.ic_launcher);
        }else{
            shareImage = new UMImage(this, sharePic);
        }
        des  = intent.getStringExtra("des");
        if(TextUtils.isEmpty(des)){
            des = getResources().getString(R.string.share_content);
        }
        iscomment = intent.getBooleanExtra("iscomment", false);
        mActionBar = getActionBar();
        // Fetched before initActionBar, which queries it.
        db = Womedia.getInstance(this).getApp().getDb();
        initActionBar();
        comment_content_et.addTextChangedListener(mTextWatcher);
        mUMShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Womedia.getInstance(WebViewActivityTest.this).toast(R.string.share_suc_str);
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Womedia.getInstance(WebViewActivityTest.this).toast(R.string.share_fail_str);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
        };
        // Tapping a platform on the board builds a separate ShareAction from the stored text,
        // image and title. For example, with sharelink empty, link becomes the target URL.
        mShareAction = new ShareAction(this)    .setDisplayList(displaylist).setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                new ShareAction(WebViewActivityTest.this).withText(des).withMedia(shareImage)
                        .withTitle(title).withTargetUrl(TextUtils.isEmpty(sharelink) ? link : sharelink).setPlatform(share_media)
                        .setCallback(mUMShareListener).share();
            }
        });
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // 5.查找控件
        mFrameLayout = (FrameLayout) findViewById(R.id.mFrameLayout);
        mWebView = (WebView) findViewById(R.id.mWebView);
        // 6.初始化WebView
        initWebView();

        // 8.加载Url
        mWebView.loadUrl(getIntent().getStringExtra("link"));
        mWebView.addJavascriptInterface(new JsObject(this), "console");
    }

    /**
     * 初始化ActionBar
     */
    private void initActionBar() {
        // Both right-hand title-bar buttons are hidden right away; their listeners are still
        // attached below.
        left = (ImageView) findViewById(R.id.left_image);
        right = (ImageView) findViewById(R.id.right_image);
        right2 = (ImageView) findViewById(R.id.right2_image);
        right.setVisibility(View.GONE);
        right2.setVisibility(View.GONE);
        //右二
        user = Womedia.getInstance(this).getApp().getLoginUser();
        // An item counts as a favourite when any Collection row matches collectionid = id and
        // userid = the user's id. A match switches both favourite icons to their selected images.
        // On DbException the trace is printed and the icons stay unchanged.
        if(user != null && !TextUtils.isEmpty(user.getId())){
            try {
                List<Collection> collectionList = db.findAll(Selector.from(Collection.class).where(WhereBuilder.b("collectionid","=",id).and("userid","=",user.getId())));
                if(collectionList != null && collectionList.size()>0){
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
                // Reports RESULT_OK to the caller and slides out to the right.
                setResult(RESULT_OK);
                WebViewActivityTest.this.finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WebViewActivityTest.this, CommentListActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
            }
        });
        right2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickView = right2;
                // Disabled so repeated taps cannot start a second request; the collection
                // callbacks turn it back on.
                right2.setClickable(false);
                // When logged in, the favourite is posted at once; otherwise login runs first and
                // onActivityResult retries.
                if(user != null && !TextUtils.isEmpty(user.getUser_id())){
                    collection(user.getUser_id());

                }else{
                    startActivityForResult(new Intent(WebViewActivityTest.this, LoginActivity.class),COLLECT_LOGIN_REQUEST);
                    overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                }
            }
        });
    }

    /**
     * Several settings are written twice, and the last write wins. Form data ends up not saved,
     * because setSaveFormData(false) follows setSaveFormData(true). Zoom ends up off despite the
     * built-in zoom controls.
     */
    private void initWebView() {
        // 获取webSettings设置属性
        WebSettings ws = mWebView.getSettings();
        // 设置允许JS访问
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setPluginState(WebSettings.PluginState.ON);
        ws.setAllowFileAccess(true);
        ws.setLoadWithOverviewMode(true);
        ws.setBuiltInZoomControls(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);

        ws.setSavePassword(true);
        ws.setSaveFormData(true);
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        mWebView.setSaveEnabled(false);
        ws.setSaveFormData(false);
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(false);
        // 设置WebView的辅助设置WebChromeClient
        xwebchromeclient = new xWebChromeClient();
        mWebView.setWebChromeClient(xwebchromeclient);
        // Its onPageFinished injects the fullscreen script into every finished page.
        mWebView.setWebViewClient(new xWebViewClientent());
    }

        /**
         * Locks the screen to landscape and hides the status bar. In the code shown, only
         * JsObject.log() reaches it, through runOnUiThread.
         */
        private void setFullScreen() {
            Log.i("视频全屏-->","竖屏切换到横屏");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();


    };
    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    };
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack())
            mWebView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The WebView is destroyed last and must not be touched after this line.
        mWebView.destroy();


    }
    public class xWebViewClientent extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Loads the string that BrowserJsInject.fullScreenByJs builds from the finished URL
            // into the same view.
            view.loadUrl(BrowserJsInject.fullScreenByJs(url));
            System.out.println("url1:" + BrowserJsInject.fullScreenByJs(url));
            System.out.println("url2" + url);

        }
        private void setFullScreen() {
            Log.i("视频全屏-->","竖屏切换到横屏");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    @OnClick({R.id.activity_news_webview_layout_share_iv,R.id.activity_news_webview_layout_collection_iv,
            R.id.send_comment_tv})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.activity_news_webview_layout_share_iv:
                mShareAction.open();
                break;
            case R.id.activity_news_webview_layout_collection_iv:
                clickView = activity_news_webview_layout_collection_iv;
                if(user != null && !TextUtils.isEmpty(user.getId())){
                    collection(user.getId());
                }else{
                    startActivityForResult(new Intent(WebViewActivityTest.this, LoginActivity.class),COLLECT_LOGIN_REQUEST);
                    overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                }
                break;

            case R.id.send_comment_tv:
                // A missing user, or one with an empty id, must log in first; SEND_LOGIN_REQUEST
                // makes onActivityResult send the comment afterwards.
                if(user == null || TextUtils.isEmpty(user.getId())){
                    startActivityForResult(new Intent(WebViewActivityTest.this, LoginActivity.class),SEND_LOGIN_REQUEST);
                    overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                }else{
                    sendComment(user.getId());
                }
                break;
        }
    }


    /**
     * Shows the send button in place of the share bar while the trimmed input is not empty. For
     * example, "  " trims to length 0, so the share bar stays visible.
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
            if (comment_content_et.getText().toString().trim().length()>0){
                activity_news_webview_layout_share_ly.setVisibility(View.GONE);
                send_comment_tv.setVisibility(View.VISIBLE);
            }else{
                activity_news_webview_layout_share_ly.setVisibility(View.VISIBLE);
                send_comment_tv.setVisibility(View.GONE);

            }
        }
    };

    /**
     * POSTs the video id from the intent, the uid from the user field and the trimmed comment to
     * the addcomment API. The uid uses the field, which onActivityResult reloads before calling
     * here after a login.
     */
    private void sendComment(String userId){
        Map<String, Object> params = new HashMap<String,Object>();
        params.put("c", "api");
        params.put("m", "addcomment");
        String url = Womedia.getInstance(this).getApp().getUrl("http://api.example/index.php", params);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("vid",getIntent().getStringExtra("vid"));
        requestParams.addBodyParameter("uid",user.getId());
        requestParams.addBodyParameter("content",comment_content_et.getText().toString().trim());
        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jso = new JSONObject(responseInfo.result);
                    // A missing or non-integer "error" throws, which lands in the catch and shows
                    // json_error. Only 0 counts as success, and only then is the input cleared.
                    int error = jso.getInt("error");
                    if(error == 0){
                        comment_content_et.setText("");
                        Womedia.getInstance(WebViewActivityTest.this).toast(R.string.comment_suc);
                    }else{
                        Womedia.getInstance(WebViewActivityTest.this).toast(R.string.comment_fail);
                    }
                } catch (Exception e) {
                    Womedia.getInstance(WebViewActivityTest.this).toast(R.string.json_error);
                }finally{
                    // Runs on success, on failure to parse and on a non-zero error, so the dialog
                    // never stays open after a response.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Womedia.getInstance(WebViewActivityTest.this).toast(R.string.http_error);
                progressDialog.dismiss();
            }

            @Override
            public void onStart() {
                // The dialog is created on the first request and reused afterwards with the
                // "sending" message.
                if(progressDialog == null){
                    progressDialog = ProgressDialog.show(WebViewActivityTest.this, null, getString(R.string.sending));
                }else{
                    progressDialog.setMessage(getString(R.string.sending));
                    progressDialog.show();
                }
            }
        });
    }

    private void collection(String userId){
        // Reads the login user again, so the uid reflects the latest login, not the field.
        User user = Womedia.getInstance(this).getApp().getLoginUser();
        Map<String, Object> params = new HashMap<String,Object>();
        params.put("c", "api");
        params.put("m", "addfav");
        String url = Womedia.getInstance(this).getApp().getUrl("http://api.example/index.php", params);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(100L);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("vid",getIntent().getStringExtra("vid"));
        requestParams.addBodyParameter("uid",user.getId());
        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jso = new JSONObject(responseInfo.result);
                    int error = jso.getInt("error");
                    if(error == 0){
                        // Either way the server's "message" text is shown; a missing "message"
                        // throws into the catch.
                        Womedia.getInstance(WebViewActivityTest.this).toast(jso.getString("message"));
                    }else{
                        Womedia.getInstance(WebViewActivityTest.this).toast(jso.getString("message"));
                    }

                } catch (Exception e) {
                    Womedia.getInstance(WebViewActivityTest.this).toast(R.string.json_error);
                }finally{
                    progressDialog.dismiss();
                    // clickView was set by the click that started the request, even when a login
                    // screen came in between.
                    clickView.setClickable(true);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Womedia.getInstance(WebViewActivityTest.this).toast(R.string.http_error);
                clickView.setClickable(true);
                progressDialog.dismiss();
            }

            @Override
            public void onStart() {
                if(progressDialog == null){
                    progressDialog = ProgressDialog.show(WebViewActivityTest.this, null, getString(R.string.collectioning));
                }else{
                    progressDialog.setMessage(getString(R.string.collectioning));
                    progressDialog.show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passed to the share API first, so share platforms that return through activity results
        // can finish. Then the login user is reloaded, since LoginActivity may have just changed
        // it.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        user = Womedia.getInstance(this).getApp().getLoginUser();
        // Only a RESULT_OK login retries the pending action. For example, a favourite tap while
        // logged out opens LoginActivity with 1005, and on return collection runs with the new
        // user's id.
        switch (requestCode) {
            case COLLECT_LOGIN_REQUEST:
                if(resultCode == RESULT_OK){
                    collection(user.getId());
                }
                break;
            case SEND_LOGIN_REQUEST:
                if(resultCode == RESULT_OK){
                    sendComment(user.getId());
                }
                break;
            default:
                break;
        }
    }
}
