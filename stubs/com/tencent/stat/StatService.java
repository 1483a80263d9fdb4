// Stand-in for Tencent analytics (com.tencent.stat), a service no registry serves:
// the calls the app makes, which report nothing anywhere.
package com.tencent.stat;

import android.content.Context;

public class StatService {

    public static void trackCustomEvent(Context context, String eventId, String... args) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
