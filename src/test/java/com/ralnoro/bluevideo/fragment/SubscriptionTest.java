/*
 * Drives the read tab of FragmentTabs and the screens it opens through their real fragments and
 * activities under Robolectric, with the lists filled from whatever TestSupport serves. Each test
 * builds its activities, polls with waitUntil until an asynchronous load has filled a list, then
 * taps rows and buttons and checks the started intents, request codes, toasts and Gzh rows in the
 * application's database. Tapping an article loads a hidden WebView. The helpers showPage,
 * showBody and bridgeOnItsThread then call the JS bridge registered as local_obj with the page
 * body, as the page's script does, and the bridge decides between opening the details screen and
 * handing a weixin link to the system. Results between screens are handed back explicitly with
 * receiveResult, around pausing, stopping and restarting the screen underneath.
 */
package com.ralnoro.bluevideo.fragment;

import static com.ralnoro.bluevideo.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.TestSupport;
import com.ralnoro.bluevideo.WomediaApplication;
import com.ralnoro.bluevideo.activity.AddSubscribeActivity;
import com.ralnoro.bluevideo.activity.FragmentTabs;
import com.ralnoro.bluevideo.activity.SubscribeDetailsActivity;
import com.ralnoro.bluevideo.activity.SubscribeListActivity;
import com.ralnoro.bluevideo.adapter.NewsPagerAdapter;
import com.ralnoro.bluevideo.model.Gzh;
import com.ralnoro.bluevideo.model.MySubscribe;
import com.ralnoro.bluevideo.model.Subscribe;
import com.ralnoro.bluevideo.utils.JsonParser;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The read tab: recommended articles, my subscriptions, adding accounts and an account's articles. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, because several first assertions (the empty my-subscriptions
        // alert, the + icon on g1) rely on starting with no saved accounts.
        TestSupport.reset();
    }

    @Test
    public void recommendedPagesAndOpensAnArticleInDetailsOrHandsTheWeixinLinkOn() throws Exception {
        // The controller is kept, not just the activity, so the tab screen can be paused, stopped
        // and restarted around the details screen's result.
        ActivityController<FragmentTabs> controller = Robolectric.buildActivity(FragmentTabs.class).setup();
        FragmentTabs tabs = controller.get();
        // page() returns the recommended page only once its view exists, so the rows lookup below
        // cannot see a null view.
        WonderfulSubscribeFragment wonderful = page(readTab(tabs), WonderfulSubscribeFragment.class);
        ListView list = rows(wonderful.getView());
        // The first page brings 10 articles; onLastItemVisible asks for the next one and the count
        // grows to 18, so the second page holds 8. waitRows leaves out the refresh header.
        waitRows(list, 10);
        wonderful.onLastItemVisible();
        waitRows(list, 18);
        // Position 0 of the refreshable list is the pull-to-refresh header, so the first article
        // sits at position 1; the same offset gives list.getCount() - 1 further down.
        Subscribe first = (Subscribe) list.getItemAtPosition(1);
        assertEquals("蓝城发布：今日要闻早知道", first.getTitle());
        assertEquals("蓝城发布", first.getSourcename());

        // A plain article opens in the details screen, for the tab's result.
        WebView hidden = wonderful.getView().findViewById(R.id.yuedu_webview);
        // A null view is enough because the listener only uses the position and id. The tap loads
        // the article into the hidden yuedu_webview and shows the progress bar until the bridge
        // answers.
        list.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, wonderful.getView().findViewById(R.id.progressbar).getVisibility());
        // showPage asserts that the hidden WebView was asked for exactly this URL before it hands
        // the page body to the bridge.
        showPage(hidden, first.getUrl());
        IntentForResult details = shadowOf(tabs).getNextStartedActivityForResult();
        // 1015 is the request code of the recommended page, and the details screen is started from
        // the tabs activity, so its result comes back there.
        assertEquals(1015, details.requestCode);
        assertEquals(SubscribeDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
        assertEquals(first.getTitle(), subscribe(details.intent).getTitle());

        // Back from it, the list does not load its second page again.
        controller.pause().stop();
        // dataChange false tells the tab that nothing changed; the tab screen is stopped before
        // the result and restarted after, as it would be while covered by the details screen.
        shadowOf(tabs).receiveResult(details.intent, Activity.RESULT_OK, new Intent(details.intent).putExtra("dataChange", false));
        controller.restart().resume();
        // Coming back clears the progress bar that the tap showed.
        assertEquals(View.GONE, wonderful.getView().findViewById(R.id.progressbar).getVisibility());
        wonderful.onLastItemVisible();
        // After an unchanged result the list is not reset, so asking past the second page only
        // toasts is_last_page.
        assertEquals(tabs.getString(R.string.is_last_page), ShadowToast.getTextOfLatestToast());
        // Gives any stray reload time to land before the count is checked: 19 rows minus the
        // header must still be 18.
        TestSupport.settle(300);
        assertEquals(18, list.getCount() - 1);

        // An account that only opens in WeChat: its weixin link goes to the system.
        Subscribe weixin = (Subscribe) list.getItemAtPosition(15);
        // Row 15 belongs to g3, the account whose pages the bridge sends to WeChat.
        assertEquals("g3", weixin.getGzhid());
        list.performItemClick(null, 15, 15);
        showPage(hidden, weixin.getUrl());
        // The weixin link leaves as a plain ACTION_VIEW start, not for a result, so the tab gets
        // nothing back from it.
        Intent view = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("weixin://dl/officialaccounts?gzhid=g3", view.getDataString());
        // The progress bar is hidden even though no details screen was opened.
        assertEquals(View.GONE, wonderful.getView().findViewById(R.id.progressbar).getVisibility());
        // One whose weui markup starts before the link hands it on too.
        list.performItemClick(null, 15, 15);
        // The weui-msg div comes before the anchor here, so the bridge must still find the weixin
        // href inside the body rather than only at its start.
        showBody(hidden, "<div class=\"weui-msg\"><p>请去微信中打开此文章</p><a href=\"weixin://dl/officialaccounts?gzhid=g3\">打开</a><div class=\"weui-btn\"></div></div>");
        assertEquals("weixin://dl/officialaccounts?gzhid=g3", shadowOf(tabs).getNextStartedActivity().getDataString());

        // The details screen shows the page; its right button opens the account's list.
        SubscribeDetailsActivity page = Robolectric.buildActivity(SubscribeDetailsActivity.class, details.intent).setup().get();
        // The details screen's title is the account's source name, not the article title.
        assertEquals("蓝城发布", title(page));
        // The details WebView loads the same URL that the hidden WebView read.
        assertEquals(first.getUrl(), shadowOf((WebView) page.findViewById(R.id.activity_subscribe_details_layout_WebView)).getLastLoadedUrl());
        // The right button of the details screen opens the account's article list. It uses request
        // code 1013 and carries the article's Subscribe as JSON, whose gzhid is g1.
        page.findViewById(R.id.right_image).performClick();
        IntentForResult account = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1013, account.requestCode);
        assertEquals(SubscribeListActivity.class.getName(), account.intent.getComponent().getClassName());
        assertEquals("g1", subscribe(account.intent).getGzhid());
    }

    @Test
    public void mySubscriptionsListsTheSavedAccountsAndOpensThem() throws Exception {
        // None saved: the empty alert.
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        // The alert only turns visible once the empty query has come back, hence the wait instead
        // of an immediate check.
        final TextView alert = mine(readTab(tabs)).getView().findViewById(R.id.alert_tv);
        waitVisible(alert);
        assertEquals(tabs.getString(R.string.my_subscribe_null_alert), alert.getText().toString());

        // The rows are written straight to the database and a fresh FragmentTabs is built, so my
        // subscriptions reads both accounts when it is created.
        save("g1", "g3");
        tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        ReadFragment read = readTab(tabs);
        // right_shape_bt moves the subscription pager to page 1. Idling the main looper lets the
        // page change and the fragment's view take effect.
        read.getView().findViewById(R.id.right_shape_bt).performClick();
        ShadowLooper.idleMainLooper();
        MySubscribeFragment mine = mine(read);
        assertEquals(1, ((ViewPager) read.getView().findViewById(R.id.subscrib_viewPager)).getCurrentItem());
        ListView list = rows(mine.getView());
        // Each saved account gives one row, so g1 and g3 give 2 rows beside the header.
        waitRows(list, 2);
        assertEquals(View.GONE, mine.getView().findViewById(R.id.alert_tv).getVisibility());
        // Idling again lays the list out, so getChildAt returns row views. Child 0 is the header,
        // then g1 and g3 in saved order.
        ShadowLooper.idleMainLooper();
        View g1 = list.getChildAt(1);
        View g3 = list.getChildAt(2);
        assertEquals("蓝城发布", ((TextView) g1.findViewById(R.id.sourcename_tv)).getText().toString());
        assertEquals("蓝城美食", ((TextView) g3.findViewById(R.id.sourcename_tv)).getText().toString());
        ListView g1Articles = g1.findViewById(R.id.sub_listview);
        // Each row nests its own list of the account's articles; g1 shows 3.
        assertEquals(3, g1Articles.getCount());

        // An article of the first row (the second was drawn last) is read in the first row's page.
        g1Articles.performItemClick(null, 1, 1);
        // Each row owns a WebView. The tap loads only g1's, which the null last URL of g3's
        // WebView confirms.
        WebView g1Page = g1.findViewById(R.id.mysub_webview);
        assertEquals(View.VISIBLE, g1.findViewById(R.id.progressbar).getVisibility());
        assertNull(shadowOf((WebView) g3.findViewById(R.id.mysub_webview)).getLastLoadedUrl());
        showPage(g1Page, "http://sy.portal.example/wx/article.html?id=9002");
        IntentForResult details = shadowOf(tabs).getNextStartedActivityForResult();
        // My subscriptions uses 1014, distinct from the recommended page's 1015, so the tab can
        // tell the two results apart.
        assertEquals(1014, details.requestCode);
        assertEquals(SubscribeDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
        assertEquals("重磅！地铁三号线开工", subscribe(details.intent).getTitle());
        // The row's progress bar is hidden once the details screen is started.
        assertEquals(View.GONE, g1.findViewById(R.id.progressbar).getVisibility());

        // The WeChat-only account's article hands its link on.
        ((ListView) g3.findViewById(R.id.sub_listview)).performItemClick(null, 0, 0);
        // The article of g3 goes through g3's own row WebView, and since g3 is WeChat-only its
        // link is started as a view intent.
        showPage((WebView) g3.findViewById(R.id.mysub_webview), "http://sy.portal.example/wx/article.html?id=9015");
        assertEquals("weixin://dl/officialaccounts?gzhid=g3", shadowOf(tabs).getNextStartedActivity().getDataString());

        // The account's header opens its list.
        g3.findViewById(R.id.top_rl).performClick();
        // The header top_rl opens the account list with 1013, the same code the details screen
        // uses, and carries both the gzhid and the source name.
        IntentForResult account = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(1013, account.requestCode);
        assertEquals(SubscribeListActivity.class.getName(), account.intent.getComponent().getClassName());
        assertEquals("g3", subscribe(account.intent).getGzhid());
        assertEquals("蓝城美食", subscribe(account.intent).getSourcename());

        // Unsubscribed there, my subscriptions follow.
        SubscribeListActivity g3List = Robolectric.buildActivity(SubscribeListActivity.class, account.intent).setup().get();
        // g3 is saved, so the right button here unsubscribes, deletes the row and toasts
        // cancel_subscribe_suc.
        g3List.findViewById(R.id.right_image).performClick();
        assertEquals(tabs.getString(R.string.cancel_subscribe_suc), ShadowToast.getTextOfLatestToast());
        // The back key finishes the list with a result; its code and intent are handed to the tabs
        // as the system would return them.
        g3List.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(tabs).receiveResult(account.intent, shadowOf(g3List).getResultCode(), shadowOf(g3List).getResultIntent());
        ShadowLooper.idleMainLooper();
        list = rows(mine(read).getView());
        // After the result my subscriptions reloads from the database and only g1 is left, at
        // position 1 after the header.
        waitRows(list, 1);
        assertEquals("g1", ((MySubscribe) list.getItemAtPosition(1)).getId());
    }

    @Test
    public void myArticlesBridgeRunsOnThePagesThreadAndTakesAWeixinPageWithoutItsLink() throws Exception {
        // One saved account gives one row, whose nested articles and WebView the test drives.
        save("g1");
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        ReadFragment read = readTab(tabs);
        read.getView().findViewById(R.id.right_shape_bt).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = rows(mine(read).getView());
        waitRows(list, 1);
        ShadowLooper.idleMainLooper();
        View g1 = list.getChildAt(1);
        ListView articles = g1.findViewById(R.id.sub_listview);
        WebView page = g1.findViewById(R.id.mysub_webview);

        // The page's script calls the bridge on a thread of its own.
        articles.performItemClick(null, 1, 1);
        // The tap loaded the article into the row's WebView, so that URL is fetched to get the
        // HTML the page's script would pass on.
        String html = TestSupport.get(shadowOf(page).getLastLoadedUrl());
        // indexOf("<body>") + 6 skips the six characters of the opening tag, so only the inner
        // markup reaches the bridge.
        bridgeOnItsThread(page, html.substring(html.indexOf("<body>") + 6, html.indexOf("</body>")));
        // The bridge ran off the main thread, and the details screen still starts with the tapped
        // article; bridgeOnItsThread idles the main looper after the join, so anything the bridge
        // posted has run.
        assertEquals("重磅！地铁三号线开工", subscribe(shadowOf(tabs).getNextStartedActivityForResult().intent).getTitle());
        assertEquals(View.GONE, g1.findViewById(R.id.progressbar).getVisibility());

        // A page that asks for WeChat but holds no link opens in the details screen.
        articles.performItemClick(null, 0, 0);
        // The WeChat prompt with no anchor has no link to hand on, so the article falls back to
        // the details screen.
        bridgeOnItsThread(page, "<p>请去微信中打开此文章</p>");
        IntentForResult details = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(SubscribeDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
        assertEquals(View.GONE, g1.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void addingAccountsSavesAndDeletesTheirRowsAndMySubscriptionsFollow() throws Exception {
        ActivityController<FragmentTabs> tabs = Robolectric.buildActivity(FragmentTabs.class).setup();
        ReadFragment read = readTab(tabs.get());
        // Waiting for the alert makes sure the tab's first load is done before the adding screen
        // covers it.
        waitVisible((TextView) mine(read).getView().findViewById(R.id.alert_tv));

        AddSubscribeActivity add = openAdd(tabs, read);
        ListView accounts = accounts(add);
        // Category titles come from the loaded data: page 0 is checked in openAdd and page 1 here.
        assertEquals("生活", ((ViewPager) add.findViewById(R.id.add_subscribe_viewpager)).getAdapter().getPageTitle(1));
        View g1 = accounts.getChildAt(0);
        assertEquals("蓝城发布", ((TextView) g1.findViewById(R.id.sourcename_tv)).getText().toString());
        assertEquals("12.5万人订阅", ((TextView) g1.findViewById(R.id.count_tv)).getText().toString());
        // The subscriber counts are shown as formatted text, large ones in units of ten thousand.
        assertEquals("8600人订阅", ((TextView) accounts.getChildAt(1).findViewById(R.id.count_tv)).getText().toString());

        // + saves the account, the tick deletes it, + again saves it.
        ImageView toggle = g1.findViewById(R.id.subscribe_add);
        // The icon state is read from the tag, which the screen sets to the drawable id it shows.
        assertEquals(R.drawable.subscribe_add_icon, toggle.getTag());
        toggle.performClick();
        assertEquals(R.drawable.subscribe_add_select_icon, toggle.getTag());
        // Each tap writes or deletes the Gzh row at once, with no back navigation needed.
        assertNotNull(db().findById(Gzh.class, "g1"));
        toggle.performClick();
        assertEquals(R.drawable.subscribe_add_icon, toggle.getTag());
        assertNull(db().findById(Gzh.class, "g1"));
        toggle.performClick();
        assertNotNull(db().findById(Gzh.class, "g1"));

        // A save that fails says so.
        save("g2");
        ImageView g2 = accounts.getChildAt(1).findViewById(R.id.subscribe_add);
        g2.performClick();
        assertEquals(add.getString(R.string.add_subscribe_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.subscribe_add_icon, g2.getTag());
        // Removes the g2 row again, so my subscriptions later shows exactly one account.
        db().deleteById(Gzh.class, "g2");

        // Back on the tab, my subscriptions show the account.
        ListView mine = backToTab(tabs, add);
        // backToTab passes dataChange true to the tab, which reloads my subscriptions and finds
        // the g1 row saved above.
        waitRows(mine, 1);
        assertEquals("蓝城发布", ((MySubscribe) mine.getItemAtPosition(1)).getSourcename());
        assertEquals(View.GONE, mine(read).getView().findViewById(R.id.alert_tv).getVisibility());

        // Deleting it there again empties them.
        add = openAdd(tabs, read);
        toggle = accounts(add).getChildAt(0).findViewById(R.id.subscribe_add);
        // Reopened, the adding screen marks g1 as saved from the database.
        assertEquals(R.drawable.subscribe_add_select_icon, toggle.getTag());
        toggle.performClick();
        backToTab(tabs, add);
        // With g1 deleted, the reload after the result empties the list and the alert comes back.
        waitVisible((TextView) mine(read).getView().findViewById(R.id.alert_tv));
    }

    @Test
    public void recommendedAndAnAccountsArticlesPageOnOnceTheyGrowAndAskAgainForAFailedPage() throws Exception {
        ActivityController<FragmentTabs> tabs = Robolectric.buildActivity(FragmentTabs.class).setup();
        WonderfulSubscribeFragment wonderful = page(readTab(tabs.get()), WonderfulSubscribeFragment.class);
        // checkPaging is given the first page size and the full size: 10 and 18 for the
        // recommended list, then 10 and 12 for an account's list below.
        TestSupport.checkPaging(wonderful, (PullToRefreshListView) wonderful.getView().findViewById(R.id.pull_to_refresh_listview), 10, 18);
        AddSubscribeActivity add = openAdd(tabs, readTab(tabs.get()));
        // Tapping the first account on the adding screen opens its article list for a result.
        accounts(add).performItemClick(null, 0, 0);
        SubscribeListActivity account = Robolectric.buildActivity(SubscribeListActivity.class,
                shadowOf(add).getNextStartedActivityForResult().intent).setup().get();
        TestSupport.checkPaging(account, (PullToRefreshListView) account.findViewById(R.id.pull_to_refresh_listview), 10, 12);
    }

    @Test
    public void anAccountsArticlesPageAndItsToggleKeepsTheGzhRow() throws Exception {
        ActivityController<FragmentTabs> tabs = Robolectric.buildActivity(FragmentTabs.class).setup();
        AddSubscribeActivity add = openAdd(tabs, readTab(tabs.get()));
        ListView accounts = accounts(add);
        accounts.performItemClick(null, 0, 0);
        IntentForResult opened = shadowOf(add).getNextStartedActivityForResult();
        // The adding screen uses 1013 too, like the details screen and my subscriptions, for the
        // account list.
        assertEquals(1013, opened.requestCode);

        SubscribeListActivity account = Robolectric.buildActivity(SubscribeListActivity.class, opened.intent).setup().get();
        assertEquals("蓝城发布", title(account));
        // The account list's refreshable ListView is found from the activity's decor view.
        ListView list = rows(account.getWindow().getDecorView());
        waitRows(list, 10);
        account.onLastItemVisible();
        // The second page adds 2 articles, 12 in all; a third request only toasts is_last_page.
        waitRows(list, 12);
        account.onLastItemVisible();
        assertEquals(account.getString(R.string.is_last_page), ShadowToast.getTextOfLatestToast());

        // Subscribe, unsubscribe, subscribe.
        ImageView right = account.findViewById(R.id.right_image);
        // g1 is not saved yet, so the right button shows the add icon.
        assertEquals(R.drawable.add_subscribe_icon, right.getTag());
        right.performClick();
        assertEquals(account.getString(R.string.add_subscribe_suc), ShadowToast.getTextOfLatestToast());
        // The saved row keeps the account's source name as well as its gzhid.
        assertEquals("蓝城发布", db().findById(Gzh.class, "g1").getSourcename());
        right.performClick();
        assertEquals(account.getString(R.string.cancel_subscribe_suc), ShadowToast.getTextOfLatestToast());
        assertNull(db().findById(Gzh.class, "g1"));
        right.performClick();
        // After the third tap g1 is saved again and the button shows the reduce icon.
        assertEquals(R.drawable.reduce, right.getTag());

        // A tap reads the article behind a wait dialog, then opens it as the last screen.
        Subscribe article = (Subscribe) list.getItemAtPosition(2);
        list.performItemClick(null, 2, 2);
        // Idling lets the wait dialog's fragment transaction commit so it can be found by its tag.
        ShadowLooper.idleMainLooper();
        assertNotNull(account.getSupportFragmentManager().findFragmentByTag("ALERT_LOGING_DIALOG_TAG"));
        showPage((WebView) account.findViewById(R.id.yuedu_webview), article.getUrl());
        // The bridge's answer dismisses the dialog; idling commits the removal.
        ShadowLooper.idleMainLooper();
        assertNull(account.getSupportFragmentManager().findFragmentByTag("ALERT_LOGING_DIALOG_TAG"));
        Intent last = shadowOf(account).getNextStartedActivity();
        // The details screen is started plainly with last set to true, so it is the end of the
        // chain.
        assertTrue(last.getBooleanExtra("last", false));
        SubscribeDetailsActivity details = Robolectric.buildActivity(SubscribeDetailsActivity.class, last).setup().get();
        // With last set, the details screen hides the right button that would open the account
        // list again.
        assertEquals(View.GONE, details.findViewById(R.id.right_image).getVisibility());
        assertEquals(article.getUrl(), shadowOf((WebView) details.findViewById(R.id.activity_subscribe_details_layout_WebView)).getLastLoadedUrl());

        // A WeChat page whose weui markup starts before the link hands the link on; one without a link just ends the wait.
        WebView hidden = account.findViewById(R.id.yuedu_webview);
        list.performItemClick(null, 2, 2);
        showBody(hidden, "<div class=\"weui-msg\"><p>请去微信中打开此文章</p><a href=\"weixin://dl/officialaccounts?gzhid=g1\">打开</a><div class=\"weui-btn\"></div></div>");
        // Same rule as on the recommended page: the weixin href is found after the weui markup and
        // started as a view intent.
        assertEquals("weixin://dl/officialaccounts?gzhid=g1", shadowOf(account).getNextStartedActivity().getDataString());
        list.performItemClick(null, 2, 2);
        showBody(hidden, "<div class=\"weui-msg\"><p>请去微信中打开此文章</p></div>");
        // A WeChat page without a link starts nothing, but the wait dialog still ends.
        assertNull(account.getSupportFragmentManager().findFragmentByTag("ALERT_LOGING_DIALOG_TAG"));

        // Back in the accounts, the row is marked and the change goes on to the tab.
        account.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The subscription changes made here make the back key finish with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        shadowOf(add).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(account).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The adding screen takes the result and marks row 0 as saved.
        assertEquals(R.drawable.subscribe_add_select_icon, accounts.getChildAt(0).findViewById(R.id.subscribe_add).getTag());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The adding screen then passes dataChange true on to the tab.
        assertTrue(shadowOf(add).getResultIntent().getBooleanExtra("dataChange", false));
    }

    /**
     * Selects the read tab by its tag string and idles the looper so the fragment transaction
     * commits; the fragment is then looked up under the same tag.
     */
    private static ReadFragment readTab(FragmentTabs tabs) {
        ((TabHost) tabs.findViewById(R.id.mytabhost)).setCurrentTabByTag(tabs.getString(R.string.tab_read));
        ShadowLooper.idleMainLooper();
        return (ReadFragment) tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.tab_read));
    }

    /**
     * Returns the first child fragment of the read tab that has the type and already has a view;
     * when none matches, the test fails with an AssertionError naming the type.
     */
    private static <T extends Fragment> T page(ReadFragment read, Class<T> type) {
        for (Fragment f : read.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static MySubscribeFragment mine(ReadFragment read) {
        return page(read, MySubscribeFragment.class);
    }

    /** The tab's right button opens the adding screen, over the tab screen (paused and stopped). */
    private static AddSubscribeActivity openAdd(ActivityController<FragmentTabs> tabs, ReadFragment read) throws Exception {
        // The read tab's right button starts the adding screen with request code 1012 from the
        // tabs activity.
        read.getView().findViewById(R.id.right_image).performClick();
        IntentForResult add = shadowOf(tabs.get()).getNextStartedActivityForResult();
        assertEquals(1012, add.requestCode);
        // Paused and stopped as under a covering screen; backToTab restarts and resumes the tab
        // screen.
        tabs.pause().stop();
        final AddSubscribeActivity activity = Robolectric.buildActivity(AddSubscribeActivity.class, add.intent).setup().get();
        // The categories load asynchronously: the wait ends once the pager holds its 2 pages and
        // the first page's fragment has a view.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                ViewPager pager = activity.findViewById(R.id.add_subscribe_viewpager);
                return pager.getAdapter().getCount() == 2 && ((NewsPagerAdapter) pager.getAdapter()).getFragments().get(0).getView() != null;
            }
        });
        assertEquals("政务", ((ViewPager) activity.findViewById(R.id.add_subscribe_viewpager)).getAdapter().getPageTitle(0));
        return activity;
    }

    /** The rows of the adding screen's first category. */
    private static ListView accounts(AddSubscribeActivity add) {
        NewsPagerAdapter pages = (NewsPagerAdapter) ((ViewPager) add.findViewById(R.id.add_subscribe_viewpager)).getAdapter();
        // Idling lays out the first category's list, so callers can use getChildAt on its rows.
        ShadowLooper.idleMainLooper();
        return (ListView) pages.getFragments().get(0).getView().findViewById(R.id.add_subscribe_connect_listview);
    }

    /** Leaves the adding screen by its back button and hands its result to the tab; the my-subscriptions list. */
    private static ListView backToTab(ActivityController<FragmentTabs> tabs, AddSubscribeActivity add) {
        // Lets pending toggles and layout finish before leaving.
        ShadowLooper.idleMainLooper();
        add.findViewById(R.id.left_image).performClick();
        assertTrue(add.isFinishing());
        // The back button must finish the screen and report dataChange true, or the tab would not
        // reload my subscriptions.
        assertTrue(shadowOf(add).getResultIntent().getBooleanExtra("dataChange", false));
        shadowOf(tabs.get()).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        tabs.restart().resume();
        // The read fragment is looked up again after the restart instead of reusing an earlier
        // reference.
        ReadFragment read = (ReadFragment) tabs.get().getSupportFragmentManager().findFragmentByTag(tabs.get().getString(R.string.tab_read));
        return rows(mine(read).getView());
    }

    private static ListView rows(View root) {
        // PullToRefreshListView wraps the ListView; getRefreshableView returns the inner list,
        // which carries the refresh header.
        return ((PullToRefreshListView) root.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
    }

    /** Waits until the list holds n rows besides its refresh header. */
    private static void waitRows(final ListView list, final int n) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Counts rows without headers: with one header and n of 10 the list must report
                // 11.
                return list.getCount() - list.getHeaderViewsCount() == n;
            }
        });
    }

    private static void waitVisible(final View view) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        });
    }

    /** The hidden WebView loaded the page: hands the page's body to the code's JS bridge, as the page's script does. */
    private static void showPage(WebView webView, String url) throws Exception {
        // The URL check comes first, so a tap that loaded the wrong page fails here and not inside
        // the bridge.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        String page = TestSupport.get(url);
        // Same body extraction as in the bridge test: + 6 is the length of "<body>".
        showBody(webView, page.substring(page.indexOf("<body>") + 6, page.indexOf("</body>")));
    }

    private static void showBody(WebView webView, String body) throws Exception {
        // local_obj is the name the bridge is registered under. showSource is called by
        // reflection, and setAccessible lets the call through even when the bridge's class is not
        // public.
        Object bridge = shadowOf(webView).getJavascriptInterface("local_obj");
        Method showSource = bridge.getClass().getMethod("showSource", String.class);
        showSource.setAccessible(true);
        showSource.invoke(bridge, body);
        // Runs what the bridge posted to the main thread before the caller checks the screen.
        ShadowLooper.idleMainLooper();
    }

    /** Calls the page's bridge with the page's body on a thread other than the main one, as a WebView does. */
    private static void bridgeOnItsThread(WebView webView, final String body) throws Exception {
        // Lets the page load that the tap started run its course for 100 ms of main looper time
        // before the bridge is called.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the page loads while the screen is laid out
        final Object bridge = shadowOf(webView).getJavascriptInterface("local_obj");
        // The thread cannot throw into the test, so it stores any failure in the one-slot array,
        // which is read after join.
        final Throwable[] thrown = new Throwable[1];
        Thread thread = new Thread() {
            public void run() {
                try {
                    Method showSource = bridge.getClass().getMethod("showSource", String.class);
                    showSource.setAccessible(true);
                    showSource.invoke(bridge, body);
                } catch (Throwable t) {
                    thrown[0] = t;
                }
            }
        };
        thread.start();
        thread.join();
        if (thrown[0] != null) {
            // Rethrown on the test thread, so a failure inside the bridge fails the test.
            throw new AssertionError(thrown[0]);
        }
        // After the join, runs the work the bridge posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    private static Subscribe subscribe(Intent intent) {
        // Screens pass the article or account as JSON under the subscribe extra; this parses it
        // back into a Subscribe.
        return JsonParser.parseJsonStrToBean(intent.getStringExtra("subscribe"), Subscribe.class);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString();
    }

    private static DbUtils db() {
        return ((WomediaApplication) RuntimeEnvironment.getApplication()).getDb();
    }

    /**
     * Stores a Gzh row for each id with only its gzhid set; the screens read these rows as saved
     * subscriptions.
     */
    private static void save(String... gzhids) throws Exception {
        for (String id : gzhids) {
            Gzh gzh = new Gzh();
            gzh.setGzhid(id);
            db().save(gzh);
        }
    }
}
