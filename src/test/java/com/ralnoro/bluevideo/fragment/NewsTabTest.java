/*
 * Covers the news tab of FragmentTabs. This includes the channel strip and its pager, the channel
 * editor popup, paged channel lists with their database cache, the home channel, the grid
 * channels, topic screens and search. Strip labels and the fragments of the pager's
 * NewsPagerAdapter share one index per channel, so strip().getChildAt(i) and page(i) name the same
 * channel. Lists and grids sit inside pull-to-refresh views, and waitForRows and waitForCache poll
 * with waitUntil, because loads and database writes finish asynchronously. Started screens are
 * built by hand from their intents. Offline cases clear the active network and zero a channel's
 * lastTime, so only the cache can supply rows.
 */
package com.ralnoro.bluevideo.fragment;

import static com.ralnoro.bluevideo.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.TestSupport;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.activity.AtlasActivity;
import com.ralnoro.bluevideo.activity.FragmentTabs;
import com.ralnoro.bluevideo.activity.LiveActivity;
import com.ralnoro.bluevideo.activity.NewsWebviewActivity;
import com.ralnoro.bluevideo.activity.SearchActivity;
import com.ralnoro.bluevideo.activity.SpecialActivity;
import com.ralnoro.bluevideo.activity.VideoActivty;
import com.ralnoro.bluevideo.activity.WebViewActivity;
import com.ralnoro.bluevideo.adapter.NewsPagerAdapter;
import com.ralnoro.bluevideo.model.Huodong;
import com.ralnoro.bluevideo.model.IndexVideoModel;
import com.ralnoro.bluevideo.model.NewsClassify;
import com.ralnoro.bluevideo.model.Newses;
import com.ralnoro.bluevideo.view.DragGridView;
import com.ralnoro.bluevideo.view.MyFragmentTabHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The news tab (FragmentTabs tab 0): channels and their editor, channel lists, home, grid channels, topic, search. */
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {

    /**
     * The channel names the strip shows after a normal start, in order.
     */
    private static final List<String> CHANNELS = Arrays.asList("首页", "政务", "民生", "新闻", "综艺", "纪录片");

    /**
     * Replaced on each open, so the helpers below always read the latest started activity.
     */
    private FragmentTabs tabs;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** Starts FragmentTabs (tab 0 is the news page) and waits for the channel strip. */
    private void open() throws Exception {
        // A fresh activity on each call. Tests call open again to stand for a restart that reads
        // what was saved earlier.
        tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Channel names arrive asynchronously, so the strip has no children until they do.
                return strip().getChildCount() > 0;
            }
        });
    }

    private ViewGroup strip() {
        // The column view holds one container as its first child, whose children are the channel
        // labels.
        return (ViewGroup) ((ViewGroup) tabs.findViewById(R.id.column)).getChildAt(0);
    }

    private List<String> stripNames() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < strip().getChildCount(); i++) {
            names.add(((TextView) strip().getChildAt(i).findViewById(R.id.column_name)).getText().toString());
        }
        return names;
    }

    private ViewPager pager() {
        return tabs.findViewById(R.id.news_viewPager);
    }

    private Fragment page(int position) {
        // Fragments come from the adapter's own list, so a position exists even before the pager
        // lays it out; its getView may still be null until created.
        return ((NewsPagerAdapter) pager().getAdapter()).getFragments().get(position);
    }

    private static PullToRefreshAdapterViewBase<?> ptr(View root) {
        View v = root.findViewById(R.id.pull_to_refresh_listview);
        // List channels and grid channels use different ids; the list id is tried first, then the
        // grid id.
        return (PullToRefreshAdapterViewBase<?>) (v != null ? v : root.findViewById(R.id.pull_to_refresh_gridview));
    }

    /** The list (or grid) of the channel page at that position, or of a screen. */
    private <T extends AbsListView> T list(int position) {
        return listOf(page(position).getView());
    }

    @SuppressWarnings("unchecked")
    private static <T extends AbsListView> T listOf(View root) {
        // The unchecked cast follows the caller's choice of ListView or GridView, so a wrong
        // choice fails at the call site with ClassCastException.
        return (T) ptr(root).getRefreshableView();
    }

    /** The titles of the rows: a video's title, or a grid cell's (first news) title. */
    private static List<String> titles(AbsListView list) {
        List<String> titles = new ArrayList<String>();
        // Grids have no header views, so counting starts at 0; lists skip their headers.
        int first = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        for (int i = first; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // A Newses row reports its first inner entry's title; any other row must be an
            // IndexVideoModel.
            titles.add(item instanceof Newses ? ((Newses) item).getList().get(0).getTitle() : ((IndexVideoModel) item).getTitle());
        }
        return titles;
    }

    private static void waitForRows(final AbsListView list, final int rows) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // An exact count, so a second page shows as a jump from 1 + 10 to 1 + 12.
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
    }

    /** Scrolls the last row into view (which asks for the next page). */
    private static void scrollToEnd(AbsListView list) {
        // The last position includes any header. Idling lets whatever the scroll set off run
        // before the caller checks.
        list.setSelection(list.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
    }

    /** Back to the top, then to the end again: past the last page this tells so. */
    private static String scrollPastTheLastPage(AbsListView list) {
        // Reset so the returned text can only be a toast from this scroll; null means no toast at
        // all.
        ShadowToast.reset();
        list.setSelection(0);
        ShadowLooper.idleMainLooper();
        scrollToEnd(list);
        return ShadowToast.getTextOfLatestToast();
    }

    /** A finger drawn up over a grid whose rows all fit: the scroll comes to rest at the last row. */
    private static void swipeUp(AbsListView grid) {
        // Event times use the uptime clock, which is the clock the main looper follows.
        long t = SystemClock.uptimeMillis();
        float x = grid.getWidth() / 2f;
        // The finger starts at 80% of the height. Five moves of 40 px at 10 ms steps take it 200
        // px up by 50 ms, and the lift at 60 ms lands on that same point.
        float y = grid.getHeight() * 0.8f;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - 40 * i, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 200, 0));
        ShadowLooper.idleMainLooper();
    }

    private static Intent tap(Activity screen, AbsListView list, int position) {
        // A null view still runs the item click listener for that position and id.
        // getNextStartedActivity returns null when the tap opened nothing.
        list.performItemClick(null, position, position);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Taps each {position, screen, extra, value} and checks the screen opened with that extra. */
    private static void checkRoutes(Activity screen, AbsListView list, Object[][] routes) {
        for (Object[] route : routes) {
            // Each route is {position, activity class, extra name, expected value}. The casts fail
            // at once if a row is written in another order.
            Intent intent = tap(screen, list, (Integer) route[0]);
            assertEquals(((Class<?>) route[1]).getName(), intent.getComponent().getClassName());
            assertEquals(route[3], intent.getStringExtra((String) route[2]));
        }
    }

    private DbUtils db() {
        // The DbUtils held by the app object, so the test reads and edits the same tables the
        // pages use.
        return Womedia.getInstance(tabs).getApp().getDb();
    }

    /** No network, and the channel's last load older than ten minutes. */
    private void offlineWithAnOldLoad(String channelId) throws Exception {
        NewsClassify nc = db().findById(NewsClassify.class, channelId);
        // lastTime 0 puts the last load far outside ten minutes. update writes only the named
        // lastTime column.
        nc.setLastTime(0);
        db().update(nc, "lastTime");
        // A null active network is what the app sees as offline.
        shadowOf((ConnectivityManager) tabs.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private void waitForCache(final Class<?> type, final String channelId, final int rows) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Counts the cached rows of the given type for one channel id by the category
                // column; the channel's load writes them asynchronously.
                return db().findAll(Selector.from(type).where("category", "=", channelId)).size() == rows;
            }
        });
    }

    // 1. channels

    @Test
    public void channelsComeFromTheBackendAndATapOrASwipeShowsTheirPage() throws Exception {
        open();
        assertEquals(CHANNELS, stripNames()); // 体育 is not shown
        // All seven backend channels are stored, including the one the strip hides.
        assertEquals(7, db().findAll(NewsClassify.class).size());
        // Pages 1 and 2 (政务 and 民生) are ZhengwuFragment grids; the others are NewsFragment lists.
        Class<?>[] kinds = {NewsFragment.class, ZhengwuFragment.class, ZhengwuFragment.class, NewsFragment.class,
                NewsFragment.class, NewsFragment.class};
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], page(i).getClass());
        }
        // The two grid channels differ in column count: 4 and 3.
        assertEquals(4, ((GridView) list(1)).getNumColumns());
        assertEquals(3, ((GridView) list(2)).getNumColumns());

        // A tap on label 3 moves the pager and selects that label. A pager move to 4 then moves
        // the selection back on the strip.
        strip().getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, pager().getCurrentItem());
        assertTrue(strip().getChildAt(3).isSelected());
        pager().setCurrentItem(4);
        ShadowLooper.idleMainLooper();
        assertTrue(strip().getChildAt(4).isSelected());
        assertFalse(strip().getChildAt(3).isSelected());
    }

    @Test
    public void channelsFallBackToTheDefaultsWhenTheBackendFails() throws Exception {
        // stopBackend makes requests fail, so the strip falls back to three fixed channels and an
        // http_error toast shows.
        TestSupport.stopBackend();
        open();
        assertEquals(Arrays.asList("首页", "政务", "民生"), stripNames());
        assertEquals(tabs.getString(R.string.http_error), ShadowToast.getTextOfLatestToast());
    }

    // 2. editing channels

    private PopupWindow openEditor() {
        // Idled so the popup has shown before the check.
        tabs.findViewById(R.id.add_column).performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static List<String> cells(PopupWindow popup, int gridId) {
        GridView grid = popup.getContentView().findViewById(gridId);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Cells hold NewsClassify items, and getCart gives the channel name the strip shows.
            names.add(((NewsClassify) grid.getAdapter().getItem(i)).getCart());
        }
        return names;
    }

    /** A long press on one cell, a move onto another and the lift. */
    private static void drag(DragGridView grid, int from, int to) {
        View a = grid.getChildAt(from);
        View b = grid.getChildAt(to);
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.getLeft() + a.getWidth() / 2f,
                a.getTop() + a.getHeight() / 2f, 0));
        // Waiting past the long-press timeout plus the tap timeout, with 100 ms to spare, lets the
        // grid's long press fire and start the drag before the move.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100,
                TimeUnit.MILLISECONDS);
        // The move and the lift keep down time t but take the later clock as event time, as a real
        // gesture would.
        long now = SystemClock.uptimeMillis();
        float bx = b.getLeft() + b.getWidth() / 2f;
        float by = b.getTop() + b.getHeight() / 2f;
        // Move and lift at the centre of the target cell, so the dragged cell drops there.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, now, MotionEvent.ACTION_MOVE, bx, by, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, now, MotionEvent.ACTION_UP, bx, by, 0));
        ShadowLooper.idleMainLooper();
    }

    private static void close(PopupWindow popup) {
        // pop_add_column inside the popup closes it, and the strip and pager take the edit at that
        // point.
        popup.getContentView().findViewById(R.id.pop_add_column).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void editedChannelsFollowInTheStripAndHoldAfterARestart() throws Exception {
        final List<Runnable> held = new ArrayList<Runnable>();
        // Each AsyncTask is parked in held instead of run, so FragmentTabs is set up before its
        // channels exist.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() { // the channels are not read from the database yet
            public void execute(Runnable task) {
                held.add(task);
            }
        });
        ActivityController<FragmentTabs> early = Robolectric.buildActivity(FragmentTabs.class).setup();
        View add = early.get().findViewById(R.id.add_column); // a tap opens nothing then
        long t = SystemClock.uptimeMillis();
        // A raw down and up rather than performClick, so the tap takes the same touch path a
        // finger would.
        add.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        add.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        TestSupport.settle(300);
        // No popup was shown anywhere in the application.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // Destroyed before any held task runs, so those tasks later finish against a dead
        // activity.
        early.pause().stop().destroy(); // and leaving then is quiet
        // Clearing the override lets later AsyncTasks run normally again.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : held) {
            // Runs the held tasks on this thread after the activity is gone; the test passes only
            // if none of them throws.
            task.run();
        }
        ShadowLooper.idleMainLooper();
        open();
        PopupWindow popup = openEditor();
        DragGridView mine = popup.getContentView().findViewById(R.id.have_channel_gridview);
        assertEquals(CHANNELS, cells(popup, R.id.have_channel_gridview));
        // With every shown channel in the subscribed grid, the other grid starts empty.
        assertEquals(Arrays.asList(), cells(popup, R.id.no_have_channel_gridview));

        mine.performItemClick(null, 0, 0); // the first cell stays
        mine.performItemClick(null, 2, 2); // 民生 goes to the others
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("首页", "政务", "新闻", "综艺", "纪录片"), cells(popup, R.id.have_channel_gridview));
        assertEquals(Arrays.asList("民生"), cells(popup, R.id.no_have_channel_gridview));
        // From 首页 政务 新闻 综艺 纪录片, dragging cell 4 (纪录片) onto 2 gives 首页 政务 纪录片 新闻 综艺. The next drag
        // moves 综艺 onto cell 1, which must change nothing.
        drag(mine, 4, 2);
        drag(mine, 4, 1); // the first two cells keep their place
        List<String> edited = Arrays.asList("首页", "政务", "纪录片", "新闻", "综艺");
        assertEquals(edited, cells(popup, R.id.have_channel_gridview));

        close(popup);
        assertFalse(popup.isShowing());
        assertEquals(edited, stripNames());
        // The pager now holds the five kept channels.
        assertEquals(5, pager().getAdapter().getCount());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The channel removed above has its isSubscription flag written to the database
                // asynchronously, so the test waits for it.
                return !db().findById(NewsClassify.class, "2129").isSubscription();
            }
        });

        open(); // a restart
        // The new activity reads the order and subscriptions saved by the edit.
        assertEquals(edited, stripNames());
        popup = openEditor();
        assertEquals(Arrays.asList("民生"), cells(popup, R.id.no_have_channel_gridview));
        ((GridView) popup.getContentView().findViewById(R.id.no_have_channel_gridview)).performItemClick(null, 0, 0);
        close(popup);
        assertEquals(Arrays.asList("首页", "政务", "纪录片", "新闻", "综艺", "民生"), stripNames());
    }

    // 3. a channel's video list

    @Test
    public void aChannelListPagesToItsLastPageRefreshesAndOpensTheVideoScreen() throws Exception {
        open();
        ListView list = list(3); // 新闻
        waitForRows(list, 1 + 10);
        List<String> first = titles(list);
        assertEquals("市政府召开常务会议部署夏季防汛", first.get(0));
        scrollToEnd(list);
        // The 新闻 channel holds twelve videos: a page of ten, then two.
        waitForRows(list, 1 + 12);
        assertEquals(Arrays.asList("市民热线解决群众急难愁盼", "春季招聘会提供岗位三千个"), titles(list).subList(10, 12));
        assertEquals(tabs.getString(R.string.is_last_page), scrollPastTheLastPage(list));

        ((PullToRefreshListView) ptr(page(3).getView())).setRefreshing();
        // Refresh replaces rather than appends, back to the same first ten titles.
        waitForRows(list, 1 + 10);
        assertEquals(first, titles(list));

        // Position 2 is the second video, 5002. The link extra carries its play page address for
        // that vu.
        Intent video = tap(tabs, list, 2);
        assertEquals(WebViewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("5002", video.getStringExtra("id"));
        assertEquals("vu5002", video.getStringExtra("vid"));
        assertEquals("新建城市快速路今日通车", video.getStringExtra("title"));
        assertEquals("http://video.example/play.html?uu=bv2016&vu=vu5002", video.getStringExtra("link"));
    }

    @Test
    public void aChannelListShowsItsCacheWithinTenMinutesAndOffline() throws Exception {
        open();
        waitForRows(list(3), 1 + 10);
        List<String> shown = titles(list(3));
        // Channel 2131 is the 新闻 list; its first page is cached as ten IndexVideoModel rows.
        waitForCache(IndexVideoModel.class, "2131", 10);
        IndexVideoModel cached = db().findById(IndexVideoModel.class, "5001");
        cached.setTitle("旧标题");
        // A changed cached title shows whether a later load came from the cache or from the
        // backend.
        db().update(cached, "title");
        ((PullToRefreshListView) ptr(page(3).getView())).setRefreshing(); // page 1 again replaces the cache
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "市政府召开常务会议部署夏季防汛".equals(db().findById(IndexVideoModel.class, "5001").getTitle());
            }
        });
        // The refresh also stamps the channel's lastTime, which the ten-minute window is measured
        // from.
        assertTrue(db().findById(NewsClassify.class, "2131").getLastTime() > 0);
        cached.setTitle("只在缓存里");
        db().update(cached, "title");
        // The expected titles now start with the cache-only title, so a match proves the rows came
        // from the database.
        shown.set(0, "只在缓存里");

        open(); // within ten minutes
        waitForRows(list(3), 1 + 10);
        assertEquals(shown, titles(list(3)));
        // Now the load is old and there is no network; the cache must still fill the list.
        offlineWithAnOldLoad("2131");
        open();
        waitForRows(list(3), 1 + 10);
        assertEquals(shown, titles(list(3)));
        // Rows read from the cache still open their video with the right vid.
        assertEquals("vu5001", tap(tabs, list(3), 1).getStringExtra("vid"));
    }

    // 4. the home channel

    @Test
    public void theHomeChannelShowsTheBannerAndTheCategoriesAndOpensTheirVideos() throws Exception {
        open();
        ListView home = list(0);
        waitForRows(home, 1 + 4); // the banner and three categories
        // Child 1 is the first row after the header: the banner.
        View banner = home.getChildAt(1);
        ViewPager bannerPager = banner.findViewById(R.id.autoscrollviewpager);
        TextView bannerTitle = banner.findViewById(R.id.autoscrollview_title);
        assertEquals(3, bannerPager.getAdapter().getCount());
        assertEquals("市政府召开常务会议部署夏季防汛", bannerTitle.getText().toString());
        // Six seconds of looper time lets the banner's auto scroll move from item 0 to item 1, and
        // the title follows the page.
        ShadowLooper.idleMainLooper(6000, TimeUnit.MILLISECONDS);
        assertEquals(1, bannerPager.getCurrentItem());
        assertEquals("周末欢乐秀：家乡美食大比拼", bannerTitle.getText().toString());
        // The first slide, which opens the vu5001 video.
        bannerPager.getChildAt(0).performClick();
        Intent fromBanner = shadowOf(tabs).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), fromBanner.getComponent().getClassName());
        assertEquals("vu5001", fromBanner.getStringExtra("vid"));

        List<String> categories = new ArrayList<String>();
        for (int i = 2; i < 5; i++) {
            // Rows 2 to 4 are the three categories after the header and the banner. They are asked
            // of the adapter directly, so each is bound even when off screen.
            View row = home.getAdapter().getView(i, null, home);
            ListView inner = row.findViewById(R.id.index_listview);
            categories.add(((TextView) row.findViewById(R.id.title_top)).getText() + " " + inner.getAdapter().getCount());
        }
        assertEquals(Arrays.asList("新闻 4", "综艺 3", "纪录片 3"), categories);
        // Row 3 is the second category, 综艺. Its inner list at position 1 opens 5014 with an auth
        // extra as well.
        ListView inner = home.getAdapter().getView(3, null, home).findViewById(R.id.index_listview);
        Intent fromCategory = tap(tabs, inner, 1);
        assertEquals(WebViewActivity.class.getName(), fromCategory.getComponent().getClassName());
        assertEquals("5014", fromCategory.getStringExtra("id"));
        assertEquals("vu5014", fromCategory.getStringExtra("vid"));
        assertEquals("auth5014", fromCategory.getStringExtra("auth"));

        assertNull(tap(tabs, home, 2)); // the category row itself opens nothing
    }

    // 5. the grid channels

    @Test
    public void theGridChannelsPageAndRouteTapsByLabel() throws Exception {
        open();
        GridView zhengwu = list(1);
        // Grids have no header, so ten cells make the whole first page.
        waitForRows(zhengwu, 10);
        assertEquals("市政府发布2024年十件民生实事", titles(zhengwu).get(0));
        waitForRows(list(2), 5);
        assertEquals(Arrays.asList("社区食堂让老人吃上热乎饭", "图集：菜市场的清晨", "直播：民生热线进行时", "水电气缴费可在手机上办理",
                "专题：美丽乡村"), titles(list(2)));

        // Each grid cell opens the screen its kind calls for: news by id, gallery by id, topic by
        // topicid, live by category, and video by id.
        checkRoutes(tabs, zhengwu, new Object[][] {
            {0, NewsWebviewActivity.class, "id", "3001"},
            {1, AtlasActivity.class, "id", "3002"},
            {2, SpecialActivity.class, "topicid", "2140"},
            {3, LiveActivity.class, "category", "1"},
            {4, VideoActivty.class, "id", "3005"},
        });

        // Here the grid pages on after a swipe up; two more cells arrive, for twelve in all.
        swipeUp(zhengwu);
        waitForRows(zhengwu, 12);
        ShadowToast.reset();
        // The second swipe finds no further page and only shows the last-page toast.
        swipeUp(zhengwu);
        assertEquals(tabs.getString(R.string.is_last_page), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGridChannelReadsBackItsCacheOffline() throws Exception {
        open();
        waitForRows(list(1), 10);
        List<String> shown = titles(list(1));
        // Channel 2130 is the 政务 grid; its cells are cached as Huodong rows.
        waitForCache(Huodong.class, "2130", 10);
        offlineWithAnOldLoad("2130");
        open();
        waitForRows(list(1), 10);
        assertEquals(shown, titles(list(1)));
        // A cell read back from the cache still routes by kind, here to the gallery screen.
        assertEquals(AtlasActivity.class.getName(), tap(tabs, list(1), 1).getComponent().getClassName());
    }

    @Test
    public void aChannelPagedOnStartsAgainFromItsFirstPageWhenItsListIsBuiltAgain() throws Exception {
        open();
        ListView list = list(3); // 新闻
        waitForRows(list, 1 + 10);
        scrollToEnd(list);
        waitForRows(list, 1 + 12);
        // Away on another tab and back: the channel's list is built again from its first page, and pages on.
        MyFragmentTabHost host = tabs.findViewById(R.id.mytabhost);
        // Going to tab 1 and back to 0 rebuilds the news page, so the pager and page 3's view are
        // awaited before the list is read again.
        host.setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        host.setCurrentTab(0);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pager().getAdapter() != null && page(3).getView() != null;
            }
        });
        // A fresh reference, since the old list belongs to the discarded view.
        list = list(3);
        waitForRows(list, 1 + 10);
        scrollToEnd(list);
        waitForRows(list, 1 + 12);
    }

    @Test
    public void aChannelAGridChannelAndATopicPageOnOnceTheyGrowAndAskAgainForAFailedPage() throws Exception {
        open();
        // The grid must be loaded before its cell 2 can be tapped to open a topic.
        waitForRows(list(1), 10);
        TestSupport.checkPaging(page(3), ptr(page(3).getView()), 10, 12);
        TestSupport.checkPaging(page(1), ptr(page(1).getView()), 10, 12);
        SpecialActivity topic = Robolectric.buildActivity(SpecialActivity.class, tap(tabs, list(1), 2)).setup().get();
        // The topic's list holds eleven rows at first (the head and ten posts) and twelve after
        // paging.
        TestSupport.checkPaging(topic, ptr(topic.getWindow().getDecorView()), 11, 12);
    }

    // 6. a topic, from a grid channel

    @Test
    public void aTopicPagesAndRoutesTapsByLabel() throws Exception {
        open();
        waitForRows(list(1), 10);
        Intent intent = tap(tabs, list(1), 2);
        SpecialActivity topic = Robolectric.buildActivity(SpecialActivity.class, intent).setup().get();
        ListView list = listOf(topic.getWindow().getDecorView());
        waitForRows(list, 1 + 11); // the topic's head and ten posts
        // Position 1 is the topic's head row, asked of the adapter directly so it is bound.
        View head = list.getAdapter().getView(1, null, list);
        assertEquals("两会期间的政策解读与代表声音。", ((TextView) head.findViewById(R.id.top_tv)).getText().toString());
        scrollToEnd(list);
        waitForRows(list, 1 + 12);
        assertEquals(topic.getString(R.string.is_last_page), scrollPastTheLastPage(list));

        // The head at position 1 opens the topic again by topicid, while posts route by kind as
        // grid cells do.
        checkRoutes(topic, list, new Object[][] {
            {2, NewsWebviewActivity.class, "id", "3018"},
            {7, AtlasActivity.class, "id", "3023"},
            {8, VideoActivty.class, "id", "3024"},
            {1, SpecialActivity.class, "topicid", "2140"},
        });
    }

    // 7. search, from the news tab

    @Test
    public void searchFindsTheKeywordInTheVideosPagesAndOpensTheVideoScreen() throws Exception {
        open();
        // The search icon starts SearchActivity. It is built through a controller so it can be
        // paused and resumed later.
        tabs.findViewById(R.id.search_iv).performClick();
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(tabs).getNextStartedActivity()).setup();
        SearchActivity search = controller.get();
        EditText input = search.findViewById(R.id.input_et);
        ListView list = listOf(search.getWindow().getDecorView());
        input.setText("城市");
        search.findViewById(R.id.search_tv).performClick();
        // Four videos contain 城市, listed in the backend's order.
        waitForRows(list, 1 + 4);
        assertEquals(Arrays.asList("新建城市快速路今日通车", "城市书房上新一批图书", "歌手之夜：城市之声决赛", "城市马拉松精彩回顾"), titles(list));

        input.setText("视频"); // in every video's description
        search.findViewById(R.id.search_tv).performClick();
        waitForRows(list, 1 + 10);
        scrollToEnd(list);
        // Nineteen matches, ten and then nine, which is every video in the test data.
        waitForRows(list, 1 + 19);
        // Position 19 is the last result, video 5019.
        Intent video = tap(search, list, 19);
        assertEquals(WebViewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("5019", video.getStringExtra("id"));
        assertEquals("vu5019", video.getStringExtra("vid"));

        controller.pause().resume(); // back from the video screen
        // After resuming, the end of the list gives only the last-page toast, and after settling
        // the count is unchanged.
        assertEquals(search.getString(R.string.is_last_page), scrollPastTheLastPage(list));
        TestSupport.settle(300);
        assertEquals(1 + 19, list.getAdapter().getCount());
    }
}
