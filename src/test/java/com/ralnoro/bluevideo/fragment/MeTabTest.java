/*
 * Exercises the hot tab (index 1) and the me tab (index 2) of FragmentTabs, plus the screens they
 * and the news tab's left image open. Helpers open the activity on a tab and find a tab's fragment
 * view by its label-string tag. They also reach the ListView inside a PullToRefreshListView, and
 * poll with waitUntil until an adapter count, a toast or a finishing screen appears, because loads
 * complete asynchronously. Row counts are written as 1 + n, since each refreshable list shows one
 * header row before its items. Started screens are not run by Robolectric, so the tests build them
 * from the recorded intents. Logged-in tests log in through LoginActivity first and require
 * RESULT_OK.
 */
package com.ralnoro.bluevideo.fragment;

import static com.ralnoro.bluevideo.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.TestSupport;
import com.ralnoro.bluevideo.WomediaConstants;
import com.ralnoro.bluevideo.activity.AboutMeActivity;
import com.ralnoro.bluevideo.activity.FeedbackActivity;
import com.ralnoro.bluevideo.activity.FragmentTabs;
import com.ralnoro.bluevideo.activity.LoginActivity;
import com.ralnoro.bluevideo.activity.MyCommentOrCollectionActivity;
import com.ralnoro.bluevideo.activity.NewsWebviewActivity;
import com.ralnoro.bluevideo.activity.PersionActivity;
import com.ralnoro.bluevideo.activity.WebViewActivity;
import com.ralnoro.bluevideo.adapter.NewsPagerAdapter;
import com.ralnoro.bluevideo.model.IndexVideoModel;
import com.ralnoro.bluevideo.model.Newses;
import com.ralnoro.bluevideo.view.MyFragmentTabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The hot tab and the me tab of FragmentTabs, and the screens the me tab and the news tab's left image open. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    /**
     * Kept so a test can pause and resume the same FragmentTabs, as when returning from a video.
     */
    private ActivityController<FragmentTabs> controller;
    private FragmentTabs tabs;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Builds a fresh FragmentTabs on each call, so a second open stands for a new start of the app
     * screen.
     */
    private void open(int tab) {
        controller = Robolectric.buildActivity(FragmentTabs.class).setup();
        tabs = controller.get();
        showTab(tab);
    }

    private void showTab(int tab) {
        ((MyFragmentTabHost) tabs.findViewById(R.id.mytabhost)).setCurrentTab(tab);
        // Idles the main looper so the tab switch and what it posts have run before tabView looks
        // the fragment up.
        ShadowLooper.idleMainLooper();
    }

    private View tabView(int tag) {
        // Fragments are tagged with their tab label's string. If that tab was never shown,
        // findFragmentByTag returns null and this throws.
        return tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(tag)).getView();
    }

    private static ListView list(View root) {
        // The rows live in the refreshable view inside the pull-to-refresh wrapper; setRefreshing
        // acts on the wrapper itself.
        return ((PullToRefreshListView) root.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
    }

    private static void waitForRows(final ListView list, final int rows) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // An exact count, not a minimum, so waiting for 1 + 10 and then 1 + 19 tells the
                // first page apart from the second page appended to it.
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
    }

    private static void waitToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Only the most recent toast is compared.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Scrolls back to the top and then to the last row (what asks for the next page). */
    private static void scrollToEnd(ListView list) {
        // Moving to row 0 first makes the move to the last row a real change of position, even
        // when the list already sat at its end.
        list.setSelection(0);
        ShadowLooper.idleMainLooper();
        // The last position includes the header: with 1 + 10 rows it selects position 10, the
        // tenth item.
        list.setSelection(list.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        // Starts after the header views, so index 0 is the first item. A Newses item gives the
        // title of its first inner entry; anything else is cast to IndexVideoModel.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            titles.add(item instanceof Newses ? ((Newses) item).getList().get(0).getTitle() : ((IndexVideoModel) item).getTitle());
        }
        return titles;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Logs in on a login screen: it finishes with RESULT_OK. */
    private static void logIn(final LoginActivity login, String name, String password) throws Exception {
        ((EditText) login.findViewById(R.id.user_email_et)).setText(name);
        ((EditText) login.findViewById(R.id.user_pass_et)).setText(password);
        // The login request completes asynchronously, so the helper waits for the screen to finish
        // before it reads the result code.
        login.findViewById(R.id.login_tv).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void hotVideosArePagedByViewsRefreshAndATapOpensTheVideo() throws Exception {
        // Tab 1's fragment is tagged with the tab_subscribe string.
        open(1);
        View hot = tabView(R.string.tab_subscribe);
        ListView list = list(hot);
        // Ten items after the header make the first page, whose first two titles pin the expected
        // order by views.
        waitForRows(list, 1 + 10);
        assertEquals("大河之源：探访源头湿地", titles(list).get(0));
        assertEquals("社区医院开设夜间门诊", titles(list).get(1));

        scrollToEnd(list);
        // Nineteen items: the second page added nine, so the hot list holds nineteen videos in
        // all.
        waitForRows(list, 1 + 19);
        assertEquals("本地企业在新材料领域取得突破", titles(list).get(18));

        // Position 1 is the first item, because position 0 is the header. The id, vid and title
        // extras all come from that item.
        list.performItemClick(null, 1, 1);
        Intent video = shadowOf(tabs).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("5017", video.getStringExtra("id"));
        assertEquals("vu5017", video.getStringExtra("vid"));
        assertEquals("大河之源：探访源头湿地", video.getStringExtra("title"));

        // back from the video: the list keeps its two pages, and its end asks for no page again
        controller.pause().resume();
        // Reset so the is_last_page toast read next can only come from this scroll.
        ShadowToast.reset();
        scrollToEnd(list);
        assertEquals(tabs.getString(R.string.is_last_page), ShadowToast.getTextOfLatestToast());
        // Gives any page request the scroll might have started time to add rows, so an unchanged
        // count means none did.
        TestSupport.settle(300);
        assertEquals(1 + 19, list.getAdapter().getCount());

        ((PullToRefreshListView) hot.findViewById(R.id.pull_to_refresh_listview)).setRefreshing();
        // A pull refresh reloads page 1 and replaces the list, so the count falls from 1 + 19 back
        // to 1 + 10.
        waitForRows(list, 1 + 10);
    }

    @Test
    public void hotVideosPageOnOnceTheyGrowAndAskAgainForAFailedPage() throws Exception {
        open(1);
        // Handed the hot fragment, its pull-to-refresh view, ten rows for the first page and
        // nineteen in all.
        TestSupport.checkPaging(tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.tab_subscribe)),
                (PullToRefreshListView) tabView(R.string.tab_subscribe).findViewById(R.id.pull_to_refresh_listview), 10, 19);
        // Away on another tab and back: the page's view is built again from page 1, and pages on.
        showTab(0);
        showTab(1);
        // Fetched again after the switch, because the earlier list reference belongs to the view
        // that was rebuilt.
        ListView list = list(tabView(R.string.tab_subscribe));
        waitForRows(list, 1 + 10);
        scrollToEnd(list);
        // Reaching 1 + 19 again shows the rebuilt list pages on from its first page instead of
        // keeping the old last-page state.
        waitForRows(list, 1 + 19);
    }

    @Test
    public void theMePageOpensAboutAndLoginAndClearsTheCacheAfterConfirming() throws Exception {
        open(2);
        // The me tab's fragment is tagged with the tab_huodong string.
        View me = tabView(R.string.tab_huodong);

        me.findViewById(R.id.about_me_ry).performClick();
        Intent about = shadowOf(tabs).getNextStartedActivity();
        assertEquals(AboutMeActivity.class.getName(), about.getComponent().getClassName());
        // Built by hand from the started intent to read the name and version it shows.
        AboutMeActivity aboutMe = Robolectric.buildActivity(AboutMeActivity.class, about).setup().get();
        assertEquals("蓝视频", text(aboutMe.getWindow().getDecorView(), R.id.about_me_name));
        assertEquals("版本 2.1", text(aboutMe.getWindow().getDecorView(), R.id.about_me_version));

        me.findViewById(R.id.my_collection_ry).performClick();
        // With no user logged in, my collections starts LoginActivity for a result with request
        // code 1010 instead of opening the list.
        IntentForResult login = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1010, login.requestCode);

        // A file under the save directory gives the clear-cache step something whose removal can
        // be observed.
        File cached = new File(WomediaConstants.SAVE_DIR, "download/cached.png");
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();
        me.findViewById(R.id.clear_cash_ry).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tabs.getString(R.string.confirm_clear_cash), shadowOf(dialog).getTitle().toString());
        // The negative button must leave the file in place; only the positive one clears.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(cached.exists());
        me.findViewById(R.id.clear_cash_ry).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The whole SAVE_DIR is expected to be gone, not only the file, so clearing removes the
        // directory itself.
        assertFalse(new File(WomediaConstants.SAVE_DIR).exists());
    }

    @Test
    public void feedbackNeedsBothFieldsAndThanks() throws Exception {
        open(2);
        tabView(R.string.tab_huodong).findViewById(R.id.feedback_ry).performClick();
        Intent started = shadowOf(tabs).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();
        EditText contact = feedback.findViewById(R.id.contact_information_ed);
        EditText content = feedback.findViewById(R.id.content_ed);

        // With both fields empty, the contact alert comes first, so contact is checked before
        // content.
        feedback.findViewById(R.id.submit_tv).performClick();
        assertEquals(feedback.getString(R.string.contact_type_alert), ShadowToast.getTextOfLatestToast());
        contact.setText("13800000000");
        // Content of only spaces must still raise the empty-content alert, so whitespace alone
        // does not count as content.
        content.setText("  ");
        feedback.findViewById(R.id.submit_tv).performClick();
        assertEquals(feedback.getString(R.string.content_null_alert), ShadowToast.getTextOfLatestToast());
        content.setText("希望增加夜间模式");
        feedback.findViewById(R.id.submit_tv).performClick();
        // Sending completes asynchronously, so the thanks toast is awaited before the screen is
        // expected to be finishing.
        waitToast(feedback.getString(R.string.feedback_thanks));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void myCollectionsListWhatTheVideoPageCollectedPageByPage() throws Exception {
        // Logs in first, so my collections later opens the list rather than the login screen.
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "test", "123456");
        open(1);
        ListView hot = list(tabView(R.string.tab_subscribe));
        waitForRows(hot, 1 + 10);
        hot.performItemClick(null, 1, 1);
        WebViewActivity video = Robolectric.buildActivity(WebViewActivity.class, shadowOf(tabs).getNextStartedActivity())
                .setup().get();
        // The collect icon on the video screen adds video vu5017 to the user's favourites; the
        // 收藏成功 toast marks that request as done.
        video.findViewById(R.id.activity_news_webview_layout_collection_iv).performClick();
        waitToast("收藏成功");
        for (int i = 1; i <= 10; i++) { // ten more, so the list has a second page
            // Adds vu5001 to vu5010 through the backend's addfav call for user id 1001, giving
            // eleven favourites in all.
            TestSupport.get("http://videoapi.example/index.php?c=api&m=addfav&uid=1001&vid=vu" + (5000 + i));
        }

        showTab(2);
        tabView(R.string.tab_huodong).findViewById(R.id.my_collection_ry).performClick();
        Intent started = shadowOf(tabs).getNextStartedActivity();
        assertEquals(MyCommentOrCollectionActivity.class.getName(), started.getComponent().getClassName());
        MyCommentOrCollectionActivity mine = Robolectric.buildActivity(MyCommentOrCollectionActivity.class, started)
                .setup().get();
        ListView list = list(mine.getWindow().getDecorView());
        waitForRows(list, 1 + 10);
        // The favourite made on the video screen was added before the ten direct ones, so with
        // newest first it comes last.
        assertEquals("生态公园湿地迎来候鸟", titles(list).get(0)); // the newest first
        scrollToEnd(list);
        // Eleven favourites at ten per page, so the second page holds one row: the 5017 video.
        waitForRows(list, 1 + 11);
        assertEquals("大河之源：探访源头湿地", titles(list).get(10));
        ShadowToast.reset();
        scrollToEnd(list);
        assertEquals(mine.getString(R.string.is_last_page), ShadowToast.getTextOfLatestToast());

        // Position 11 is the eleventh item after the header, the one checked above to be 5017.
        list.performItemClick(null, 11, 11);
        Intent opened = shadowOf(mine).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("5017", opened.getStringExtra("id"));
        assertEquals("vu5017", opened.getStringExtra("vid"));
    }

    @Test
    public void theNewsTabsLeftImageLogsInFirstThenOpensThePersonalPage() throws Exception {
        open(0);
        View news = tabView(R.string.tab_news);
        // With no user logged in, the left image starts LoginActivity for a result.
        news.findViewById(R.id.left_image).performClick();
        IntentForResult login = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        logIn(Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get(), "zhangsan", "654321");
        // Robolectric does not route the finished login's result back, so receiveResult hands
        // RESULT_OK to FragmentTabs directly.
        shadowOf(tabs).receiveResult(login.intent, Activity.RESULT_OK, null); // the me tab was never opened
        showTab(2);
        // user_name shows the display name the backend returns for the account, not the login name
        // typed in.
        assertEquals("张三", text(tabView(R.string.tab_huodong), R.id.user_name));
        showTab(0);

        // Now logged in, the same tap opens PersionActivity directly instead of the login screen.
        news.findViewById(R.id.left_image).performClick();
        Intent started = shadowOf(tabs).getNextStartedActivity();
        assertEquals(PersionActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<PersionActivity> persionController = Robolectric.buildActivity(PersionActivity.class, started).setup();
        final PersionActivity persion = persionController.get();
        final ImageView head = persion.findViewById(R.id.persion_head_iv);
        // Waits for the name and the head picture together, since each arrives asynchronously. A
        // BitmapDrawable whose getCreatedFromResId is -1 was not inflated from a resource.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "张三".equals(text(persion.getWindow().getDecorView(), R.id.persion_name_tv))
                        && head.getDrawable() instanceof BitmapDrawable
                        && shadowOf(head.getDrawable()).getCreatedFromResId() == -1; // not the default picture
            }
        });
        ViewPager pager = persion.findViewById(R.id.viewPager);
        // The adapter exposes its fragments: comments at 0, collections at 1 and settings at 2, as
        // the assertions below use them.
        List<Fragment> pages = ((NewsPagerAdapter) pager.getAdapter()).getFragments();
        ListView comments = list(pages.get(0).getView());
        // Three comments and two collections for this user, each list behind one header row.
        waitForRows(comments, 1 + 3);
        assertEquals("市政府召开常务会议部署夏季防汛", titles(comments).get(0));
        ListView collections = list(pages.get(1).getView());
        waitForRows(collections, 1 + 2);
        assertEquals("新建城市快速路今日通车", titles(collections).get(0));
        // Position 2 is the second collection, which opens NewsWebviewActivity with id 3001.
        collections.performItemClick(null, 2, 2);
        Intent opened = shadowOf(persion).getNextStartedActivity();
        assertEquals(NewsWebviewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("3001", opened.getStringExtra("id"));

        // The settings label moves the pager to page 2 and selects only that label.
        persion.findViewById(R.id.my_setting_tv).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(persion.findViewById(R.id.my_setting_tv).isSelected());
        assertFalse(persion.findViewById(R.id.my_comment_tv).isSelected());
        assertEquals("账号：zhangsan", text(pages.get(2).getView(), R.id.account_name));

        persionController.recreate(); // the system re-creates the pages: they keep their user and list
        ViewPager again = persionController.get().findViewById(R.id.viewPager);
        // recreate builds a new activity, adapter and fragments, so every view is looked up again
        // through the controller.
        collections = list(((NewsPagerAdapter) again.getAdapter()).getFragments().get(1).getView());
        waitForRows(collections, 1 + 2);
        assertEquals("新建城市快速路今日通车", titles(collections).get(0));
        // Logged out there, the page is built again (as on a turn of the screen) without a user.
        ((NewsPagerAdapter) again.getAdapter()).getFragments().get(2).getView().findViewById(R.id.logout_ry).performClick();
        persionController.recreate();
        // Even without a user, the rebuilt pager keeps all three pages.
        assertEquals(3, ((ViewPager) persionController.get().findViewById(R.id.viewPager)).getAdapter().getCount());
    }
}
