// Stand-in for xUtils 2 (com.lidroid.xutils), no registry serves it: loads images into views.
// Shows the loading image, then reads the bytes on a worker thread (local file, disk cache, or the
// network, saved to the disk cache), decodes them within the max size, and sets the bitmap on the
// main thread (or hands it to a BitmapLoadCallBack). Decoded bitmaps are kept in a memory LruCache.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Each display call copies the instance's default config and records the url as the view's latest
 * request in a static map. A memory hit is shown at once; otherwise a shared pool thread reads the
 * bytes from a local file, the disk cache or the network, decodes them with a power-of-two sample
 * that still covers the max size, and posts the result back. The memory key joins the url, the
 * bitmap config and the max size (or "orig"), so the same url at another size is decoded again,
 * while the disk file is named by the md5 of the url alone. The memory cache, thread pool and url
 * map are static and shared by all instances; the config, disk directory and paused flag belong to
 * one. A load that reaches a thread while paused is queued as is and resubmitted by resumeTasks,
 * and a result for a view that has since been given another url is dropped.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    private static final LruCache<String, Bitmap> MEMORY =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8 / 1024)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return Math.max(1, value.getByteCount() / 1024);
                }
            };
    private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), HttpUtils.daemonThreads("xutils-bitmap"));
    /** The url each view was last asked to show; read and written on the main thread only. */
    private static final Map<View, String> WANTED = new WeakHashMap<View, String>();

    static {
        POOL.allowCoreThreadTimeOut(true);
    }

    private final Context context;
    private final File diskCacheDir;
    private final BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();
    private volatile boolean diskCacheEnabled = true;
    private final List<Runnable> held = new ArrayList<Runnable>();
    private boolean paused;

    public BitmapUtils(Context context) {
        this(context, null);
    }

    public BitmapUtils(Context context, String diskCachePath) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.diskCacheDir = diskCachePath != null && diskCachePath.length() > 0 ? new File(diskCachePath)
                : new File(context.getCacheDir(), "xBitmapCache");
        defaultConfig.setMaxSize(BitmapCommonUtils.getScreenSize(context));
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        defaultConfig.setLoadingImage(resId);
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        defaultConfig.setLoadFailedImage(resId);
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        defaultConfig.setBitmapConfig(config);
        return this;
    }

    public BitmapUtils configDefaultBitmapMaxSize(BitmapSize maxSize) {
        defaultConfig.setMaxSize(maxSize);
        return this;
    }

    public BitmapUtils configDefaultShowOriginal(boolean showOriginal) {
        defaultConfig.setShowOriginal(showOriginal);
        return this;
    }

    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
        return this;
    }

    /** The loader threads are shared by all instances; the last call sets their number. */
    public BitmapUtils configThreadPoolSize(int size) {
        int n = Math.max(1, size);
        synchronized (POOL) {
            if (n > POOL.getMaximumPoolSize()) {
                POOL.setMaximumPoolSize(n);
                POOL.setCorePoolSize(n);
            } else {
                POOL.setCorePoolSize(n);
                POOL.setMaximumPoolSize(n);
            }
        }
        return this;
    }

    /** Loads that start while paused wait until resumeTasks (used by PauseOnScrollListener). */
    public void pauseTasks() {
        synchronized (held) {
            paused = true;
        }
    }

    public void resumeTasks() {
        List<Runnable> again;
        synchronized (held) {
            paused = false;
            again = new ArrayList<Runnable>(held);
            held.clear();
        }
        for (Runnable r : again) {
            POOL.execute(r);
        }
    }

    public void display(View container, String uri) {
        display(container, uri, null);
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        if (container == null) {
            return;
        }
        final BitmapDisplayConfig config = defaultConfig.copy();
        WANTED.put(container, uri == null ? "" : uri);
        if (uri == null || uri.length() == 0) {
            failed(container, uri, config, callBack);
            return;
        }
        BitmapSize max = config.getMaxSize();
        final String key = uri + "|" + config.getBitmapConfig() + "|"
                + (config.isShowOriginal() || max == null ? "orig" : max.getWidth() + "x" + max.getHeight());
        Bitmap cached = MEMORY.get(key);
        if (cached != null) {
            loaded(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE, callBack);
            return;
        }
        if (config.getLoadingImage() != 0) {
            setDrawable(container, context.getDrawable(config.getLoadingImage()));
        }
        final boolean useDisk = diskCacheEnabled;
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (held) {
                    if (paused) {
                        held.add(this);
                        return;
                    }
                }
                Bitmap bitmap = null;
                BitmapLoadFrom from = BitmapLoadFrom.URI;
                try {
                    byte[] data;
                    File local = uri.startsWith("file://") ? new File(uri.substring(7))
                            : uri.startsWith("/") ? new File(uri) : null;
                    File cacheFile = new File(diskCacheDir, md5(uri));
                    if (local != null) {
                        data = readFile(local);
                    } else if (useDisk && cacheFile.isFile()) {
                        data = readFile(cacheFile);
                        from = BitmapLoadFrom.DISK_CACHE;
                    } else {
                        HttpURLConnection conn = HttpUtils.open(uri);
                        try {
                            data = HttpUtils.readAll(conn.getInputStream());
                        } finally {
                            conn.disconnect();
                        }
                        if (useDisk) {
                            saveFile(cacheFile, data);
                        }
                    }
                    bitmap = decode(data, config);
                } catch (Exception e) {
                    Log.w(TAG, "cannot load " + uri + ": " + e);
                }
                if (bitmap != null) {
                    MEMORY.put(key, bitmap);
                }
                final Bitmap result = bitmap;
                final BitmapLoadFrom source = from;
                HttpUtils.mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!uri.equals(WANTED.get(container))) {
                            return; // the view was given another url meanwhile (a recycled row)
                        }
                        if (result != null) {
                            loaded(container, uri, result, config, source, callBack);
                        } else {
                            failed(container, uri, config, callBack);
                        }
                    }
                });
            }
        });
    }

    private <T extends View> void loaded(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
            BitmapLoadFrom from, BitmapLoadCallBack<T> callBack) {
        if (callBack != null) {
            callBack.onLoadCompleted(container, uri, bitmap, config, from);
        } else if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bitmap);
        } else {
            container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private <T extends View> void failed(T container, String uri, BitmapDisplayConfig config,
            BitmapLoadCallBack<T> callBack) {
        Drawable drawable = config.getLoadFailedImage() != 0 ? context.getDrawable(config.getLoadFailedImage()) : null;
        if (callBack != null) {
            callBack.onLoadFailed(container, uri, drawable);
        } else if (drawable != null) {
            setDrawable(container, drawable);
        }
    }

    private static void setDrawable(View container, Drawable drawable) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackground(drawable);
        }
    }

    private static Bitmap decode(byte[] data, BitmapDisplayConfig config) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        BitmapSize max = config.getMaxSize();
        if (!config.isShowOriginal() && max != null && max.getWidth() > 0 && max.getHeight() > 0) {
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            int sample = 1;
            // halve while the result still covers the max size in both directions
            while (opts.outWidth / (sample * 2) >= max.getWidth() && opts.outHeight / (sample * 2) >= max.getHeight()) {
                sample *= 2;
            }
            opts.inSampleSize = sample;
            opts.inJustDecodeBounds = false;
        }
        opts.inPreferredConfig = config.getBitmapConfig();
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    private static byte[] readFile(File file) throws IOException {
        return HttpUtils.readAll(new FileInputStream(file));
    }

    private static void saveFile(File file, byte[] data) {
        File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        try {
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(tmp);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file)) {
                tmp.delete();
            }
        } catch (IOException e) {
            tmp.delete();
            Log.w(TAG, "cannot cache " + file + ": " + e);
        }
    }

    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
