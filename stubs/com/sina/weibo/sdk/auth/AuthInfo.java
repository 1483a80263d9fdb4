// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), a service no registry serves:
// the app's registration (key, redirect URL, scope) that a sign-in is made for.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    final Context context;
    final String appKey;
    final String redirectUrl;
    final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.context = context;
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
