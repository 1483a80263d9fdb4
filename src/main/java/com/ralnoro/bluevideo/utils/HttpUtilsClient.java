/*
 * Creates one HttpUtils on the first call and returns that same instance on every later call;
 * synchronized stops two threads from each creating one.
 */
package com.ralnoro.bluevideo.utils;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;

/**
 * The app's one HTTP client.
 */
public class HttpUtilsClient {

    private static HttpUtils httpUtils;

    public static synchronized HttpUtils getHttpClient(Context context) {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        return httpUtils;
    }
}
