package com.ralnoro.bluevideo;

import android.os.Environment;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

/**
 * Values shared across the app.
 */
public class WomediaConstants {

    /**
     * The app's folder for downloads and image caches: "bluevideo" on the external storage, or in
     * the temporary folder when no external storage can be named.
     */
    public static final String SAVE_DIR = saveDir();

    /**
     * The list position of the news item opened last (-1 when none has been opened).
     */
    public static int readNewsItem = -1;

    /**
     * The platform of the third-party login under way.
     */
    public static SHARE_MEDIA THREAD_LOGIN_TYPE;

    /**
     * The channels ({id, name}) shown when the stored channels cannot be read: the backend's
     * first channels.
     */
    public static final String[][] DEFAULT_NEWS_CLASSIFY_ARRAY = {
            {"0", "首页"},
            {"2130", "政务"},
            {"2129", "民生"}
    };

    private static String saveDir() {
        File root = null;
        try {
            root = Environment.getExternalStorageDirectory();
        } catch (RuntimeException e) {
            // no external storage known here
        }
        if (root == null) {
            root = new File(System.getProperty("java.io.tmpdir"));
        }
        return new File(root, "bluevideo").getAbsolutePath();
    }
}
