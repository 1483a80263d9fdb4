/*
 * Shows one picture fitted inside a black frame, with a centred spinner over it while it loads.
 * loadImage shows the spinner and hands the URL to the shared BitmapUtils from BitmapUtilsClient;
 * the callback, on success or failure, puts the result in the view and hides the spinner again.
 */
package com.ralnoro.bluevideo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.ralnoro.bluevideo.utils.BitmapUtilsClient;

/**
 * A full-size picture on black (gallery pages, e-paper pages, a live message's photo): a spinner
 * while loadImage fetches it through the app's shared BitmapUtils, then the whole picture, fitted.
 */
public class WomediaPhotoPreview extends FrameLayout {

    private final ImageView imageView;
    private final ProgressBar progressBar;

    public WomediaPhotoPreview(Context context) {
        this(context, null);
    }

    public WomediaPhotoPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        // The image fills the frame, and FIT_CENTER keeps the whole picture visible at its aspect
        // ratio, with black bars from the background.
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the image so it is drawn on top of it; hidden until a load starts.
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void loadImage(String url) {
        progressBar.setVisibility(View.VISIBLE);
        BitmapUtilsClient.getBitmapUtils(getContext()).display(imageView, url, new BitmapLoadCallBack<View>() {
            // With a callback of its own, the loader leaves displaying the result to it, so both
            // branches set the image and hide the spinner.
            @Override
            public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                    BitmapLoadFrom from) {
                ((ImageView) container).setImageBitmap(bitmap);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed(View container, String uri, Drawable drawable) {
                ((ImageView) container).setImageDrawable(drawable);
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
