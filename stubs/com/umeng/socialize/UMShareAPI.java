// Stand-in for Umeng social (com.umeng.socialize), a service no registry serves:
// third-party sign-in that completes, on the main looper, with an identity built from the device
// (see DeviceIdentity). doOauthVerify answers with action 0 and an openid (uid for SINA) and token;
// getPlatformInfo answers with action 2 and the profile keys the app reads for that platform:
// QQ and QZONE openid, screen_name, profile_image_url; WEIXIN and WEIXIN_CIRCLE openid, nickname,
// headimgurl; SINA uid, screen_name, profile_image_url.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {

    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI(Context context) {
        this.context = context;
    }

    public static synchronized UMShareAPI get(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new UMShareAPI(app);
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> data = new HashMap<String, String>();
        if (platform != null) {
            String id = DeviceIdentity.openId(context, family(platform));
            data.put(platform == SHARE_MEDIA.SINA ? "uid" : "openid", id);
            data.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            data.put("expires_in", "7776000");
        }
        complete(platform, ACTION_AUTHORIZE, data, listener);
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> data = new HashMap<String, String>();
        if (platform != null) {
            String family = family(platform);
            String id = DeviceIdentity.openId(context, family);
            String shortId = id.substring(0, 6);
            if ("weixin".equals(family)) {
                data.put("openid", id);
                data.put("nickname", "微信用户" + shortId);
                data.put("headimgurl", DeviceIdentity.AVATAR_URL);
            } else if ("sina".equals(family)) {
                data.put("uid", id);
                data.put("screen_name", "微博用户" + shortId);
                data.put("profile_image_url", DeviceIdentity.AVATAR_URL);
            } else {
                data.put("openid", id);
                data.put("screen_name", "QQ用户" + shortId);
                data.put("profile_image_url", DeviceIdentity.AVATAR_URL);
            }
        }
        complete(platform, ACTION_GET_PROFILE, data, listener);
    }

    /** Nothing to finish: the stand-in's sign-in opens no other screen. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void complete(final SHARE_MEDIA platform, final int action, final Map<String, String> data,
                          final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (platform == null) {
                    listener.onError(null, action, new IllegalArgumentException("no platform given"));
                } else {
                    listener.onComplete(platform, action, data);
                }
            }
        });
    }

    private static String family(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return "weixin";
            case SINA:
                return "sina";
            default:
                return "qq";
        }
    }
}
