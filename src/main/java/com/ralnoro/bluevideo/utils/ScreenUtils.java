/*
 * Both sizes come from the DisplayMetrics of the context's resources, so they are in pixels and
 * reflect the current configuration, swapping when the orientation changes.
 */
package com.ralnoro.bluevideo.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
