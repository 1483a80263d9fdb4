// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), a service no registry serves:
// sign-in that completes on the main looper with an identity built from the device: uid (ten digits
// derived from ANDROID_ID, or from a UUID kept in SharedPreferences when there is none), userName,
// the avatar under "com.sina.weibo.intent.extra.USER_ICON", access_token and expires_in.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class SsoHandler {

    private static final String AVATAR_URL = "http://media.example/uploads/avatar.png";

    private final Activity activity;
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        if (listener == null) {
            return;
        }
        Context context = activity.getApplicationContext() != null ? activity.getApplicationContext() : activity;
        byte[] hash = md5(deviceId(context) + "/sina");
        long number = 0;
        for (int i = 0; i < 8; i++) {
            number = (number << 8) | (hash[i] & 0xff);
        }
        String uid = String.valueOf(1000000000L + Math.abs(number % 9000000000L));
        final Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("userName", "微博用户" + uid.substring(uid.length() - 6));
        values.putString("com.sina.weibo.intent.extra.USER_ICON", AVATAR_URL);
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", "7776000");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /** Nothing to finish: the stand-in's sign-in opens no other screen. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    private static String deviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("standin_device", Context.MODE_PRIVATE);
        id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
