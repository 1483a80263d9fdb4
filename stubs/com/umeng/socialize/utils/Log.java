// Stand-in for Umeng social (com.umeng.socialize), a service no registry serves:
// its log helper, writing to the Android log.
package com.umeng.socialize.utils;

public class Log {

    public static void e(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
    }
}
