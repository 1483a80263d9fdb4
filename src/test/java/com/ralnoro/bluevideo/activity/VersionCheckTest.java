/*
 * Drives the daily version check of FragmentTabs. Each test starts the activity, which points its
 * hidden WebView at the store page. storePageLoaded then fires the page-finished callback and
 * hands the page body to the bridge by hand. The first test expects an update popup: its OK button
 * opens the store page by ACTION_VIEW, and its cancel button only dismisses it. The second test
 * sets the backend's reported version to the app's own first, and expects no popup, both for that
 * version and for a page without one. It also expects a stored date that keeps a second activity
 * from loading anything.
 */
package com.ralnoro.bluevideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.TestSupport;
import com.ralnoro.bluevideo.Womedia;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The daily version check of FragmentTabs: its hidden WebView loads the store page, whose text the
 * page's script hands to the bridge object local_obj (driven here, as Robolectric runs no script).
 */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    /**
     * The store address. The activity must load exactly this, the bridge is fed the body of the
     * page TestSupport.get returns for it, and the OK button's ACTION_VIEW intent must carry it as
     * data.
     */
    private static final String STORE = "http://a.app.qq.com/o/simple.jsp?pkgname=com.ralnoro.bluevideo";

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Kept for its shadow, which reports the latest PopupWindow shown in the app.
        app = RuntimeEnvironment.getApplication();
    }

    /** Lets the hidden WebView finish the store page and runs the bridge on the page's body, as its script would. */
    private static void storePageLoaded(FragmentTabs tabs) throws Exception {
        WebView web = tabs.findViewById(R.id.fragment_web);
        // Firing onPageFinished by hand is what makes the client load the javascript: URL that
        // would call the bridge; the assert right after checks that URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, STORE);
        assertEquals("javascript:window.local_obj.showSource(document.body.innerHTML);", shadowOf(web).getLastLoadedUrl());
        String page = TestSupport.get(STORE);
        // The +6 skips the six characters of "<body>", so body is the text strictly between the
        // first pair of tags. If either tag is absent, indexOf gives -1 and substring throws.
        String body = page.substring(page.indexOf("<body>") + 6, page.indexOf("</body>"));
        ((FragmentTabs.InJavaScriptLocalObj) shadowOf(web).getJavascriptInterface("local_obj")).showSource(body);
        // Idles the main looper for a second, so anything the bridge posted, such as the popup,
        // has run before the caller asserts.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    @Test
    public void newerStoreVersionOffersTheUpdate() throws Exception {
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        assertEquals(STORE, shadowOf((WebView) tabs.findViewById(R.id.fragment_web)).getLastLoadedUrl());
        storePageLoaded(tabs);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The offered version is 2.2 while the about screen reports 2.1, so the served store page
        // carries a newer version than the app.
        assertEquals("发现新版本2.2,需要更新吗？", ((TextView) popup.getContentView().findViewById(R.id.tel_tv)).getText().toString());
        popup.getContentView().findViewById(R.id.ok_tv).performClick();
        assertFalse(popup.isShowing());
        // getNextStartedActivity pops the started-intent queue, which is why the cancel path below
        // can expect null.
        Intent store = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());

        // Offered again, cancel only closes it.
        storePageLoaded(tabs);
        // The same PopupWindow reference shows again, so a second check reuses the popup object
        // rather than building another.
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.cancel_tv).performClick();
        assertFalse(popup.isShowing());
        assertNull(shadowOf(tabs).getNextStartedActivity());
    }

    @Test
    public void sameVersionNoVersionOrAlreadyCheckedTodayOffersNothing() throws Exception {
        // The request to the backend's _version endpoint sets the version its store page reports.
        // 2.1 matches the app, so nothing should be offered.
        TestSupport.get("http://push.bz/_version?v=2.1");
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        WebView web = tabs.findViewById(R.id.fragment_web);
        assertEquals(STORE, shadowOf(web).getLastLoadedUrl());
        storePageLoaded(tabs);
        // A null latest popup means no popup was shown at all in this test, not only that one was
        // dismissed.
        assertNull(shadowOf(app).getLatestPopupWindow());
        // a page without the version, as the WebView shows when the store can't be reached
        ((FragmentTabs.InJavaScriptLocalObj) shadowOf(web).getJavascriptInterface("local_obj")).showSource("<p>网页无法打开</p>");
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).getLatestPopupWindow());

        // The stored "date" value is compared as a string in this year-month-day pattern, so any
        // other stored format fails here.
        String today = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
        assertEquals(today, Womedia.getInstance(app).getApp().getObject("date", String.class));
        FragmentTabs again = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        // A null last-loaded URL means the second activity never loaded the store page, because
        // today's check is already recorded.
        assertNull(shadowOf((WebView) again.findViewById(R.id.fragment_web)).getLastLoadedUrl());
    }
}
