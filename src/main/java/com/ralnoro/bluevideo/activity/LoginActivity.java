/*
 * Signs the user in, either with a typed account and password or through QQ, WeChat or Weibo
 * authorization, and every path ends in login(), which posts form fields to the server. On success
 * login() stores the returned User on the app object and finishes with RESULT_OK. The progress
 * dialog in myDialog is shared by all paths: dialogShow() adds it once, and the SDK callbacks, the
 * HTTP callbacks and onResume dismiss it. The share API and the SSO handler are created lazily on
 * first use. onActivityResult must forward results to both SDKs so that their listeners fire, and
 * it also handles the return from registration.
 */
package com.ralnoro.bluevideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.WomediaConstants;
import com.ralnoro.bluevideo.fragment.ProgressDialogFragment;
import com.ralnoro.bluevideo.model.User;
import com.ralnoro.bluevideo.utils.HttpUtilsClient;
import com.ralnoro.bluevideo.utils.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户登录
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends FragmentActivity {

    /**
     * Tag under which the progress dialog fragment is added; dialogShow() checks isAdded() so the
     * same fragment is never added twice.
     */
    private static final String ALERT_LOGING_DIALOG_TAG = "ALERT_LOGING_DIALOG_TAG";

    @ViewInject(R.id.user_email_et)
    private EditText user_email_et;
    @ViewInject(R.id.user_pass_et)
    private EditText user_pass_et;
    @ViewInject(R.id.login_tv)
    private TextView login;
    /**
     * Created once on first dialogShow() and reused for every later attempt, so each dismiss()
     * call acts on this one instance.
     */
    private ProgressDialogFragment myDialog;
    private UMShareAPI mShareAPI;// 友盟分享对象
    private AuthInfo mAuthInfo;// 新浪授权对象
    private SsoHandler mSsoHandler;// 新浪sso授权方式

    /**
     * One listener reused for every Weibo authorization, feeding the Weibo result into the same
     * login() as the other paths.
     */
    private AuthListener mLoginListener = new AuthListener();

    /**
     * 注册请求码
     */
    private static final int REGISTERED_REQUEST_CODE =1004;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        // Built once here; the SsoHandler that uses it is only created on the first Weibo click.
        // The third argument is a comma-separated list of requested scopes.
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.demo-site.example",
                "email,direct_messages_read,direct_messages_write," +
                "friendships_groups_read,friendships_groups_write," +
                "statuses_to_me_read,follow_app_official_microblog," +
                "invitation_write");
    }

    @OnClick({R.id.login_tv, R.id.register_tv, R.id.login_sinlang, R.id.login_qq,
            R.id.login_weixin, R.id.forget_password_tv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_tv://登录
            {
                // Both fields are trimmed before the empty check and again when sent, so
                // whitespace-only input counts as empty and surrounding spaces never reach the
                // server.
                if (TextUtils.isEmpty(user_email_et.getText().toString().trim())) {
                    Womedia.getInstance(this).toast(R.string.username_null_alert);
                } else if (TextUtils.isEmpty(user_pass_et.getText().toString().trim())) {
                    Womedia.getInstance(this).toast(R.string.password_null_alert);
                } else {
                    Map<String, Object> params = new HashMap<>();
                    params.put("c", "api");
                    params.put("m", "userlogin");

                    // getUrl combines the base address with the "c"/"m" query values; the
                    // credentials themselves go in the POST body, not the URL.
                    String url = Womedia.getInstance(this).getApp().getUrl("https://api.demo-site.example/index.php", params);

                    RequestParams requestParams = new RequestParams();
                    requestParams.addBodyParameter("username", user_email_et.getText().toString().trim());//输入邮箱/手机号
                    requestParams.addBodyParameter("password", user_pass_et.getText().toString().trim());//输入密码

                    login(url, requestParams);

                }
                break;
            }
            case R.id.register_tv://注册
            {
                // The request code lets onActivityResult recognise the registration result and
                // prefill the login fields.
                startActivityForResult(new Intent(this, RegisteredActivity.class), REGISTERED_REQUEST_CODE);
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                break;
            }
            case R.id.login_sinlang:// 新浪微博登录
                // The handler is created on the first Weibo click and then reused, both here and
                // in onActivityResult, which needs it to deliver the SSO callback.
                if (mSsoHandler == null && mAuthInfo != null) {
                    mSsoHandler = new SsoHandler(this, mAuthInfo);
                }
                if (mSsoHandler != null) {
                    mSsoHandler.authorize(mLoginListener);
                }

                break;
            case R.id.login_qq://QQ登录
                // The chosen platform is recorded in a shared static before authorization starts.
                WomediaConstants.THREAD_LOGIN_TYPE = SHARE_MEDIA.QQ;
                authorize(SHARE_MEDIA.QQ);
                break;
            case R.id.login_weixin:// 微信登录
                WomediaConstants.THREAD_LOGIN_TYPE = SHARE_MEDIA.WEIXIN;
                authorize(SHARE_MEDIA.WEIXIN);
                break;
            default:
                break;
        }

    }

    /**
     * 授权 QQ和微信
     *
     * @param type
     */
    private void authorize(final SHARE_MEDIA type) {
        // The dialog goes up before the SDK flow; when login() later calls dialogShow() again it
        // returns early because the fragment is already added.
        dialogShow();
        if (mShareAPI == null)
            mShareAPI = UMShareAPI.get(this);

        mShareAPI.doOauthVerify(LoginActivity.this, type, new UMAuthListener() {
            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                if (myDialog != null) {
                    myDialog.dismiss();
                }
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // Only action code 0 continues to the profile lookup; any other code does nothing
                // here.
                if (action == 0)
                    getUserInfo(platform, data);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Womedia.getInstance(LoginActivity.this).toast(R.string.licensing_fail);
                if (myDialog != null) {
                    myDialog.dismiss();
                }
            }

        });

    }

    /**
     * 开始加载
     */
    private void dialogShow() {
        if (myDialog == null) {
            myDialog = ProgressDialogFragment.newInstance(getString(R.string.logining_str));
        }
        if (myDialog.isAdded()) // already shown by the QQ or WeChat authorisation
            return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(myDialog, ALERT_LOGING_DIALOG_TAG);
        ft.commitAllowingStateLoss();
    }

    /**
     * 获取用户信息
     *
     * @param type
     * @param data
     */
    private void getUserInfo(SHARE_MEDIA type, Map<String, String> data) {
        // A second SDK call, made after authorization succeeds, returns the profile map; the keys
        // below are read from this callback's data, which shadows the method's own data parameter.
        mShareAPI.getPlatformInfo(LoginActivity.this, type, new UMAuthListener() {
            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

                Map<String, Object> params = new HashMap<String, Object>();

                RequestParams requestParams = new RequestParams();

                // Each platform reports identity, name and avatar under different keys, and this
                // switch maps them onto the same four body fields. For example, WeChat's nickname
                // and headimgurl become nickname and user_head, with platform set to 2.
                switch (platform) {
                    case QQ:
                        //添加第3方登录参数
                        requestParams.addBodyParameter("openid", data.get("openid"));//用户标识
                        requestParams.addBodyParameter("platform", 1 + "");//平台标示   1：qq平台  2微信平台 3微博
                        requestParams.addBodyParameter("nickname", data.get("screen_name"));//返回昵称
                        requestParams.addBodyParameter("user_head", data.get("profile_image_url"));//返回头像地址
                        break;
                    case WEIXIN:
                        //添加第3方登录参数
                        requestParams.addBodyParameter("openid", data.get("openid"));//用户标识
                        requestParams.addBodyParameter("platform", 2 + "");//平台标示   1：qq平台  2微信平台 3微博
                        requestParams.addBodyParameter("nickname", data.get("nickname"));//返回昵称
                        requestParams.addBodyParameter("user_head", data.get("headimgurl"));//返回头像地址
                        break;
                    case SINA:
                        //添加第3方登录参数
                        requestParams.addBodyParameter("openid", data.get("uid"));//用户标识
                        requestParams.addBodyParameter("platform", 3 + "");//平台标示   1：qq平台  2微信平台 3微博
                        requestParams.addBodyParameter("nickname", data.get("screen_name"));//返回昵称
                        requestParams.addBodyParameter("user_head", data.get("profile_image_url"));//返回头像地址
                        break;
                }

                // Same endpoint as account login, but with method openlogin and the third-party
                // fields in place of username and password.
                params.put("c", "api");
                params.put("m", "openlogin");
                String url = Womedia.getInstance(LoginActivity.this).getApp().getUrl("https://api.demo-site.example/index.php", params);

                login(url, requestParams);

            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {

            }
        });
    }

    /**
     * 登录请求（账号登录与第3方登录共用）
     *
     * @param url
     * @param requestParams
     */
    private void login(String url, RequestParams requestParams) {
        // Shared by all four login paths, which differ only in the URL's method value and the body
        // fields.
        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {

                // For third-party paths the dialog is already added, so this only shows it on the
                // account-login path.
                dialogShow();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {

                    // The response must be a JSON object with an int "error" and string "data" and
                    // "message"; a missing key or a bad body throws and ends in the json_error
                    // toast below.
                    JSONObject jso = new JSONObject(responseInfo.result);

                    int error = jso.getInt("error");
                    String data = jso.getString("data");
                    String message = jso.getString("message");

                    // Error 0 means success: data is parsed into a User and handed to the app
                    // object through both setUser and setObject.
                    if (error == 0) {

                        User user_bean = JsonParser.parseJsonStrToBean(data, User.class);

                        Womedia.getInstance(LoginActivity.this).getApp().setUser(user_bean);

                        //将User存储至模型
                        Womedia.getInstance(LoginActivity.this).getApp().setObject(user_bean);

                        if (myDialog != null)
                            myDialog.dismiss();

                        // RESULT_OK tells the starting activity that a user is now signed in.
                        setResult(RESULT_OK);
                        finish();
                        overridePendingTransition(R.anim.no_change, R.anim.out_to_right);

                    } else {
                        // On a nonzero error the server's message is shown and the activity stays
                        // open for another try.
                        Womedia.getInstance(LoginActivity.this).toast(message);
                    }

                } catch (Exception e) {
                    Womedia.getInstance(LoginActivity.this).toast(R.string.json_error);
                } finally {
                    // Runs for every outcome, so the dialog is closed whether login succeeded, was
                    // rejected or failed to parse.
                    myDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                myDialog.dismiss();
                Womedia.getInstance(LoginActivity.this).toast(s);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both SDKs return their authorization results through this method, so they are forwarded
        // first; without this their listeners would not receive the result.
        if (mShareAPI != null) {
            mShareAPI.onActivityResult(requestCode, resultCode, data);
        }
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case REGISTERED_REQUEST_CODE:
                 // Registration hands back the email under the extra key "emaill" plus the
                 // password; the fields are prefilled and focus moves to the login button, but no
                 // login is sent.
                 if (resultCode==RESULT_OK){
                     String emails = data.getStringExtra("emaill");
                     String password= data.getStringExtra("password");
                     user_email_et.setText(emails);
                     user_pass_et.setText(password);
                     login.setFocusable(true);
                     login.requestFocus();
                 }
                break;
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the user comes back from an external authorization screen, onResume runs and closes
        // any dialog still showing.
        if (myDialog != null) {
            myDialog.dismiss();
        }
    }

    /**
     * 微博认证授权回调类。 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用
     * {@link SsoHandler#authorizeCallBack} 后，该回调才会被执行。 2.
     * 非 SSO 授权时，当授权结束后，该回调就会被执行。
     */
    private class AuthListener implements WeiboAuthListener {

        /**
         * Reads uid, userName and the avatar extra from the result Bundle and posts them as
         * platform 3 through login().
         */
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken.parseAccessToken(values);

            Map<String, Object> params = new HashMap<String, Object>();

            RequestParams requestParams = new RequestParams();
            //添加第3方登录参数

            requestParams.addBodyParameter("openid", values.getString("uid"));//用户标识
            requestParams.addBodyParameter("platform", 3 + "");//平台标示   1：qq平台  2微信平台 3微博
            requestParams.addBodyParameter("nickname", values.getString("userName"));//返回昵称
            requestParams.addBodyParameter("user_head", values.getString("com.sina.weibo.intent.extra.USER_ICON"));//返回头像地址

            params.put("c", "api");
            params.put("m", "openlogin");
            String url = Womedia.getInstance(LoginActivity.this).getApp().getUrl("https://api.demo-site.example/index.php", params);

            login(url, requestParams);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onWeiboException(WeiboException e) {
        }
    }

}
