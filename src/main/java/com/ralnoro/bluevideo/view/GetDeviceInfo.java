package com.ralnoro.bluevideo.view;

import android.content.Context;

/**
 * Screen facts for sizing views.
 */
public class GetDeviceInfo {

    /** The current screen width in pixels (it follows the orientation). */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
