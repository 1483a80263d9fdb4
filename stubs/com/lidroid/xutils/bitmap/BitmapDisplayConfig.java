// Stand-in for xUtils 2 (com.lidroid.xutils), no registry serves it:
// the settings one BitmapUtils.display call runs with (images, size limit, pixel format).
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapDisplayConfig {
    private int loadingImage;
    private int loadFailedImage;
    private BitmapSize maxSize;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private boolean showOriginal;

    public BitmapDisplayConfig copy() {
        BitmapDisplayConfig c = new BitmapDisplayConfig();
        c.loadingImage = loadingImage;
        c.loadFailedImage = loadFailedImage;
        c.maxSize = maxSize;
        c.bitmapConfig = bitmapConfig;
        c.showOriginal = showOriginal;
        return c;
    }

    /** A drawable resource id, 0 for none. */
    public int getLoadingImage() {
        return loadingImage;
    }

    public void setLoadingImage(int loadingImage) {
        this.loadingImage = loadingImage;
    }

    /** A drawable resource id, 0 for none. */
    public int getLoadFailedImage() {
        return loadFailedImage;
    }

    public void setLoadFailedImage(int loadFailedImage) {
        this.loadFailedImage = loadFailedImage;
    }

    public BitmapSize getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(BitmapSize maxSize) {
        this.maxSize = maxSize;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
    }

    public boolean isShowOriginal() {
        return showOriginal;
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
    }
}
