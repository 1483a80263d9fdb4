/*
 * Shows a web page named by the launching Intent in an X5WebView, with a bottom bar for commenting
 * on it, collecting it and sharing it. onCreate reads the item id, link, title, share picture,
 * share link and description from extras, using app resources when they are empty, then builds the
 * action bar and share board and registers a JavaScript bridge named "Android". Sending a comment
 * and collecting are POSTs through HttpUtilsClient whose callbacks share one lazily created
 * progressDialog. Without a logged-in user they start LoginActivity for a result, and
 * onActivityResult retries the same request after RESULT_OK. Page script can switch video playback
 * modes through the bridge, each of which passes a Bundle to the X5 extension.
 */
package com.ralnoro.bluevideo.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.ralnoro.bluevideo.x5.WebViewJavaScriptFunction;
import com.ralnoro.bluevideo.x5.X5WebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * ViewUtils.inject in onCreate applies this layout and fills every ViewInject field, so none of
 * those views can be used before that call.
 */
@ContentView(R.layout.filechooser_layout)
public class XfiveActivity extends ActionBarActivity {

    /**
     * Request code for LoginActivity when a collect tap finds no user; onActivityResult calls
     * collection after RESULT_OK.
     */
    private static final int COLLECT_LOGIN_REQUEST = 1005;
    @ViewInject(R.id.activity_news_webview_layout_bottom_layout)
    private LinearLayout activity_news_webview_layout_bottom_layout;
    @ViewInject(R.id.activity_news_webview_layout_collection_iv)
    private ImageView activity_news_webview_layout_collection_iv;
    @ViewInject(R.id.activity_news_webview_layout_share_ly)
    private LinearLayout activity_news_webview_layout_share_ly;
    /**
     * Action-bar collect button, shown with the collected icon when the local db already holds a
     * Collection for this item and user.
     */
    private ImageView right2;
    /**
     * Local database from the app object; initActionBar queries it, so it must be set before
     * initActionBar runs.
     */
    private DbUtils db;
    /**
     * Logged-in user, read in initActionBar and read again in onActivityResult; null means no one
     * is logged in, which sends comment taps to LoginActivity.
     */
    private User user;
    private ActionBar mActionBar;
    protected ImageView left;
    protected ImageView right;
    /**
     * Created by the first request's onStart and reused after that; the comment and collection
     * callbacks both dismiss this same dialog.
     */
    protected ProgressDialog progressDialog;
    @ViewInject(R.id.comment_content_et1)
    private EditText comment_content_et;
    /**
     * Item id from the "vid" extra, matched against collectionid in the db and passed to
     * CommentListActivity.
     */
    private String id;
    /**
     * The collect control tapped last; collection's callbacks make it clickable again, so it must
     * be assigned before collection runs.
     */
    private ImageView clickView;
    private String link;
    private String title;
    private String sharepic;
    /**
     * Target link for shares; when empty, link is shared instead.
     */
    private String sharelink;
    private String des;
    private boolean iscomment;
    @ViewInject(R.id.send_comment_tv)
    private TextView send_comment_tv;

