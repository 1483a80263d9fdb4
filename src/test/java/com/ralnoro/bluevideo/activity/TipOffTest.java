/*
 * Robolectric tests for PagePeopleVoiceFragment, built with buildActivity, and for
 * ReleasePeopleVoiceActivity. The first test reads the everyone page's rows, opens LiveActivity or
 * PeopleVoiceDetailsActivity from them, then logs in and reads the mine page. The second logs in,
 * builds the release screen from the intent it was started with, picks PNGs written to a
 * TemporaryFolder, deletes one and sends, then reads the MINE list to compare the uploaded files
 * byte for byte. The third taps send with fields missing and checks that one alert toast after
 * another appears and that nothing is posted.
 */
package com.ralnoro.bluevideo.activity;

import static com.ralnoro.bluevideo.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.photoselector.model.PhotoModel;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.TestSupport;
import com.ralnoro.bluevideo.adapter.NewsPagerAdapter;
import com.ralnoro.bluevideo.fragment.PagePeopleVoiceFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The tip-offs screen (everyone's, mine) and sending a tip-off with photos, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TipOffTest {

    /**
     * Page 1 of user 1001's tip-offs, 10 per page; the test reads its first entry as the tip-off
     * it just sent.
     */
    private static final String MINE = "https://media.example/api/a/baoliao.ashx?action=list&per=10&page=1&user_id=1001&db=jamus";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** As the services tile of type 7 opens it. */
    private static PagePeopleVoiceFragment openTipOffs() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PagePeopleVoiceFragment.class).putExtra("name", "我要爆料");
        return Robolectric.buildActivity(PagePeopleVoiceFragment.class, intent).setup().get();
    }

    /** The list of page 0 (everyone's) or 1 (mine), once it holds count rows. */
    private static ListView rows(PagePeopleVoiceFragment voices, int page, final int count) throws Exception {
        ViewPager pager = voices.findViewById(R.id.subscrib_viewPager);
        // The page index selects a fragment from NewsPagerAdapter's list; getRefreshableView gives
        // the ListView inside it.
        final ListView list = ((PullToRefreshAdapterViewBase<ListView>) ((NewsPagerAdapter) pager.getAdapter()).getFragments()
                .get(page).getView().findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Header views are subtracted by their count rather than a fixed 1, so count is
                // the number of tip-offs alone.
                return list.getAdapter().getCount() - list.getHeaderViewsCount() == count;
            }
        });
        // Idling lets the list lay out its child views, which the tests read with getChildAt;
        // child 0 is the header, so child 1 is the first tip-off.
        ShadowLooper.idleMainLooper();
        return list;
    }

    private static String text(View root, int id) {
        // Unlike LiveTest's helper, the text is read whether or not the view is visible.
        return ((TextView) root.findViewById(id)).getText().toString();
    }


    @Test
    public void everyonesAndMyTipOffsShowTheirStatusAndPicturesAndOpenTheirPages() throws Exception {
        PagePeopleVoiceFragment voices = openTipOffs();
        ListView everyone = rows(voices, 0, 2);
        View live = everyone.getChildAt(1);
        assertEquals("线索", text(live, R.id.cart_tv));
        assertEquals(voices.getString(R.string.processing), text(live, R.id.status_tv));
        // atlas_ly holds one child per picture, so the counts 1 and 2 are the pictures of each
        // tip-off.
        assertEquals(1, ((LinearLayout) live.findViewById(R.id.atlas_ly)).getChildCount());
        View replied = everyone.getChildAt(2);
        assertEquals("求助", text(replied, R.id.cart_tv));
        assertEquals(voices.getString(R.string.reply), text(replied, R.id.status_tv));
        assertEquals("2024-05-18 09:00", text(replied, R.id.date_tv));
        assertEquals(2, ((LinearLayout) replied.findViewById(R.id.atlas_ly)).getChildCount());

        // Position 1 is the first tip-off after the header, and it opens LiveActivity with
        // category 2 rather than a detail page.
        everyone.performItemClick(live, 1, 1);
        Intent liveScreen = shadowOf(voices).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), liveScreen.getComponent().getClassName());
        assertEquals("2", liveScreen.getStringExtra("category"));
        everyone.performItemClick(replied, 2, 2);
        PeopleVoiceDetailsActivity details = Robolectric.buildActivity(PeopleVoiceDetailsActivity.class,
                shadowOf(voices).getNextStartedActivity()).setup().get();
        assertEquals("求助", details.actionBarTitle.getText().toString());
        String url = shadowOf((WebView) details.findViewById(R.id.activity_subscribe_details_layout_WebView)).getLastLoadedUrl();
        assertEquals("http://media.example/m/baoliao.aspx?id=1", url);
        // The detail page's URL is fetched directly to check the backend's content for tip-off 1.
        assertEquals(true, TestSupport.get(url).contains("已联系市政部门"));

        voices.findViewById(R.id.right_shape_bt).performClick();
        // The mine tab requires a login, so the pager only moves to page 1 after logInFor.
        TestSupport.logInFor(voices);
        assertEquals(1, ((ViewPager) voices.findViewById(R.id.subscrib_viewPager)).getCurrentItem());
        ListView mine = rows(voices, 1, 2);
        assertEquals(voices.getString(R.string.not_accepted), text(mine.getChildAt(1), R.id.status_tv));
        assertEquals("菜市场附近早高峰拥堵严重，建议增加交通疏导。", text(mine.getChildAt(1), R.id.des_tv));
    }

    private File png(String name, int width) throws Exception {
        File file = folder.newFile(name);
        // Each file gets its own width, 10, 20 or 30 px by 20 px, so their bytes differ and the
        // upload order can be checked.
        ImageIO.write(new BufferedImage(width, 20, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Picks the files in the photo selector that the activity starts. */
    private static void pick(ReleasePeopleVoiceActivity release, File... files) {
        release.findViewById(R.id.add_image).performClick();
        // The add_image tap must start the photo selector for a result; the test answers it with a
        // "photos" list of PhotoModel paths.
        Intent picker = shadowOf(release).getNextStartedActivityForResult().intent;
        assertEquals("com.photoselector.ui.PhotoSelectorActivity", picker.getComponent().getClassName());
        ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
        for (File file : files) {
            photos.add(new PhotoModel(file.getAbsolutePath()));
        }
        Bundle extras = new Bundle();
        extras.putSerializable("photos", photos);
        shadowOf(release).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtras(extras));
        // Idling lets the activity add the thumbnails for the returned photos.
        ShadowLooper.idleMainLooper();
    }

    private static byte[] bytes(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void aTipOffIsSentWithItsPhotosAfterOneFromAnEarlierBatchIsRemovedAndShowsInMine() throws Exception {
        File a = png("a.png", 10);
        File b = png("b.png", 20);
        File c = png("c.png", 30);
        PagePeopleVoiceFragment voices = openTipOffs();
        voices.findViewById(R.id.right_image).performClick();
        TestSupport.logInFor(voices);
        // The same request intent builds the release screen and later carries its result back to
        // voices.
        Intent request = shadowOf(voices).getNextStartedActivityForResult().intent;
        final ReleasePeopleVoiceActivity release = Robolectric.buildActivity(ReleasePeopleVoiceActivity.class, request)
                .setup().get();

        release.findViewById(R.id.states_rly).performClick();
        // The category popup is reached through the application's latest popup window, and help_tv
        // sets the category shown in states_tv.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.help_tv).performClick();
        assertEquals("求助", text(release.getWindow().getDecorView(), R.id.states_tv));
        pick(release, a, b);
        pick(release, c);
        LinearLayout thumbnails = release.findViewById(R.id.image_ly);
        // Two batches, a and b then c, give four children: three photos and one other view at
        // index 0, so c, b and a sit at 1, 2 and 3.
        assertEquals(4, thumbnails.getChildCount());
        // Shown newest first: c, then b and a; b goes.
        FrameLayout second = (FrameLayout) thumbnails.getChildAt(2);
        // A long press shows the photo's delete button; tapping it removes the frame, leaving 3
        // children.
        second.getChildAt(0).performLongClick();
        second.findViewById(R.id.del_iamge).performClick();
        assertEquals(3, thumbnails.getChildCount());

        String des = "菜市场门口的路面塌陷了一块，请尽快处理。";
        ((EditText) release.findViewById(R.id.telephon_et)).setText("13800000009");
        ((EditText) release.findViewById(R.id.contact_person_et)).setText("王先生");
        ((EditText) release.findViewById(R.id.content_et)).setText(des);
        release.right.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return release.isFinishing();
            }
        });
        // The send is done once the activity finishes, shows the baoliao_suc toast and sets
        // RESULT_OK.
        assertEquals(release.getString(R.string.baoliao_suc), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(release).getResultCode());

        JSONObject sent = new JSONObject(TestSupport.get(MINE)).getJSONArray("data").getJSONObject(0);
        assertEquals(des, sent.getString("des"));
        assertEquals("求助", sent.getString("cart"));
        // split takes a regular expression, so the pipe is escaped; the two names must be c then
        // a, the surviving photos newest first.
        String[] files = sent.getString("filename").split("\\|");
        assertEquals(2, files.length);
        assertArrayEquals(Files.readAllBytes(c.toPath()), bytes(files[0]));
        assertArrayEquals(Files.readAllBytes(a.toPath()), bytes(files[1]));

        // Delivering the result to voices before switching to mine lets the new tip-off appear
        // there: 3 rows instead of the 2 seen before.
        shadowOf(voices).receiveResult(request, Activity.RESULT_OK, null);
        voices.findViewById(R.id.right_shape_bt).performClick();
        ListView mine = rows(voices, 1, 3);
        assertEquals(des, text(mine.getChildAt(1), R.id.des_tv));
        assertEquals(2, ((LinearLayout) mine.getChildAt(1).findViewById(R.id.atlas_ly)).getChildCount());
    }

    @Test
    public void aTipOffIsNotSentWithoutPhoneContactOrFourteenCharacters() throws Exception {
        ReleasePeopleVoiceActivity release = Robolectric.buildActivity(ReleasePeopleVoiceActivity.class).setup().get();
        int[] alerts = {R.string.contact_phone_null_alert, R.string.contact_null_alert,
                R.string.content_people_voice_null_alert, R.string.content_people_voice_less_alert};
        int[] fields = {R.id.telephon_et, R.id.contact_person_et, R.id.content_et};
        // The content has 13 characters, one fewer than the fourteen the test name requires, so
        // the fourth tap shows the too-short alert.
        String[] values = {"13800000009", "王先生", "路灯坏了好几天，请尽快修复"};
        // Each tap must show the alert for the first unmet rule, after which the test fills that
        // field; the three fields give four taps in all.
        for (int i = 0; i < alerts.length; i++) {
            release.right.performClick();
            assertEquals(release.getString(alerts[i]), ShadowToast.getTextOfLatestToast());
            if (i < fields.length) {
                ((EditText) release.findViewById(fields[i])).setText(values[i]);
            }
        }
        // After 300 ms the activity is still open and the unfiltered list holds 3 entries, so no
        // tap posted a tip-off.
        TestSupport.settle(300);
        assertFalse(release.isFinishing());
        assertEquals(3, new JSONObject(TestSupport.get("http://media.example/api/a/baoliao.ashx?action=list&db=jamus"))
                .getJSONArray("data").length());
    }
}
