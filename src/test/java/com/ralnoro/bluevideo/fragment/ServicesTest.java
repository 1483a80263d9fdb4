/*
 * Drives FragmentTabs and the screens its tiles and lists start under Robolectric, then checks
 * what they show, start and save. Each test builds a new FragmentTabs. The helpers open a tab by
 * its label tag, idle the main looper, and poll with waitUntil until an adapter reaches a count or
 * a view shows a text, because data arrives off the main thread. Started screens are taken from
 * the shadow's queue of started intents and built as activities from those intents. Some tests
 * change process-wide state (the backend, the application's fuwuList field, the default time
 * zone), and only the time zone is put back by the test itself.
 */
package com.ralnoro.bluevideo.fragment;

import static com.ralnoro.bluevideo.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.TestSupport;
import com.ralnoro.bluevideo.WomediaApplication;
import com.ralnoro.bluevideo.WomediaConstants;
import com.ralnoro.bluevideo.activity.ElectronicNewspaperActivity;
import com.ralnoro.bluevideo.activity.FragmentTabs;
import com.ralnoro.bluevideo.activity.FuwuWebviewActivity;
import com.ralnoro.bluevideo.activity.NewsWebviewActivity;
import com.ralnoro.bluevideo.activity.ShowElectronicNewspaperActivity;
import com.ralnoro.bluevideo.activity.ZhongchouActivity;
import com.ralnoro.bluevideo.view.MyFragmentTabHost;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The services, e-paper, events, shop and crowdfunding tabs of FragmentTabs, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Folder where the tests look for the downloaded weather pictures and the saved e-paper pages.
     */
    private static final File DOWNLOAD = new File(WomediaConstants.SAVE_DIR, "download");

    @Before
    public void setUp() throws Exception {
        // Runs before every test, and the tests below rely on the state it prepares.
        TestSupport.reset();
    }

    /** FragmentTabs with the tab of that label open; returns the tab's page. */
    private static View open(FragmentTabs tabs, int label) {
        ((MyFragmentTabHost) tabs.findViewById(R.id.mytabhost)).setCurrentTabByTag(tabs.getString(label));
        // Idling the main looper runs the work the tab change posted, so the fragment is attached
        // before the lookup below.
        ShadowLooper.idleMainLooper();
        // The fragment's tag is the label string that was used to choose the tab, and getView is
        // null until that fragment has built its view.
        return tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(label)).getView();
    }

    /**
     * Polls until the list has an adapter and that adapter's count, less any ListView header rows,
     * equals count exactly. For example, a ListView with one header and 10 items reports 11 and
     * matches 10. A GridView has no headers, so its count is used as it is.
     */
    private static void waitForCount(final AbsListView list, final int count) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount()
                        - (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0) == count;
            }
        });
        // After the match, this lets posted layout work run, so callers can read child views
        // straight away.
        ShadowLooper.idleMainLooper();
    }

    private static void waitForText(final View root, final int id, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Needs the whole text to match, so a view that is still empty or only partly
                // filled keeps the poll going.
                return text.equals(((TextView) root.findViewById(id)).getText().toString());
            }
        });
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean hasPicture(Drawable d) {
        // True only for a drawable backed by a bitmap, so a colour or any other kind of background
        // counts as no picture.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
    }

    private static ListView list(View page) {
        // The cast assumes the wrapper holds a ListView. The inner view is the one with the
        // adapter and the header row.
        return ((PullToRefreshAdapterViewBase<ListView>) page.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
    }

    /** The services tab, its tiles shown. */
    private static GridView services(FragmentTabs tabs) throws Exception {
        GridView grid = open(tabs, R.string.tab_minsheng).findViewById(R.id.gridview);
        // The tests expect exactly five tiles, positions 0 to 4, which is the range the tap calls
        // below use.
        waitForCount(grid, 5);
        return grid;
    }

    /** Taps the tile and returns the screen it starts, or null. */
    private static Intent tap(FragmentTabs tabs, GridView grid, int position) {
        // getNextStartedActivity removes each intent as it returns it, so this drains older ones
        // and what is returned below belongs only to this tap, or is null if the tap started
        // nothing.
        while (shadowOf(tabs).getNextStartedActivity() != null) {
            // earlier ones
        }
        // The position is passed as both position and id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        return shadowOf(tabs).getNextStartedActivity();
    }

    @Test
    public void servicesShowTheWeatherAndTilesAndKeepThemForTheNextStart() throws Exception {
        for (String name : new String[] {"daypic", "nightpic", "weatherpic"}) {
            // Deleting the cached pictures first means the wait below can pass only on files
            // downloaded in this run. delete just returns false when a file is absent.
            new File(DOWNLOAD, name).delete();
        }
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        final View page = open(tabs, R.string.tab_minsheng);
        GridView grid = page.findViewById(R.id.gridview);
        waitForCount(grid, 5);
        // The weather fields fill in asynchronously, so the city is awaited before the other
        // fields are read.
        waitForText(page, R.id.weather_city, "蓝城");
        assertEquals("多云转晴 东南风3级", text(page, R.id.weather_climate));
        assertEquals("18℃", text(page, R.id.weather_temperature1));
        assertEquals("~27℃", text(page, R.id.weather_temperature2));
        assertEquals("天气较好，适宜外出。", text(page, R.id.weather_tip));
        assertEquals("PM2.5 35 优", text(page, R.id.weather_pm));
        assertEquals("电子报", text(grid.getChildAt(0), R.id.fuwu_name));
        assertEquals("敬请期待", text(grid.getChildAt(4), R.id.fuwu_name));
        // Passes only when all three files are non-empty and both backgrounds hold a decoded
        // bitmap.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return new File(DOWNLOAD, "daypic").length() > 0 && new File(DOWNLOAD, "nightpic").length() > 0
                        && new File(DOWNLOAD, "weatherpic").length() > 0
                        && hasPicture(page.findViewById(R.id.weather_top_ly).getBackground())
                        && hasPicture(page.findViewById(R.id.weather_pic).getBackground());
            }
        });

        // The next start: a new process (nothing in memory) with the backend down.
        TestSupport.stopBackend();
        // Clearing the application's fuwuList through reflection, with the backend stopped, means
        // the second activity's tiles, weather text and pictures must come from what the first run
        // saved.
        Field kept = WomediaApplication.class.getDeclaredField("fuwuList");
        kept.setAccessible(true);
        kept.set(RuntimeEnvironment.getApplication(), null);
        FragmentTabs next = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        final View cached = open(next, R.string.tab_minsheng);
        waitForCount((GridView) cached.findViewById(R.id.gridview), 5);
        waitForText(cached, R.id.weather_city, "蓝城");
        assertEquals("18℃", text(cached, R.id.weather_temperature1));
        assertTrue(hasPicture(cached.findViewById(R.id.weather_top_ly).getBackground()));
        assertTrue(hasPicture(cached.findViewById(R.id.weather_pic).getBackground()));
    }

    @Test
    public void servicesLeftBeforeTheirDataArrivesStayQuiet() throws Exception {
        ActivityController<FragmentTabs> controller = Robolectric.buildActivity(FragmentTabs.class).setup();
        open(controller.get(), R.string.tab_minsheng);
        // The activity is destroyed straight after the tab opens, before its data can arrive.
        controller.pause().stop().destroy();
        // There is no assertion, so this test fails only if work that finishes after the destroy
        // throws.
        TestSupport.settle(1000);
    }

    @Test
    public void eachTileTypeOpensItsScreenAndAServicePageLoadsItsUrl() throws Exception {
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        GridView grid = services(tabs);

        // Position 0 starts the e-paper list and passes the tile's name as the "name" extra.
        Intent epaper = tap(tabs, grid, 0);
        assertEquals(ElectronicNewspaperActivity.class.getName(), epaper.getComponent().getClassName());
        assertEquals("电子报", epaper.getStringExtra("name"));
        Intent tipoffs = tap(tabs, grid, 1);
        // The intent's component is the fragment class name, not an activity.
        assertEquals(PagePeopleVoiceFragment.class.getName(), tipoffs.getComponent().getClassName());
        assertEquals("我要爆料", tipoffs.getStringExtra("name"));
        Intent car = tap(tabs, grid, 3);
        assertEquals(FuwuWebviewActivity.class.getName(), car.getComponent().getClassName());
        assertEquals("违章查询", car.getStringExtra("name"));
        // The fifth tile starts nothing at all.
        assertNull(tap(tabs, grid, 4));

        // Tapped last so that its intent is the one used below to build the web page.
        Intent bus = tap(tabs, grid, 2);
        assertEquals(FuwuWebviewActivity.class.getName(), bus.getComponent().getClassName());
        // Building from the tapped intent carries its extras, which give the title and the URL.
        Activity page = Robolectric.buildActivity(FuwuWebviewActivity.class, bus).setup().get();
        assertEquals("公交查询", text(page.getWindow().getDecorView(), R.id.actionbar_title));
        String url = shadowOf((WebView) page.findViewById(R.id.fuwu_webview)).getLastLoadedUrl();
        assertEquals("http://media.example/m/fuwu.aspx?id=8001", url);
        // Fetches the loaded URL, so the test checks the page content as well as the address.
        assertTrue(TestSupport.get(url).contains("1路：火车站—新城区"));
    }

    @Test
    public void ePaperListsIssuesByPagesAndShowsAndSavesTheirPages() throws Exception {
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        ElectronicNewspaperActivity issues = Robolectric.buildActivity(ElectronicNewspaperActivity.class,
                tap(tabs, services(tabs), 0)).setup().get();
        assertEquals("电子报", text(issues.getWindow().getDecorView(), R.id.actionbar_title));
        GridView grid = ((PullToRefreshAdapterViewBase<GridView>)
                issues.findViewById(R.id.pull_to_refresh_gridview)).getRefreshableView();
        waitForCount(grid, 10);
        // Issues are laid out two to a row.
        assertEquals(2, grid.getNumColumns());
        assertEquals("城市晚报 第101期", text(grid.getChildAt(0), R.id.fuwu_name));
        // Called directly instead of scrolling. The first page gives 10 issues, the next adds 1,
        // and a further call shows the is_last_page toast.
        issues.onLastItemVisible();
        waitForCount(grid, 11);
        issues.onLastItemVisible();
        assertEquals(issues.getString(R.string.is_last_page), ShadowToast.getTextOfLatestToast());

        // Position 1 is the second issue, so issue 102 opens.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent shown = shadowOf(issues).getNextStartedActivity();
        final ShowElectronicNewspaperActivity pages = Robolectric.buildActivity(ShowElectronicNewspaperActivity.class, shown)
                .setup().get();
        View root = pages.getWindow().getDecorView();
        assertEquals("城市晚报 第102期", text(root, R.id.image_title_tv));
        assertEquals("1", text(root, R.id.current_image_textview));
        assertEquals("/3", text(root, R.id.total_image_textview));
        assertEquals("第1版 要闻", text(root, R.id.image_connect_tv));
        ((ViewPager) pages.findViewById(R.id.image_viewPager)).setCurrentItem(1);
        assertEquals("2", text(root, R.id.current_image_textview));
        assertEquals("第2版 民生", text(root, R.id.image_connect_tv));

        final File saved = new File(DOWNLOAD, "6002_2.jpg");
        // Deleted first so the wait passes only on a file written by this click.
        saved.delete();
        pages.findViewById(R.id.download_iv).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Needs both a non-empty file and a toast that starts with the image_save_at text.
                return saved.length() > 0 && ShadowToast.getTextOfLatestToast().toString()
                        .startsWith(pages.getString(R.string.image_save_at));
            }
        });
    }

    @Test
    public void ePaperEventsAndShopPageOnOnceTheyGrowAndAskAgainForAFailedPage() throws Exception {
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        ElectronicNewspaperActivity issues = Robolectric.buildActivity(ElectronicNewspaperActivity.class,
                tap(tabs, services(tabs), 0)).setup().get();
        // Arguments are the first-page count and the count after paging on: 10 then 11 for issues
        // and events, and 12 for the shop, whose second page adds two.
        TestSupport.checkPaging(issues, (PullToRefreshAdapterViewBase<?>) issues.findViewById(R.id.pull_to_refresh_gridview), 10, 11);
        for (int tab : new int[] {R.string.tab_huodong_list, R.string.tab_mall}) {
            View page = open(tabs, tab);
            TestSupport.checkPaging(tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(tab)),
                    (PullToRefreshAdapterViewBase<?>) page.findViewById(R.id.pull_to_refresh_listview), 10, tab == R.string.tab_mall ? 12 : 11);
        }
    }

    @Test
    public void eventsShowTheirStateByPagesAndOpenTheArticle() throws Exception {
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        View page = open(tabs, R.string.tab_huodong_list);
        ListView list = list(page);
        waitForCount(list, 10);
        // Child 0 is the header row, so child 1 is the first event.
        View first = list.getChildAt(1);
        assertEquals("亲子阅读节", text(first, R.id.huodong_title_tv));
        assertEquals(tabs.getString(R.string.in_progress), text(first, R.id.huodong_states_tv));
        assertEquals("2024-06-02", text(first, R.id.huodong_date_tv));
        // Adapter position 5 counts the header, so this is the fifth event. It is built straight
        // from the adapter because it may be off screen.
        assertEquals(tabs.getString(R.string.is_over), text(list.getAdapter().getView(5, null, list), R.id.huodong_states_tv));
        HuodongFragment events = (HuodongFragment) tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.tab_huodong_list));
        events.onLastItemVisible();
        waitForCount(list, 11);

        // Position 2 is the second event, which has id 7002.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent article = shadowOf(tabs).getNextStartedActivity();
        assertEquals(NewsWebviewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("7002", article.getStringExtra("id"));
        assertEquals("城市定向赛", article.getStringExtra("title"));
        assertEquals("http://media.example/api/detail.aspx?id=7002&db=jamus", article.getStringExtra("link"));
        assertTrue(article.getBooleanExtra("iscomment", false));

        // Away on another tab and back: the list is built again from its first page, and pages on.
        open(tabs, R.string.tab_news);
        // Coming back rebuilds the tab's view, so the list is looked up again. The old list object
        // is not reused.
        list = list(open(tabs, R.string.tab_huodong_list));
        waitForCount(list, 10);
        events.onLastItemVisible(); // the same fragment, its view built again
        waitForCount(list, 11);
    }

    @Test
    public void shopListsGoodsByPagesAndOpensTheGoodsPage() throws Exception {
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        ListView list = list(open(tabs, R.string.tab_mall));
        waitForCount(list, 10);
        // Child 1 again, because the header takes child 0.
        assertEquals("有机大米5kg", text(list.getChildAt(1), R.id.mall_item_title));
        assertEquals("￥59.00", text(list.getChildAt(1), R.id.mall_item_price));
        ((MallFragment) tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.tab_mall)))
                .onLastItemVisible();
        waitForCount(list, 12);

        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent goods = shadowOf(tabs).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(FuwuWebviewActivity.class, goods).setup().get();
        assertEquals("土鸡蛋30枚", text(page.getWindow().getDecorView(), R.id.actionbar_title));
        String url = shadowOf((WebView) page.findViewById(R.id.fuwu_webview)).getLastLoadedUrl();
        // The URL is the assertion message. Only its prefix and the id=102 part are checked.
        assertTrue(url, url.startsWith("http://wx.app.example//app/index.php?") && url.contains("id=102"));
        assertTrue(TestSupport.get(url).contains("￥45.00"));
    }

    @Test
    public void shopRefusesASignatureMadeOnAnotherDay() throws Exception {
        // The signature rests on the device's date: one a day away from the shop's is refused.
        TimeZone own = TimeZone.getDefault();
        // Today's date in the JVM's own default zone.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        SimpleDateFormat ahead = new SimpleDateFormat("yyyyMMdd");
        ahead.setTimeZone(TimeZone.getTimeZone("GMT+14:00"));
        // Picks a zone whose date differs from today. If GMT+14 shows the same date, GMT-12, which
        // is 26 hours behind, must show the day before; otherwise GMT+14 already differs.
        TimeZone.setDefault(TimeZone.getTimeZone(ahead.format(new Date()).equals(today) ? "GMT-12:00" : "GMT+14:00"));
        // The default time zone is JVM-wide, so the finally block puts it back even when an
        // assertion fails.
        try {
            FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
            final View page = open(tabs, R.string.tab_mall);
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    // The empty view is set once the page request has failed.
                    return list(page).getEmptyView() != null;
                }
            });
            // The adapter counts a single row, so no goods were added.
            assertEquals(1, list(page).getAdapter().getCount());
            assertEquals(View.VISIBLE, list(page).getEmptyView().getVisibility());
            // The failure is reported with the http_error toast.
            assertEquals(tabs.getString(R.string.http_error), ShadowToast.getTextOfLatestToast());
        } finally {
            TimeZone.setDefault(own);
        }
    }

    @Test
    public void crowdfundingOpensItsPageAndBackReturnsToTheNews() throws Exception {
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        MyFragmentTabHost host = tabs.findViewById(R.id.mytabhost);
        open(tabs, R.string.tab_zhongchou);
        // Choosing this tab starts ZhongchouActivity for a result instead of showing a page in the
        // host.
        Intent start = shadowOf(tabs).getNextStartedActivityForResult().intent;
        assertEquals(ZhongchouActivity.class.getName(), start.getComponent().getClassName());
        ZhongchouActivity page = Robolectric.buildActivity(ZhongchouActivity.class, start).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.fuwu_webview_jmt)).getLastLoadedUrl();
        assertEquals("http://media.example/api/a/link.ashx?db=sample", url);
        assertTrue(TestSupport.get(url).contains("乡村图书室"));
        // Back finishes the page with RESULT_OK.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The two activities were built separately, so the result is handed to FragmentTabs by
        // hand, and the looper is idled so it is handled before the tab is checked.
        shadowOf(tabs).receiveResult(start, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(tabs.getString(R.string.tab_news), host.getCurrentTabTag());
    }
}
