// Stand-in for xUtils 2 (com.lidroid.xutils), no registry serves it: HTTP requests on worker threads.
// GET (answers kept in a shared cache keyed by URL, reused while younger than the default expiry
// last configured, 60 s at first), POST as a form or multipart body, and download to a file;
// the callbacks run on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
    private static final int TIMEOUT_MS = 15000;
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, daemonThreads("xutils-http"));
    private static final Map<String, Object[]> GET_CACHE = new ConcurrentHashMap<String, Object[]>();
    private static volatile long defaultCacheExpiry = 60 * 1000L;
    /** Every callback of the requests and image loads is posted through this one handler. */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public HttpUtils configDefaultHttpCacheExpiry(long expiryMillis) {
        defaultCacheExpiry = expiryMillis;
        return this;
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<T> callBack) {
        // Returns nothing, where xUtils send returns an HttpHandler for cancelling the request.
        postStart(callBack);
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only GET is told apart: every other method goes out as POST, and on GET the
                    // params are not added to the URL, whereas xUtils sends the given method and
                    // appends the query-string params.
                    String text = method == HttpRequest.HttpMethod.GET ? get(url) : post(url, params);
                    postSuccess(callBack, text);
                } catch (HttpException e) {
                    postFailure(callBack, e);
                } catch (IOException e) {
                    postFailure(callBack, new HttpException(0, describe(e)));
                } catch (RuntimeException e) {
                    postFailure(callBack, new HttpException(0, describe(e)));
                }
            }
        });
    }

    public void download(final String url, final String target, boolean autoResume, boolean autoRename,
            final RequestCallBack<File> callBack) {
        postStart(callBack);
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // autoResume and autoRename are ignored: the body is always fetched whole and
                    // stored under target, whereas xUtils resumes with a Range request and can
                    // take the file name from the response headers.
                    File file = new File(target);
                    HttpURLConnection conn = open(url);
                    InputStream in = conn.getInputStream();
                    long total = conn.getContentLength();
                    File dir = file.getAbsoluteFile().getParentFile();
                    if (dir != null) {
                        dir.mkdirs();
                    }
                    // Written beside the file and renamed to it when whole: callers test for the file before
                    // downloading, so no partial file may stand under its name, also while the download runs.
                    File part = new File(target + "." + Thread.currentThread().getId() + ".part");
                    OutputStream out = new FileOutputStream(part);
                    long current = 0;
                    try {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0;) {
                            out.write(buf, 0, n);
                            current += n;
                        }
                    } catch (IOException e) {
                        out.close();
                        part.delete();
                        throw e;
                    } finally {
                        out.close();
                        in.close();
                        conn.disconnect();
                    }
                    if (!part.renameTo(file)) {
                        part.delete();
                        throw new IOException("cannot write " + file);
                    }
                    final long loaded = current;
                    final long size = total < 0 ? current : total;
                    // onLoading is posted once, after the whole body has arrived, rather than
                    // repeatedly during the transfer as in xUtils.
                    mainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onLoading(size, loaded, false);
                        }
                    });
                    postSuccess(callBack, file);
                } catch (HttpException e) {
                    postFailure(callBack, e);
                } catch (IOException e) {
                    postFailure(callBack, new HttpException(0, describe(e)));
                } catch (RuntimeException e) {
                    postFailure(callBack, new HttpException(0, describe(e)));
                }
            }
        });
    }

    private static String get(String url) throws IOException, HttpException {
        // an answer is reused while it is younger than the expiry set last
        Object[] cached = GET_CACHE.get(url);
        if (cached != null) {
            if (System.currentTimeMillis() - (Long) cached[1] < defaultCacheExpiry) {
                return (String) cached[0];
            }
            GET_CACHE.remove(url);
        }
        HttpURLConnection conn = open(url);
        try {
            String text = new String(readAll(conn.getInputStream()), "UTF-8");
            GET_CACHE.put(url, new Object[] {text, System.currentTimeMillis()});
            return text;
        } finally {
            conn.disconnect();
        }
    }

    private static String post(String url, RequestParams params) throws IOException, HttpException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            if (params == null) {
                params = new RequestParams();
            }
            conn.setRequestProperty("Content-Type", params.getContentType());
            OutputStream out = conn.getOutputStream();
            try {
                params.writeBody(out);
            } finally {
                out.close();
            }
            checkStatus(conn);
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /** Opens a GET, following redirects (also between http and https); fails on a status >= 300. */
    static HttpURLConnection open(String url) throws IOException, HttpException {
        for (int hops = 0;; hops++) {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setInstanceFollowRedirects(false);
            int code = conn.getResponseCode();
            String location = conn.getHeaderField("Location");
            if (code >= 300 && code < 400 && location != null && hops < 5) {
                url = new URL(new URL(url), location).toString();
                conn.disconnect();
                continue;
            }
            checkStatus(conn);
            return conn;
        }
    }

    private static void checkStatus(HttpURLConnection conn) throws IOException, HttpException {
        int code = conn.getResponseCode();
        if (code >= 300) {
            String message = conn.getResponseMessage();
            conn.disconnect();
            throw new HttpException(code, message == null ? "HTTP " + code : message);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    static ThreadFactory daemonThreads(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    static Handler mainHandler() {
        return MAIN;
    }

    private static String describe(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

    private static void postStart(final RequestCallBack<?> callBack) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
    }

    private static <T> void postSuccess(final RequestCallBack<T> callBack, final Object result) {
        mainHandler().post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>((T) result));
            }
        });
    }

    private static void postFailure(final RequestCallBack<?> callBack, final HttpException e) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, e.getMessage());
            }
        });
    }
}
