package com.ralnoro.bluevideo.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * The app's one image loader, bound to the application context (made anew if the application
 * changes, as it does between test runs in one process).
 */
public class BitmapUtilsClient {

    private static BitmapUtils bitmapUtils;
    private static Context appContext;

    public static synchronized BitmapUtils getBitmapUtils(Context context) {
        Context app = context.getApplicationContext();
        if (bitmapUtils == null || appContext != app) {
            appContext = app;
            bitmapUtils = new BitmapUtils(app);
        }
        return bitmapUtils;
    }
}
