package com.ralnoro.bluevideo.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Helpers of the push service.
 */
public class Util {

    /**
     * The 16-byte MD5 of the text's UTF-8 bytes.
     */
    public static byte[] md5Byte(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return md.digest(text.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether a network is connected.
     */
    public static boolean hasNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether a task of the package is open, i.e. its screens run. (Its process alone says
     * nothing: the push service that asks runs in it.)
     */
    public static boolean isAppAlive(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
        if (tasks != null) {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (task.baseActivity != null && packageName.equals(task.baseActivity.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The bytes from offset, at most length of them (fewer when the array ends first), decoded as
     * UTF-8; malformed sequences become U+FFFD.
     */
    public static String convert(byte[] data, int offset, int length) {
        if (data == null || offset >= data.length || length <= 0) {
            return "";
        }
        int start = Math.max(0, offset);
        int count = Math.min(length, data.length - start);
        return new String(data, start, count, Charset.forName("UTF-8"));
    }
}
