// Stand-in for Umeng analytics (com.umeng.analytics), a service no registry serves:
// the page-session calls, which report nothing anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
