package com.ralnoro.bluevideo.view;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.RelativeLayout;

/**
 * Size of a video player view in its RelativeLayout container.
 */
public class VideoLayoutParams {

    /**
     * Full width with the height of the given aspect ratio (e.g. 16, 9) in portrait; the whole
     * screen in landscape.
     */
    public static RelativeLayout.LayoutParams computeContainerSize(Context context, int widthRatio, int heightRatio) {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        int width = GetDeviceInfo.getScreenWidth(context);
        int height = widthRatio == 0 ? RelativeLayout.LayoutParams.WRAP_CONTENT : width * heightRatio / widthRatio;
        return new RelativeLayout.LayoutParams(width, height);
    }
}
