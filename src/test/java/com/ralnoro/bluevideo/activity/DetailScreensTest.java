/*
 * Robolectric tests that open each detail screen as a user would, by tapping a cell on
 * FragmentTabs' news pager or through a push bundle, then check the screen against the backend
 * that TestSupport.get reads. Comments and collections that need a user start a login, which
 * TestSupport.logInFor completes, and collections are then looked up in the app's database for
 * USER. Shares are observed through the static ShareAction.lastShared, and share boards are tapped
 * by item index. Asynchronous results are awaited with waitUntil, usually on the latest toast.
 */
package com.ralnoro.bluevideo.activity;

import static com.ralnoro.bluevideo.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braroto.sdk.bi.BiInfoProvider;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lecloud.skin.vod.VODPlayCenter;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.TestSupport;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.WomediaConstants;
import com.ralnoro.bluevideo.adapter.NewsPagerAdapter;
import com.ralnoro.bluevideo.model.Collection;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The detail screens: article, atlas, video, video page, and the comment list they open. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    /**
     * The user id collectedHere filters on; collections made after TestSupport.logInFor are
     * expected under it.
     */
    private static final String USER = "1001";

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // lastShared is static and outlives a test, so it is cleared to stop one test's share from
        // satisfying another's assertions.
        ShareAction.lastShared = null;
    }

    // ------------------------------------------------------------------ helpers

    /** Opens FragmentTabs, waits for the news tab's page (1 政务 grid, 3 新闻 list) and taps a row. */
    private static Intent tapOnNewsTab(final int page, final int position) throws Exception {
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        final ViewPager pager = tabs.findViewById(R.id.news_viewPager);
        // The pager's pages load asynchronously; waiting until the adapter holds more than
        // position items makes the tap land on a real row.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                AbsListView list = list(pager, page);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > position;
            }
        });
        // No row view is passed; performItemClick hands only the position and id to the list's
        // click listener.
        list(pager, page).performItemClick(null, position, position);
        // The tapped row starts its detail screen without a result, so the plain next-started
        // intent is returned for open to build.
        return shadowOf(tabs).getNextStartedActivity();
    }

    private static AbsListView list(ViewPager pager, int page) {
        // Returns null until the pager has this page, so the caller's wait keeps polling instead
        // of failing.
        if (pager.getAdapter() == null || pager.getAdapter().getCount() <= page) {
            return null;
        }
        View view = ((NewsPagerAdapter) pager.getAdapter()).getFragments().get(page).getView();
        // Page 1 is a grid and every other page a list; for page 3 the list id is used.
        int id = page == 1 ? R.id.pull_to_refresh_gridview : R.id.pull_to_refresh_listview;
        // A page whose fragment has no view yet also yields null rather than throwing.
        return view == null ? null : ((PullToRefreshAdapterViewBase<?>) view.findViewById(id)).getRefreshableView();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // A row that leads to the wrong screen fails here with both class names, before any cast.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }


    private static void waitForToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Taps a platform on the share board that is showing. */
    private static void shareTo(int platform) {
        // The share board is the latest AlertDialog; its item indexes follow the platform order
        // noted at each call.
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(board.isShowing());
        shadowOf(board).clickOnItem(platform);
        // Runs what the click posted so the share and its toast can follow.
        ShadowLooper.idleMainLooper();
    }

    private static int iconOf(ImageView view) {
        // The resource id the drawable was made from, compared against R.drawable ids to tell icon
        // states apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static boolean collectedHere(Activity a, String id) throws Exception {
        // Matches both the item id and USER, so another user's row does not count.
        List<Collection> rows = Womedia.getInstance(a).getApp().getDb().findAll(Selector.from(Collection.class)
                .where(WhereBuilder.b("collectionid", "=", id).and("userid", "=", USER)));
        // findAll may give null when nothing matches; both null and empty read as not collected.
        return rows != null && rows.size() > 0;
    }

    /** The backend's comments on an item, newest first. */
    private static List<String> backendComments(String postId) throws Exception {
        JSONArray data = new JSONObject(TestSupport.get(
                "http://media.example/api/a/comments.ashx?action=list&per=10&page=1&db=jamus&post_id=" + postId))
                .getJSONArray("data");
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < data.length(); i++) {
            // Keeps only the content of the first entry in each item's list.
            out.add(data.getJSONObject(i).getJSONArray("list").getJSONObject(0).getString("content"));
        }
        return out;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ------------------------------------------------------------------ 1. article

    @Test
    public void theArticleLoadsItsPageAndCommentsAfterLoginButNotEmpty() throws Exception {
        Intent intent = tapOnNewsTab(1, 0); // 政务, the first cell: article 3001
        NewsWebviewActivity article = open(NewsWebviewActivity.class, intent);
        WebView page = (WebView) article.findViewById(R.id.activity_news_webview_layout_WebView);
        // The web view must load exactly the link the tapped row passed.
        assertEquals(intent.getStringExtra("link"), shadowOf(page).getLastLoadedUrl());
        // The page behind that link is fetched directly to confirm it is the expected article.
        assertTrue(TestSupport.get(intent.getStringExtra("link")).contains("市政府发布2024年十件民生实事"));
        // Feeding a progress of 100 through the page's chrome client is what hides the empty-page
        // picture.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.GONE, article.findViewById(R.id.webview_null_iv).getVisibility());

        // commentable: the bar's right button is the comment list, its star hides, the comment box shows
        View bar = article.getActionBar().getCustomView();
        assertEquals(R.drawable.comment_icon, iconOf((ImageView) bar.findViewById(R.id.right_image)));
        assertEquals(View.GONE, bar.findViewById(R.id.right2_image).getVisibility());
        assertEquals(View.VISIBLE, article.findViewById(R.id.activity_news_webview_layout_bottom_layout).getVisibility());
        bar.findViewById(R.id.right_image).performClick();
        Intent comments = shadowOf(article).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        // The comment list receives the article id 3001 under "id".
        assertEquals("3001", comments.getStringExtra("id"));

        // an empty (blank) comment cannot be sent: the send button shows only for text
        type(article, R.id.comment_content_et, "   ");
        assertEquals(View.GONE, article.findViewById(R.id.send_comment_tv).getVisibility());
        type(article, R.id.comment_content_et, " 说得好 ");
        assertEquals(View.VISIBLE, article.findViewById(R.id.send_comment_tv).getVisibility());

        // logged out: login first, then the comment goes
        article.findViewById(R.id.send_comment_tv).performClick();
        TestSupport.logInFor(article);
        waitForToast(article.getString(R.string.comment_suc));
        // The box is emptied after a successful send.
        assertEquals("", text(article, R.id.comment_content_et));
        // The newest backend comment is 说得好 without the typed padding, ahead of the article's two
        // older ones.
        assertEquals(Arrays.asList("说得好", "希望早日完成。", "实事办到老百姓心坎上了！"), backendComments("3001"));

        // The bar's left button closes the article.
        bar.findViewById(R.id.left_image).performClick();
        assertTrue(article.isFinishing());
    }

    @Test
    public void thePushedArticleCollectsBothWaysShowsItOnTheNextVisitAndShares() throws Exception {
        // A push bundle under extra_bundle makes FragmentTabs open the article itself, with no
        // tap.
        Bundle push = new Bundle();
        push.putString("id", "3006");
        push.putString("tag", "0");
        push.putString("title", "政务服务中心推出周末延时服务");
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class,
                new Intent().putExtra("extra_bundle", push)).setup().get();
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        NewsWebviewActivity article = open(NewsWebviewActivity.class, intent);

        // not commentable: the bar shares and has the star; no comment box
        View bar = article.getActionBar().getCustomView();
        ImageView star = bar.findViewById(R.id.right2_image);
        assertEquals(View.VISIBLE, star.getVisibility());
        assertEquals(R.drawable.news_collection_icon_white, iconOf(star));
        assertEquals(View.GONE, article.findViewById(R.id.activity_news_webview_layout_bottom_layout).getVisibility());

        // Collecting while logged out also goes through login before the request is made.
        star.performClick();
        TestSupport.logInFor(article);
        waitForToast(article.getString(R.string.collection_suc));
        // The star turns to the filled icon, the row appears in the database, and the star stays
        // tappable.
        assertEquals(R.drawable.news_collection_icon, iconOf(star));
        assertTrue(collectedHere(article, "3006"));
        assertTrue(star.isClickable());

        // A new screen on the same intent reads the stored collection and starts with the filled
        // star.
        NewsWebviewActivity again = open(NewsWebviewActivity.class, intent);
        ImageView star2 = again.getActionBar().getCustomView().findViewById(R.id.right2_image);
        assertEquals(R.drawable.news_collection_icon, iconOf(star2));
        Thread.sleep(200); // a later visit: past the app's 100 ms cache of the toggle's GET
        // Tapping the filled star now uncollects: the toast, the white icon and the removed row
        // all follow.
        star2.performClick();
        waitForToast(again.getString(R.string.cancel_collection_suc));
        assertEquals(R.drawable.news_collection_icon_white, iconOf(star2));
        assertFalse(collectedHere(again, "3006"));

        again.getActionBar().getCustomView().findViewById(R.id.right_image).performClick();
        // The title and target url come from the pushed id 3006.
        shareTo(3); // WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
        assertEquals(SHARE_MEDIA.QZONE, ShareAction.lastShared.platform);
        assertEquals("政务服务中心推出周末延时服务", ShareAction.lastShared.title);
        assertEquals("http://media.example/m/detail.aspx?id=3006&db=jamus", ShareAction.lastShared.targetUrl);
        assertEquals(again.getString(R.string.share_content), ShareAction.lastShared.text);
        waitForToast(again.getString(R.string.share_suc_str));
    }

    // ------------------------------------------------------------------ 2. atlas

    @Test
    public void theAtlasShowsItsPicturesDownloadsCommentsCollectsAndShares() throws Exception {
        // Atlas 3002 has four pictures, and the wait ends once the total "/4" appears.
        Intent intent = tapOnNewsTab(1, 1); // 政务, the second cell: atlas 3002
        final AtlasActivity atlas = open(AtlasActivity.class, intent);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "/4".equals(text(atlas, R.id.total_image_textview));
            }
        });
        assertEquals("1", text(atlas, R.id.current_image_textview));
        assertEquals("图集：新城区夜景", text(atlas, R.id.image_title_tv));
        assertEquals("图集3002 第1张：城市风光", text(atlas, R.id.image_connect_tv));
        ViewPager pager = atlas.findViewById(R.id.image_viewPager);
        // Item 2 is the third picture, shown 1-based as "3" together with its caption.
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals("3", text(atlas, R.id.current_image_textview));
        assertEquals("图集3002 第3张：城市风光", text(atlas, R.id.image_connect_tv));

        // The file name joins the atlas id with the 1-based picture number, so item 2 saves as
        // 3002_3.jpg. Deleting it first makes the size check prove a new download.
        File saved = new File(WomediaConstants.SAVE_DIR + "/download/3002_3.jpg");
        saved.delete();
        atlas.findViewById(R.id.download_iv).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                String shown = String.valueOf(ShadowToast.getTextOfLatestToast());
                // The toast carries the save path between the image_save_at prefix and the file
                // name.
                return shown.startsWith(atlas.getString(R.string.image_save_at)) && shown.endsWith("3002_3.jpg");
            }
        });
        assertTrue(saved.length() > 0);

        // collect while logged out, login cancelled: the heart can be tapped again
        ImageView heart = atlas.findViewById(R.id.collection_iv);
        // While logged out, the heart starts login for a result; cancelling it must leave the
        // heart tappable for a later try.
        heart.performClick();
        shadowOf(atlas).receiveResult(shadowOf(atlas).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(heart.isClickable());

        type(atlas, R.id.comment_content_et, "拍得真美");
        atlas.findViewById(R.id.atlas_send_comment_tv).performClick();
        // The comment waits for login and then lands first among the backend's comments.
        TestSupport.logInFor(atlas);
        waitForToast(atlas.getString(R.string.comment_suc));
        assertEquals("拍得真美", backendComments("3002").get(0));

        // Now logged in, the heart collects at once with no further login.
        heart.performClick();
        waitForToast(atlas.getString(R.string.collection_suc));
        assertEquals(R.drawable.news_collection_select_icon, iconOf(heart));
        assertTrue(collectedHere(atlas, "3002"));

        atlas.findViewById(R.id.share_iv).performClick();
        // The shared url is the sharelink the tapped row passed.
        shareTo(2); // WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE
        assertEquals(SHARE_MEDIA.SINA, ShareAction.lastShared.platform);
        assertEquals(intent.getStringExtra("sharelink"), ShareAction.lastShared.targetUrl);
    }

    @Test
    public void theAtlasOpenedOfflineHasNothingToDownload() throws Exception {
        Intent intent = tapOnNewsTab(1, 1);
        // The backend is stopped after the tap, so the intent is built online and only the atlas
        // load fails.
        TestSupport.stopBackend();
        AtlasActivity atlas = open(AtlasActivity.class, intent);
        waitForToast(atlas.getString(R.string.http_error));
        atlas.findViewById(R.id.download_iv).performClick();
        // With no pictures loaded, download toasts http_error at once, without a wait.
        assertEquals(atlas.getString(R.string.http_error), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ 3. video

    @Test
    public void theVideoPlaysPausesWithTheScreenReportsItsPositionAndShares() throws Exception {
        Intent intent = tapOnNewsTab(1, 4); // 政务, the fifth cell: video 3005
        assertEquals(VideoActivty.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://video.example/play.html?uu=bv2016&vu=vu3005", intent.getStringExtra("link"));
        ActivityController<VideoActivty> screen = Robolectric.buildActivity(VideoActivty.class, intent).setup();
        VideoActivty video = screen.get();
        // The player sits in a private field, read by reflection to check its state.
        Field f = VideoActivty.class.getDeclaredField("mPlayerView");
        f.setAccessible(true);
        VODPlayCenter player = (VODPlayCenter) f.get(video);
        // Playback starts on create: the player's view is inside layout_player and the state is
        // already PLAYER_VIDEO_PLAY.
        assertEquals(video.findViewById(R.id.layout_player), player.getPlayerView().getParent());
        assertEquals(VODPlayCenter.PLAYER_VIDEO_PLAY, player.getCurrentPlayState());

        // Advancing the main looper by three seconds moves playback, so the stats report 3 seconds
        // while the player reports 3000 ms.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        BiInfoProvider stats = player.getPlayController().statsProvider();
        assertEquals(3, stats.getPlayPosition());
        assertEquals("300", stats.getDuration());
        assertEquals("vu3005", stats.getVideoKey());
        assertEquals(3000, player.getCurrentPosition());

        screen.pause();
        assertEquals(VODPlayCenter.PLAYER_VIDEO_PAUSE, player.getCurrentPlayState());
        // While paused, two more seconds leave the position at 3.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(3, stats.getPlayPosition());
        screen.resume();
        assertEquals(VODPlayCenter.PLAYER_VIDEO_RESUME, player.getCurrentPlayState());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After resume, one second moves it to 4 (3 + 1), so paused time is not counted.
        assertEquals(4, stats.getPlayPosition());

        video.findViewById(R.id.right_image).performClick();
        shareTo(0);
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.lastShared.platform);
        assertEquals("视频：一分钟看懂新政", ShareAction.lastShared.title);
        waitForToast(video.getString(R.string.share_suc_str));

        // Taking the screen through pause, stop and destroy leaves the player stopped.
        screen.pause().stop().destroy();
        assertEquals(VODPlayCenter.PLAYER_STOP, player.getCurrentPlayState());

        // A link with an empty parameter plays as well, on both video screens.
        intent.putExtra("link", intent.getStringExtra("link") + "&from=");
        assertEquals("vu3005", ((VODPlayCenter) f.get(open(VideoActivty.class, intent))).getPlayController().statsProvider().getVideoKey());
        Field g = NewVideoActivty.class.getDeclaredField("mPlayerView");
        g.setAccessible(true);
        // NewVideoActivty keeps its player in a field of the same name and must also start playing
        // on this link.
        assertEquals(VODPlayCenter.PLAYER_VIDEO_PLAY, ((VODPlayCenter) g.get(Robolectric.buildActivity(NewVideoActivty.class, intent).setup().get())).getCurrentPlayState());
    }

    // ------------------------------------------------------------------ 4. video page

    @Test
    public void theVideoPageCommentsAfterLoginCollectsBothWaysSharesAndListsItsComments() throws Exception {
        Intent intent = tapOnNewsTab(3, 2); // 新闻, the second video: 5002
        WebViewActivity page = open(WebViewActivity.class, intent);
        assertEquals(intent.getStringExtra("link"), shadowOf((WebView) page.findViewById(R.id.mWebView)).getLastLoadedUrl());
        assertTrue(TestSupport.get(intent.getStringExtra("link")).contains("新建城市快速路今日通车"));

        // This screen's comment box is comment_content_et1; sending while logged out logs in
        // first, and the box is cleared afterwards.
        type(page, R.id.comment_content_et1, "路修得真快");
        page.findViewById(R.id.send_comment_tv).performClick();
        TestSupport.logInFor(page);
        waitForToast(page.getString(R.string.comment_suc));
        assertEquals("", text(page, R.id.comment_content_et1));

        View heart = page.findViewById(R.id.activity_news_webview_layout_collection_iv);
        // The heart toggles: the first tap collects and the second cancels, each with its own
        // fixed toast.
        heart.performClick();
        waitForToast("收藏成功");
        heart.performClick();
        waitForToast("已取消收藏");

        page.findViewById(R.id.activity_news_webview_layout_share_iv).performClick();
        shareTo(3); // WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE
        assertEquals(SHARE_MEDIA.QQ, ShareAction.lastShared.platform);
        // The shared text is the video's description.
        assertEquals("新建城市快速路今日通车。本期视频带您了解详细情况。", ShareAction.lastShared.text);

        page.findViewById(R.id.right_image).performClick();
        // The bar's right button opens this video's comment list, whose one row is the comment
        // just sent by the logged-in user.
        final CommentListActivity list = open(CommentListActivity.class, shadowOf(page).getNextStartedActivity());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).size() == 1;
            }
        });
        assertEquals("测试用户 1楼 路修得真快", rows(list).get(0));
    }

    // ------------------------------------------------------------------ 5. comment list

    /** Each row as "nickname floor content". */
    private static List<String> rows(Activity a) {
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.comments_pull_to_refresh_listview)).getRefreshableView();
        List<String> out = new ArrayList<String>();
        // Starts after the header views so only comment rows are read; each row is built by the
        // adapter with no recycled view.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.comment_list_item_nickname)).getText() + " "
                    + ((TextView) row.findViewById(R.id.floor_num)).getText() + " "
                    + ((TextView) row.findViewById(R.id.comment_list_item_connect)).getText());
        }
        return out;
    }

    @Test
    public void theCommentListShowsTheCommentsNewestFirstAndTakesANewOneAfterLogin() throws Exception {
        // Opened directly with article 3001's id, the same extra the article's comment button
        // passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class)
                .putExtra("id", "3001"); // as the article's comment button puts it
        final CommentListActivity list = open(CommentListActivity.class, intent);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).size() == 2;
            }
        });
        // Floors count from the top, so the newest comment is 1楼.
        assertEquals(Arrays.asList("测试用户 1楼 希望早日完成。", "张三 2楼 实事办到老百姓心坎上了！"), rows(list));

        type(list, R.id.comment_content_et, "支持！");
        list.findViewById(R.id.send_comment_tv).performClick();
        // The send asks for login first, and after it the list reloads with the new comment.
        TestSupport.logInFor(list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).size() == 3;
            }
        });
        // The new comment takes 1楼 and the older ones move down, so 希望早日完成。 goes from 1楼 to 2楼.
        assertEquals(Arrays.asList("测试用户 1楼 支持！", "测试用户 2楼 希望早日完成。", "张三 3楼 实事办到老百姓心坎上了！"), rows(list));
        assertEquals("", text(list, R.id.comment_content_et));

        // logged in now: an empty comment is refused before any request
        ShadowToast.reset();
        type(list, R.id.comment_content_et, "  ");
        list.findViewById(R.id.send_comment_tv).performClick();
        // Blank text is refused at once with comment_null_alert.
        assertEquals(list.getString(R.string.comment_null_alert), ShadowToast.getTextOfLatestToast());
        // After a short settle, the list and the backend both still hold three comments, so
        // nothing was sent.
        TestSupport.settle(300);
        assertEquals(3, rows(list).size());
        assertEquals(3, backendComments("3001").size());
    }
}