    @ViewInject(R.id.webview_null_iv)
    private ImageView webview_null_iv;
    X5WebView webView;
    private ShareAction mShareAction;
    private UMImage shareImage;
    private UMShareListener mUMShareListener;
    private static final int FILECHOOSER_RESULTCODE = 1016;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    private static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 1017;
    private static final int SEND_LOGIN_REQUEST = 1007;
    /**
     * Platforms offered on the share board, in this order.
     */
    final SHARE_MEDIA [] displaylist = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.SINA,
            SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Also sets the content view from the annotation, which findViewById below depends on.
        ViewUtils.inject(this);
        Intent intent = getIntent();
        id = intent.getStringExtra("vid");
        link = intent.getStringExtra("link");
        title = intent.getStringExtra("title");
        // Title and description fall back to app strings, so a share always carries text even when
        // the caller leaves these extras out.
        if (TextUtils.isEmpty(title)){
            title=getResources().getString(R.string.app_name);
        }
        sharelink = intent.getStringExtra("sharelink");
        sharepic = intent.getStringExtra("sharePic");
        // An empty sharePic shares the launcher icon; otherwise the extra is given to UMImage as
        // an image address.
        if (TextUtils.isEmpty(sharepic)){
            shareImage = new UMImage(this, R.drawable.ic_launcher);//资源文件
        }else{
            shareImage = new UMImage(this, sharepic);//网络图片
        }
        des = intent.getStringExtra("des");
        if (TextUtils.isEmpty(des)){
            des=getResources().getString(R.string.share_content);
        }
        iscomment = intent.getBooleanExtra("iscomment",false);
        mActionBar = getActionBar();
        // Must come before initActionBar, which reads the db for the collected state.
        db = Womedia.getInstance(this).getApp().getDb();
        initActionBar(mActionBar);
        webView = (X5WebView) findViewById(R.id.web_filechooser);
        webView.loadUrl(link);
        // The watcher swaps the share row for the send text while the comment box holds non-blank
        // text.
        comment_content_et.addTextChangedListener(mTextWatcher);
        // Reports share success or failure with a toast; a cancelled share shows nothing.
        mUMShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {

                Womedia.getInstance(XfiveActivity.this).toast(R.string.share_suc_str);
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Womedia.getInstance(XfiveActivity.this).toast(R.string.share_fail_str);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
        };
        // Opening the board only lets the user pick a platform; the click callback then builds a
        // fresh ShareAction with des, shareImage, title and the share link for that one platform
        // and shares it through mUMShareListener.
        mShareAction = new ShareAction(this).setDisplayList(displaylist)
                .setShareboardclickCallback(new ShareBoardlistener() {

                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

                        new ShareAction(XfiveActivity.this).withText(des).withMedia(shareImage).withTitle(title)
                                .withTargetUrl(TextUtils.isEmpty(sharelink)?link:sharelink).setPlatform(share_media).setCallback(mUMShareListener).share();
                    }
                });
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        // Registers the object under the name "Android" for page script; each annotated method
        // maps one page button to one video mode.
        webView.addJavascriptInterface(new WebViewJavaScriptFunction() {

            @Override
            public void onJsFunctionCalled(String tag) {
            }

            @JavascriptInterface
            public void onX5ButtonClicked() {
                runOnUiThread(new Runnable() { public void run() { enableX5FullscreenFunc(); } });
            }

            @JavascriptInterface
            public void onCustomButtonClicked() {
                runOnUiThread(new Runnable() { public void run() { disableX5FullscreenFunc(); } });
            }

            @JavascriptInterface
            public void onLiteWndButtonClicked() {
                runOnUiThread(new Runnable() { public void run() { enableLiteWndFunc(); } });
            }

            @JavascriptInterface
            public void onPageVideoClicked() {
                runOnUiThread(new Runnable() { public void run() { enablePageVideoFunc(); } });
            }
        }, "Android");
    }

    /**
     * Replaces the action bar content with a custom layout holding back, comments and collect
     * buttons, hides the comments and collect buttons, loads the current user and, if that user
     * has an id, marks both collect controls as collected when the db has a matching Collection
     * row. When the activity has no action bar nothing here runs, so left, right, right2 and user
     * stay unset.
     */
    private void initActionBar(ActionBar mActionBar) {
        if (mActionBar != null){
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setCustomView(R.layout.actionbar_news_webview_layout);
            View actionBarView = mActionBar.getCustomView();
            left = (ImageView) actionBarView.findViewById(R.id.left_image);
            right = (ImageView) actionBarView.findViewById(R.id.right_image);
            right2 = (ImageView) actionBarView.findViewById(R.id.right2_image);
            right.setVisibility(View.GONE);
            right2.setVisibility(View.GONE);
            user = Womedia.getInstance(this).getApp().getLoginUser();
            if (user!=null && !TextUtils.isEmpty(user.getId())){
                try {
                    // Matches both collectionid and userid, so only the current account's
                    // collection marks the item; a DbException is logged and leaves the icons
                    // unchanged.
                    List<Collection> collectionList = db.findAll(Selector.from(Collection.class).where(WhereBuilder.b("collectionid", "=", id).and("userid","=",user.getId())));
                    if (collectionList !=null && collectionList.size()>0){
                        right2.setImageResource(R.drawable.news_collection_icon);
                        activity_news_webview_layout_collection_iv.setImageResource(R.drawable.news_collection_select_icon);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            // Back finishes with RESULT_OK and slides out to the right.
            left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.no_change,R.anim.out_to_right);
                }
            });
            // Opens CommentListActivity for this item id.
            right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(XfiveActivity.this,CommentListActivity.class);
                    intent.putExtra("id",id);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                }
            });
            right2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Records this button for collection's callbacks and disables it to block
                    // repeat taps while the request is pending.
                    clickView = right2;
                    right2.setClickable(false);
                    // A user with a non-empty getUser_id collects at once; otherwise LoginActivity
                    // opens and onActivityResult collects after RESULT_OK.
                    if (user!=null && !TextUtils.isEmpty(user.getUser_id())){
                        collection(user.getUser_id());
                    }else{
                        startActivityForResult(new Intent(XfiveActivity.this, LoginActivity.class), COLLECT_LOGIN_REQUEST);
                        overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                    }

                }
            });


        }


    }
    /**
     * The xUtils OnClick annotation routes the send text, the bottom collect icon and the share
     * icon here.
     */
    @OnClick({R.id.send_comment_tv,R.id.activity_news_webview_layout_collection_iv,R.id.activity_news_webview_layout_share_iv})
    public void onClick(View view){
        switch(view.getId()){
            case R.id.send_comment_tv:
                // A missing user or user id is sent to login here; a RESULT_OK from LoginActivity
                // sends the comment in onActivityResult.
                if (user == null || TextUtils.isEmpty(user.getId())) {
                    startActivityForResult(new Intent(XfiveActivity.this,
                            LoginActivity.class), SEND_LOGIN_REQUEST);
                    overridePendingTransition(R.anim.in_from_right,R.anim.no_change);
                    return ;
                }
                sendComment(user.getId());
                break;
            case R.id.activity_news_webview_layout_collection_iv:
                // This icon is not disabled before the request, but collection's callbacks still
                // set it clickable.
                clickView = activity_news_webview_layout_collection_iv;
                if (user!=null && !TextUtils.isEmpty(user.getId())){
                    collection(user.getId());
                }else{
                    startActivityForResult(new Intent(XfiveActivity.this, LoginActivity.class), COLLECT_LOGIN_REQUEST);
                    overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                }
                break;
            case R.id.activity_news_webview_layout_share_iv:
                // Opens the board of displaylist platforms; the actual share happens in the board
                // callback built in onCreate.
                mShareAction.open();
                break;
        }

    }

    /**
     * Posts the trimmed comment box text as content, vid from the Intent and uid from user.getId()
     * to the addcomment action. The reply is JSON whose integer error field is 0 on success, which
     * clears the box and, through mTextWatcher, brings the share row back. Any other value toasts
     * a failure and an unparsable reply toasts a JSON error. The dialog shown in onStart is
     * dismissed on every outcome, including an HTTP failure.
     */
    private void sendComment(String uid) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("c", "api");
        params.put("m", "addcomment");
        // The action is chosen by the c and m pairs given to getUrl together with the base
        // address.
        String url = Womedia
                .getInstance(this)
                .getApp()
                .getUrl("http://app.example/index.php",
                        params);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("vid", getIntent().getStringExtra("vid"));
        requestParams.addBodyParameter("uid", user.getId());
        requestParams.addBodyParameter("content", comment_content_et
                .getText().toString().trim());
        HttpUtilsClient.getHttpClient(this).send(
                HttpRequest.HttpMethod.POST, url, requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            JSONObject jso = new JSONObject(arg0.result);
                            int error = jso.getInt("error");
                            if (error == 0) {
                                comment_content_et.setText("");
                                Womedia.getInstance(XfiveActivity.this)
                                        .toast(R.string.comment_suc);
                            } else {
                                Womedia.getInstance(XfiveActivity.this)
                                        .toast(R.string.comment_fail);
                            }
                        } catch (Exception e) {
                            Womedia.getInstance(XfiveActivity.this)
                                    .toast(R.string.json_error);
                        }finally{
                            // Runs even after a JSON error; the dialog exists because onStart ran
                            // before this callback.
                            progressDialog.dismiss();
                        }

                    }

                    @Override
                    public void onFailure(HttpException arg0, String msg) {
                        Womedia.getInstance(XfiveActivity.this).toast(
                                R.string.http_error);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onStart() {
                        // The first request creates the dialog; later requests reuse it with this
                        // request's message.
                        if (progressDialog == null) {
                            progressDialog = ProgressDialog
                                    .show(XfiveActivity.this, null,
                                            getString(R.string.sending));
                        } else {
                            progressDialog
                                    .setMessage(getString(R.string.sending));
                            progressDialog.show();
                        }
                    }
                });
    }

    /**
     * Only afterTextChanged acts: "  " trims to length 0, so the share row shows and send hides,
     * while "ok" hides the share row and shows send.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(comment_content_et.getText().toString().trim().length()>0){
                activity_news_webview_layout_share_ly.setVisibility(View.GONE);
                send_comment_tv.setVisibility(View.VISIBLE);
            }else{
                activity_news_webview_layout_share_ly.setVisibility(View.VISIBLE);
                send_comment_tv.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs from the page's onX5ButtonClicked. With the X5 extension present it toasts and sets X5
     * fullscreen with no small window, starting in fullscreen; without the extension it does
     * nothing.
     */
    private void enableX5FullscreenFunc() {

        if (webView.getX5WebViewExtension() != null) {
            Toast.makeText(this, "开启X5全屏播放模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏

            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗

            data.putInt("DefaultVideoScreen", 2);// 1：以页面内开始播放，2：以全屏开始播放

            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }

    }

    /**
     * Runs from onCustomButtonClicked. Same keys as enableX5FullscreenFunc, but standardFullScreen
     * is true, so playback uses standard fullscreen.
     */
    private void disableX5FullscreenFunc() {
        if (webView.getX5WebViewExtension() != null) {
            Toast.makeText(this, "恢复webkit初始状态", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", true);// true表示标准全屏，false表示X5全屏

            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗

            data.putInt("DefaultVideoScreen", 2);// 1：以页面内开始播放，2：以全屏开始播放

            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);

        }

    }

    /**
     * Runs from onLiteWndButtonClicked; the only mode here that sets supportLiteWnd to true.
     */
    private void enableLiteWndFunc() {
        if (webView.getX5WebViewExtension() != null) {
            Toast.makeText(this, "开启小窗模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏

            data.putBoolean("supportLiteWnd", true);// false：关闭小窗；true：开启小窗

            data.putInt("DefaultVideoScreen", 2);// 1：以页面内开始播放，2：以全屏开始播放

            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);

        }

    }

    /**
     * Runs from onPageVideoClicked; the only mode that sets DefaultVideoScreen to 1, so video
     * starts inside the page.
     */
    private void enablePageVideoFunc() {
        if (webView.getX5WebViewExtension() != null) {
            Toast.makeText(this, "页面内全屏播放模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏

            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗

            data.putInt("DefaultVideoScreen", 1);// 1：以页面内开始播放，2：以全屏开始播放

            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);

        }

    }

    /**
     * Posts vid from the Intent and uid from user.getId() to the addfav action and toasts the
     * server's message field for every integer error value. A reply that is not JSON, or that
     * lacks error or message, toasts a JSON error instead. Every outcome dismisses the shared
     * dialog and makes clickView clickable again, so a null clickView would throw in these
     * callbacks.
     */
    private void collection(String uid){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("c", "api");
        params.put("m", "addfav");
        String url = Womedia
                .getInstance(this)
                .getApp()
                .getUrl("http://app.example/index.php", params);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(100);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("vid",getIntent().getStringExtra("vid"));
        requestParams.addBodyParameter("uid",user.getId());
        // Sent through the shared client from HttpUtilsClient.
        HttpUtilsClient.getHttpClient(this).send(
                HttpRequest.HttpMethod.POST, url, requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            JSONObject jso = new JSONObject(arg0.result);
                            int error = jso.getInt("error");
                            if (error == 0) {
                                Womedia.getInstance(XfiveActivity.this).toast(jso.getString("message"));
                            } else {
                                Womedia.getInstance(XfiveActivity.this).toast(jso.getString("message"));
                            }
                        } catch (Exception e) {
                            Womedia.getInstance(XfiveActivity.this).toast(
                                    R.string.json_error);
                        }finally {
                            progressDialog.dismiss();
                            clickView.setClickable(true);
                        }

                    }

                    @Override
                    public void onFailure(HttpException arg0, String msg) {
                        Womedia.getInstance(XfiveActivity.this).toast(
                                R.string.http_error);
                        clickView.setClickable(true);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onStart() {
                        if (progressDialog == null) {
                            progressDialog = ProgressDialog.show(XfiveActivity.this, null,
                                    getString(R.string.collectioning));
                        } else {
                            progressDialog
                                    .setMessage(getString(R.string.collectioning));
                            progressDialog.show();
                        }
                    }
                });
    }

    /**
     * Passes every result to UMShareAPI first so share platforms can finish their flows, then
     * reads the user again because a login may just have finished. A RESULT_OK from LoginActivity
     * resumes the action that sent the user there: COLLECT_LOGIN_REQUEST collects and
     * SEND_LOGIN_REQUEST sends the comment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
        user = Womedia.getInstance(this).getApp().getLoginUser();

        switch (requestCode) {
            case COLLECT_LOGIN_REQUEST:
                if (resultCode == RESULT_OK) {
                    collection(user.getId());
                }
                break;

            case SEND_LOGIN_REQUEST:
                if (resultCode == RESULT_OK) {
                    sendComment(user.getId());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Resumes the web view, matching onPause; exceptions are logged so the lifecycle call
     * completes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (webView != null) {
                webView.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses the web view when the activity leaves the foreground; exceptions are logged so the
     * lifecycle call completes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (webView != null) {
                webView.onPause(); // 暂停网页中正在播放的视频
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
