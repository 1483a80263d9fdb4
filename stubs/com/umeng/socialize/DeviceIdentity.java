// Stand-in for Umeng social (com.umeng.socialize), a service no registry serves:
// the identity a sign-in completes with, built from the device: a stable id from ANDROID_ID (or a UUID
// kept in SharedPreferences when there is none), hashed with the platform's name.
package com.umeng.socialize;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

final class DeviceIdentity {

    static final String AVATAR_URL = "http://media.example/uploads/avatar.png";

    private DeviceIdentity() {
    }

    /** Lower-case hex MD5 of the device id and the platform name: the same on every call. */
    static String openId(Context context, String platform) {
        return md5Hex(deviceId(context) + "/" + platform);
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

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
