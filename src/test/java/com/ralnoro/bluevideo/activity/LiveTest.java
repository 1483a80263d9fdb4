/*
 * Robolectric tests for the live tab list and LiveActivity, which check rows, started intents,
 * media players, the header player and data read back from the backend. setUp gives every
 * ShadowMediaPlayer a 15000 ms duration and records each MediaPlayer the app creates in players,
 * in creation order, so a test finds a player by its index. The list helpers work on the ListView
 * inside a PullToRefreshListView, whose adapter position 0 is the refresh header, so item i is at
 * position i + 1. open builds the activity and blocks until tab_ll is visible before a test
 * touches the event.
 */
package com.ralnoro.bluevideo.activity;

import static com.ralnoro.bluevideo.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lecloud.skin.videoview.live.UIActionLiveVideoView;
import com.lecloud.skin.videoview.vod.UIVodVideoView;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.TestSupport;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.model.User;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The live tab, and a live event: its header, its stream and its comments. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    /** The players the app made. */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    /**
     * JUnit creates a new instance for each test method, so players starts empty in every test and
     * only collects players created after this hook has run.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The device's media engine plays any source it is given, for 15 s.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // The second MediaInfo argument is the preparation delay; with 0, a prepareAsync
                // completion is posted to the looper with no extra simulated wait.
                return new ShadowMediaPlayer.MediaInfo(15000, 0);
            }
        });
        // The listener fires for every MediaPlayer constructed while the test runs, so
        // players.get(0) is the first one the app made.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
    }

    /** Shows the backend's placeholder picture (64 x 48), not a default image of the app. */
    private static boolean fromBackend(ImageView view) {
        // The instanceof check also covers a null drawable, which gives false, and it guards the
        // cast; any bitmap not 64 px wide counts as not loaded yet.
        return view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 64;
    }

    private static void waitForImage(final ImageView view) throws Exception {
        // The check is re-evaluated through TestSupport.waitUntil, because images arrive from
        // background loads.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return fromBackend(view);
            }
        });
    }

    private static ListView list(View root, int id) {
        // getRefreshableView returns the inner ListView, whose adapter count includes the header
        // row the helpers below skip.
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    /** The row drawn for adapter item i (the list's first row is the refresh header). */
    private static View row(ListView list, int i) {
        // For example, i = 0 reads adapter position 1. Passing null as convertView asks the
        // adapter for a row view without recycling one.
        return list.getAdapter().getView(i + 1, null, list);
    }

    private static String text(View row, int id) {
        TextView t = row.findViewById(id);
        // A hidden TextView reads as "", so an assertion of "" passes whether the field is hidden
        // or shown empty.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    private static void waitForRows(final ListView list, final int rows) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The null check covers the time before the fragment sets its adapter; rows = 4
                // waits for an adapter count of 5, header included.
                return list.getAdapter() != null && list.getAdapter().getCount() - 1 == rows;
            }
        });
    }

    /** Opens the event and waits for its head. */
    private static ActivityController<LiveActivity> open(Intent intent) throws Exception {
        // setup() drives the activity through create, start, postCreate, resume and visible.
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        final LiveActivity live = controller.get();
        // The visibility of tab_ll is the signal that the event's data has loaded and its head is
        // drawn.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return live.findViewById(R.id.tab_ll).getVisibility() == View.VISIBLE;
            }
        });
        return controller;
    }

    /** As the tip-off lists, the grid, the topic and article lists open an event: with its category only. */
    private static Intent event(String category) {
        return new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra("category", category);
    }

    @Test
    public void liveTabListsTheEventsAndOpensOne() throws Exception {
        // The tab is chosen by the tag from the tab_live string, and idling the main looper runs
        // the pending fragment transaction so findFragmentByTag finds the fragment.
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        ((TabHost) tabs.findViewById(R.id.mytabhost)).setCurrentTabByTag(tabs.getString(R.string.tab_live));
        ShadowLooper.idleMainLooper();
        ListView list = list(tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.tab_live))
                .getView(), R.id.pull_to_refresh_listview);
        // Four items in all: one drawn in the top layout and three in the bottom layout, as the
        // checks below show.
        waitForRows(list, 4);
        View top = row(list, 0);
        assertEquals("防汛应急演练", text(top, R.id.top_title));
        assertEquals("正在直播", text(top, R.id.top_state));
        // The first item uses only the top fields; its bottom title must be hidden or empty.
        assertEquals("", text(top, R.id.bottom_title));
        String[][] rows = {{"民生热线进行时", "直播中断", "356人参与"}, {"城市马拉松", "直播结束", "5230人参与"},
                {"非遗市集", "直播结束", "890人参与"}};
        for (int i = 0; i < rows.length; i++) {
            View r = row(list, i + 1);
            assertEquals(rows[i][0], text(r, R.id.bottom_title));
            assertEquals(rows[i][1], text(r, R.id.bottom_state));
            assertEquals(rows[i][2], text(r, R.id.bottom_num));
            // The other items use only the bottom fields, with the top title hidden or empty.
            assertEquals("", text(r, R.id.top_title));
        }

        // Position 2 is item 1 because position 0 is the header, so the click opens the first
        // bottom row, whose title is checked in the extras below.
        list.performItemClick(row(list, 1), 2, 2);
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity is read once.
        Intent opened = shadowOf(tabs).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("category"));
        assertEquals("民生热线进行时", opened.getStringExtra("title"));
        assertEquals("3015", opened.getStringExtra("articleId"));
        assertEquals("民生热线进行时", opened.getStringExtra("des"));
        assertEquals("http://media.example/m/zhibo.aspx?category=2&db=jamus", opened.getStringExtra("sharelink"));

        // The list's own intent, with all its extras, is used to open the event, so the title bar
        // shows the passed title.
        LiveActivity live = open(opened).get();
        assertEquals("民生热线进行时", ((TextView) live.findViewById(R.id.actionbar_title)).getText().toString());
        // findViewById under the ViewPager returns the first matching list, which is the stream
        // page.
        ListView stream = list(live.findViewById(R.id.viewpager), R.id.pull_to_refresh_listview);
        waitForRows(stream, 2);
        assertEquals("直播暂时中断，稍后继续。", text(row(stream, 0), R.id.cont_tv));
    }

    @Test
    public void liveEventShowsItsStreamAndTheArticlesComments() throws Exception {
        ActivityController<LiveActivity> controller = open(event("1"));
        LiveActivity live = controller.get();
        ListView stream = list(live.findViewById(R.id.viewpager), R.id.pull_to_refresh_listview);
        // The first page of the stream holds 10 items; the paging step below grows it to 12.
        waitForRows(stream, 10);
        View first = row(stream, 0);
        assertEquals("主持人", text(first, R.id.live_head_tv));
        assertEquals("主持人小蓝", text(first, R.id.username_tv));
        assertEquals("2024-05-20 11:50", text(first, R.id.creattime_tv));
        assertEquals("演练圆满结束，感谢大家收看！", text(first, R.id.cont_tv));
        assertEquals("嘉宾", text(row(stream, 1), R.id.live_head_tv));

        // an image: a tap opens it full screen
        View image = row(stream, 4);
        assertEquals("救援队伍已抵达指定位置。", text(image, R.id.cont_tv));
        // The tap is made only once the row's picture has loaded from the backend.
        waitForImage((ImageView) image.findViewById(R.id.image_iv));
        image.findViewById(R.id.image_iv).performClick();
        Intent full = shadowOf(live).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("http://media.example/uploads/live/rescue.jpg", full.getStringExtra("url"));
        // The full-screen ImageView is reached as the first child of the first child of the
        // content view, so this line depends on ImageActivity's view layout.
        Activity imageActivity = Robolectric.buildActivity(ImageActivity.class, full).setup().get();
        waitForImage((ImageView) ((ViewGroup) ((ViewGroup) imageActivity.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0));

        // audio: a tap plays it, the next pauses it, leaving the screen stops it
        View audio = row(stream, 3);
        assertEquals("15\"", text(audio, R.id.duration_tv));
        ImageView audioButton = audio.findViewById(R.id.audio_iv);
        AnimationDrawable wave = (AnimationDrawable) audioButton.getBackground();
        // made is the player count before the tap, so players.get(made) is the first player
        // created after it.
        int made = players.size();
        audioButton.performClick();
        final MediaPlayer audioPlayer = players.get(made);
        // Playback is awaited because preparing and starting can finish after performClick
        // returns.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return audioPlayer.isPlaying();
            }
        });
        assertEquals(DataSource.toDataSource("http://media.example/uploads/live/interview.mp3"),
                shadowOf(audioPlayer).getDataSource());
        // The row's wave animation runs only while the audio plays, so a pause stops both and a
        // third tap resumes playback.
        assertTrue(wave.isRunning());
        audioButton.performClick();
        assertFalse(audioPlayer.isPlaying());
        assertFalse(wave.isRunning());
        audioButton.performClick();
        assertTrue(audioPlayer.isPlaying());

        // video: the preview is downloaded, then a tap plays the video on the row's surface
        View video = row(stream, 1);
        // The video frame is visible before any tap, and the preview must finish loading before
        // play is pressed.
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_fl).getVisibility());
        waitForImage((ImageView) video.findViewById(R.id.video_iv));
        video.findViewById(R.id.video_play).performClick();
        SurfaceView surface = video.findViewById(R.id.video_surfaceView);
        assertEquals(View.VISIBLE, surface.getVisibility());
        // Robolectric never creates a real surface, so the test calls surfaceCreated on each
        // registered callback itself to let the row start its player.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Index 0 is a player that already existed before the audio tap added one, and the test
        // takes it as the video row's player.
        final MediaPlayer videoPlayer = players.get(0);
        assertEquals(DataSource.toDataSource("http://media.example/uploads/live/drill.mp4"),
                shadowOf(videoPlayer).getDataSource());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return videoPlayer.isPlaying();
            }
        });

        // the next page of the stream comes at its end
        stream.setSelection(stream.getCount() - 1);
        waitForRows(stream, 12);
        assertEquals("欢迎收看防汛应急演练直播。", text(row(stream, 11), R.id.cont_tv));

        // share, with the event's page
        live.findViewById(R.id.right_image).performClick();
        // Item 0 of the share dialog's list is the entry expected to share to WEIXIN; idling the
        // looper lets the share action run.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0);
        ShadowLooper.idleMainLooper();
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.lastShared.platform);
        // The shared link has the same form as the sharelink extra the list test read, here with
        // category 1.
        assertEquals("http://media.example/m/zhibo.aspx?category=1&db=jamus", ShareAction.lastShared.targetUrl);

        // the comments are those of the event's article (3004), and one posted there goes to it
        live.findViewById(R.id.ping_lun_tv).performClick();
        // Tapping the comments label moves the ViewPager to page 1, the comment page.
        assertEquals(1, ((ViewPager) live.findViewById(R.id.viewpager)).getCurrentItem());
        // Index 1 in the fragment manager's list is taken to be the comment page, matching the
        // pager order.
        View commentPage = live.getSupportFragmentManager().getFragments().get(1).getView();
        ListView comments = list(commentPage, R.id.comments_pull_to_refresh_listview);
        waitForRows(comments, 1);
        assertEquals("演练很专业，点赞。", text(row(comments, 0), R.id.comment_list_item_connect));
        // logged out: login first, and back from it the comment is sent
        ((EditText) commentPage.findViewById(R.id.comment_content_et)).setText("现场秩序井然");
        commentPage.findViewById(R.id.send_comment_tv).performClick();
        // Sending while logged out starts LoginActivity instead of posting.
        Intent login = shadowOf(live).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        User user = new User();
        user.setUser_id("1001");
        // A user is set on the app before the login result is delivered, so on return the activity
        // can send the pending comment as user 1001.
        Womedia.getInstance(live).getApp().setUser(user);
        shadowOf(live).receiveResult(login, Activity.RESULT_OK, null);
        // Success is checked on the backend: its comment list for post 3004 must come to contain
        // the new text.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return TestSupport.get("http://media.example/api/a/comments.ashx?action=list&post_id=3004")
                        .contains("现场秩序井然");
            }
        });

        controller.pause().stop().destroy();
        // Tearing down the activity must release the audio player, which ShadowMediaPlayer reports
        // as the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(audioPlayer).getState());
    }

    @Test
    public void aVideoRowPreparesOffTheMainThreadAndPlaysAgainAfterItsEnd() throws Exception {
        LiveActivity live = open(event("1")).get();
        ListView stream = list(live.findViewById(R.id.viewpager), R.id.pull_to_refresh_listview);
        waitForRows(stream, 10);
        View video = row(stream, 1);
        waitForImage((ImageView) video.findViewById(R.id.video_iv));
        SurfaceView surface = video.findViewById(R.id.video_surfaceView);
        final MediaPlayer player = players.get(0);
        // Two rounds check that the row plays again after a finished playback and does not add a
        // second surface callback.
        for (int play = 0; play < 2; play++) {
            video.findViewById(R.id.video_play).performClick();
            // one callback on the surface, which prepares the remote video without holding up the screen
            assertEquals(1, shadowOf(surface).getFakeSurfaceHolder().getCallbacks().size());
            for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(surface.getHolder());
            }
            // PREPARING right after surfaceCreated shows that the player was prepared
            // asynchronously; a blocking prepare would already have left that state.
            assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState());
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return player.isPlaying();
                }
            });
            // at its end the row shows its preview and play button again
            ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
            assertEquals(View.VISIBLE, video.findViewById(R.id.video_play).getVisibility());
            assertEquals(View.GONE, surface.getVisibility());
        }
    }

    /** What the header's player says: its source and state. */
    private static String player(LiveActivity live) {
        ViewGroup container = live.findViewById(R.id.videoContainer);
        // An empty container gives "", otherwise the text of the first child of the container's
        // first view, such as a source name and a state on two lines.
        return container.getChildCount() == 0 ? ""
                : ((TextView) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    private static void waitForPlayer(final LiveActivity live, final String shows) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // startsWith lets the check ignore anything after the expected source and state.
                return player(live).startsWith(shows);
            }
        });
    }

    private static void turn(ActivityController<LiveActivity> controller, int orientation, final int titleBar)
            throws Exception {
        // Only the orientation changes; the rest is copied from the current configuration. The bar
        // is looked up after the change, from controller.get(), so the check holds whether the
        // activity is recreated or only notified.
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.orientation = orientation;
        controller.configurationChange(config);
        final View bar = controller.get().findViewById(R.id.titlebar_rl);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return bar.getVisibility() == titleBar;
            }
        });
    }

    @Test
    public void theStreamPagesOnOnceItGrowsAndAsksAgainForAFailedPage() throws Exception {
        LiveActivity live = open(event("1")).get();
        // The shared paging check receives the stream fragment and its list, with 10 and 12 items
        // as the sizes before and after the second page.
        TestSupport.checkPaging(live.getSupportFragmentManager().getFragments().get(0),
                (PullToRefreshListView) live.findViewById(R.id.viewpager).findViewById(R.id.pull_to_refresh_listview), 10, 12);
    }

    @Test
    public void headerPlaysTheRecordingOrTheLiveStreamOrShowsTheImage() throws Exception {
        // over, with a recording: the on-demand player plays it
        ActivityController<LiveActivity> recording = open(event("3"));
        waitForPlayer(recording.get(), "点播 vu5019\n播放中");
        // Category 3 gets the on-demand view and hides the head image.
        assertTrue(((ViewGroup) recording.get().findViewById(R.id.videoContainer)).getChildAt(0) instanceof UIVodVideoView);
        assertEquals(View.GONE, recording.get().findViewById(R.id.top_img).getVisibility());
        // Each activity is torn down before the next category is opened.
        recording.pause().stop().destroy();

        // living: the live player plays the event; in landscape the title bar hides
        ActivityController<LiveActivity> living = open(event("1"));
        LiveActivity live = living.get();
        waitForPlayer(live, "直播 A2024052001\n播放中");
        assertTrue(((ViewGroup) live.findViewById(R.id.videoContainer)).getChildAt(0) instanceof UIActionLiveVideoView);
        assertEquals(View.VISIBLE, live.findViewById(R.id.titlebar_rl).getVisibility());
        // The title bar hides in landscape and returns in portrait; each turn waits for the
        // expected visibility.
        turn(living, Configuration.ORIENTATION_LANDSCAPE, View.GONE);
        turn(living, Configuration.ORIENTATION_PORTRAIT, View.VISIBLE);
        living.pause().stop().destroy();
        // live still refers to the destroyed activity, so its header text shows the player's state
        // after teardown.
        assertTrue(player(live).endsWith("已停止"));

        // over, without a recording: the head image
        ActivityController<LiveActivity> image = open(event("4"));
        // Category 4 hides the player container and shows the head image loaded from the backend.
        assertEquals(View.GONE, image.get().findViewById(R.id.videoContainer).getVisibility());
        ImageView head = image.get().findViewById(R.id.top_img);
        assertEquals(View.VISIBLE, head.getVisibility());
        waitForImage(head);
        image.pause().stop().destroy();
    }
}
