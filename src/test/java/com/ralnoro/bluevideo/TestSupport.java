package com.ralnoro.bluevideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;

import com.ralnoro.bluevideo.activity.LoginActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What the tests share: the backend stand-in in a JVM of its own (started once, before the app,
 * and stopped when the test JVM ends), a clean app state per test, and waits on the main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the backend stand-in (once per JVM), resets its state and the app's process-wide state. */
    public static void reset() throws Exception {
        dropLeftovers();
        startBackend();
        get("http://push.bz/_reset");
        setStatic(Womedia.class, "womedia", null);
        setStatic(Womedia.class, "context", null);
        setStatic(Womedia.class, "toast", null);
        // as the application's onCreate in a new process: this test's application is Womedia's, whatever
        // late callback of an earlier test's screens asks for it first
        Womedia.getInstance(RuntimeEnvironment.getApplication());
        clearGetCache();
        setStatic(HttpUtils.class, "defaultCacheExpiry", 60 * 1000L);
    }

    /**
     * Waits until the requests and image loads that earlier tests left running have ended, and drops what
     * they handed to the main looper meanwhile: an answer meant for an earlier test's screen must not act in this one.
     */
    private static void dropLeftovers() throws Exception {
        ThreadPoolExecutor[] pools = {(ThreadPoolExecutor) getStatic(HttpUtils.class, "POOL"),
                (ThreadPoolExecutor) getStatic(BitmapUtils.class, "POOL")};
        long end = System.nanoTime() + 30_000_000_000L;
        for (int quiet = 0; quiet < 2 && System.nanoTime() < end; Thread.sleep(20)) {
            quiet++;
            for (ThreadPoolExecutor pool : pools) {
                if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                    quiet = 0;
                }
            }
        }
        ((Handler) getStatic(HttpUtils.class, "MAIN")).removeCallbacksAndMessages(null);
    }

    /** Stops the backend stand-in, as a backend that doesn't answer; the next reset() starts it again. */
    public static synchronized void stopBackend() throws Exception {
        // Kept in the system properties, which all of Robolectric's sandboxes share.
        Process backend = (Process) System.getProperties().remove("backend.process");
        backend.destroy();
        backend.waitFor();
        clearGetCache();
    }

    /** Starts the backend stand-in unless it runs; its state is the seed's again after a stopBackend(). */
    public static synchronized void startBackend() throws Exception {
        if (System.getProperties().get("backend.process") != null) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "backend.BackendServer", System.getProperty("backend.keystore"));
        pb.redirectErrorStream(true);
        pb.redirectOutput(new File(System.getProperty("java.io.tmpdir"), "backend-" + ProcessHandle.current().pid() + ".log"));
        final Process process = pb.start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                process.destroy();
            }
        });
        long end = System.nanoTime() + 30_000_000_000L;
        while (true) {
            try {
                get("http://push.bz/_clients");
                get("https://media.example/_clients"); // HTTPS starts after HTTP
                break;
            } catch (Exception e) {
                if (System.nanoTime() > end || !process.isAlive()) {
                    throw new IllegalStateException("the backend stand-in did not start; see backend-*.log in java.io.tmpdir", e);
                }
                Thread.sleep(100);
            }
        }
        System.getProperties().put("backend.process", process);
    }

    /** A plain GET for the tests' own calls on the backend (its admin paths, checks of its state). */
    public static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(2000);
        conn.setReadTimeout(5000);
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /** Runs the main looper (and lets worker threads answer) until the condition holds, or fails after 10 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Lets the worker threads and the main looper run for a while (for things that must not happen). */
    public static void settle(long millis) throws Exception {
        long end = System.nanoTime() + millis * 1_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in as test/123456 on the login screen that 'from' started for a result, and hands 'from' its result. */
    public static void logInFor(Activity from) throws Exception {
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), request.getComponent().getClassName());
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
        ((EditText) login.findViewById(R.id.user_email_et)).setText("test");
        ((EditText) login.findViewById(R.id.user_pass_et)).setText("123456");
        login.findViewById(R.id.login_tv).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The paging that the lists share, on a list of two pages (onePage, then twoPages rows): after a short page
     * marked the last, a refresh pages on again once the list has grown; and a later page that fails is asked for
     * again by the next scroll, not skipped. screen is the list's refresh and last-item listener.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void checkPaging(Object screen, PullToRefreshAdapterViewBase<?> list, int onePage, int twoPages) throws Exception {
        PullToRefreshBase.OnRefreshListener refresh = (PullToRefreshBase.OnRefreshListener) screen;
        PullToRefreshBase.OnLastItemVisibleListener next = (PullToRefreshBase.OnLastItemVisibleListener) screen;
        // the screen's own first load has ended before the list is capped, or its late answer would undo the cap
        waitForRows(list, onePage, onePage);
        cap(5);
        refresh.onRefresh(list);
        waitForRows(list, 1, onePage - 1);
        cap(0);
        refresh.onRefresh(list);
        waitForRows(list, onePage, onePage);
        next.onLastItemVisible();
        waitForRows(list, twoPages, twoPages);

        refresh.onRefresh(list);
        waitForRows(list, onePage, onePage);
        stopBackend();
        ShadowToast.reset();
        next.onLastItemVisible();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return RuntimeEnvironment.getApplication().getString(R.string.http_error).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        startBackend();
        next.onLastItemVisible();
        waitForRows(list, twoPages, twoPages);
    }

    /** Lets each paged list of the backend hold only its first n items (0: all), and forgets the app's GET cache. */
    private static void cap(int n) throws Exception {
        get("http://push.bz/_cap?n=" + n);
        clearGetCache();
    }

    /** Waits until the list shows from min to max rows, headers not counted. */
    private static void waitForRows(final PullToRefreshAdapterViewBase<?> list, final int min, final int max) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) >= min && rows(list) <= max;
            }
        });
    }

    /** Forgets the app's GET cache (xUtils HttpUtils'), so the next GET asks the backend. */
    private static void clearGetCache() throws Exception {
        ((Map<?, ?>) getStatic(HttpUtils.class, "GET_CACHE")).clear();
    }

    private static int rows(PullToRefreshAdapterViewBase<?> list) {
        AbsListView view = (AbsListView) list.getRefreshableView();
        int headers = view instanceof ListView ? ((ListView) view).getHeaderViewsCount() : 0;
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount() - headers;
    }

    static Object getStatic(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
