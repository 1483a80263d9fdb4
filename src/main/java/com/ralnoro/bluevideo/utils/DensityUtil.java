/*
 * Scales dp by the display density and adds 0.5 before truncating: 10dp at density 1.5 gives 15,
 * and 3dp gives 4.5 + 0.5 = 5.
 */
package com.ralnoro.bluevideo.utils;

import android.content.Context;

/**
 * Density-independent pixels to pixels.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }
}
