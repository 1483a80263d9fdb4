/*
 * Robolectric tests for the splash screen and FragmentTabs. The splash must show a bitmap, store a
 * welcome_url equal to the data field of the appstart response, and after 2000 ms on the main
 * looper start FragmentTabs and finish. Each tab of MyFragmentTabHost is clicked in order and must
 * show the fragment class at the same index in pages. Other tests check the splash after
 * TestSupport.stopBackend and the double back press on FragmentTabs.
 */
package com.ralnoro.bluevideo.activity;

import static com.ralnoro.bluevideo.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.TestSupport;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.fragment.HotSpotFragment;
import com.ralnoro.bluevideo.fragment.HuodongFragment;
import com.ralnoro.bluevideo.fragment.LiveFragment;
import com.ralnoro.bluevideo.fragment.MallFragment;
import com.ralnoro.bluevideo.fragment.MinshengFragment;
import com.ralnoro.bluevideo.fragment.PageNewsFragment;
import com.ralnoro.bluevideo.fragment.PersionNewFragment;
import com.ralnoro.bluevideo.fragment.ReadFragment;
import com.ralnoro.bluevideo.fragment.ZhongChouFragment;
import com.ralnoro.bluevideo.view.MyFragmentTabHost;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The start: the splash with the backend's image, then FragmentTabs with all its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private static boolean showsImage(final ImageView view) {
        // Any BitmapDrawable counts as shown; the pixel size is not checked.
        return view.getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void splashShowsTheBackendsImageThenOpensEveryTab() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        final ImageView image = welcome.findViewById(R.id.activity_welcome_layout_welcome_ImageView);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return showsImage(image);
            }
        });
        // The appstart response is fetched again and its data string compared with the welcome_url
        // the app stored.
        String named = new org.json.JSONObject(TestSupport.get("http://api.example/index.php?c=api&m=appstart")).getString("data");
        assertEquals(named, Womedia.getInstance(welcome).getApp().getObject("welcome_url", String.class));

        // The main looper clock advances 2000 ms so the splash's delayed start of FragmentTabs
        // runs.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(FragmentTabs.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // FragmentTabs is built from the splash's own intent.
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class, next).setup().get();
        MyFragmentTabHost host = tabs.findViewById(R.id.mytabhost);
        // The array order must match the tab order: index i in pages is the fragment expected for
        // tab i.
        Class<?>[] pages = {PageNewsFragment.class, HotSpotFragment.class, PersionNewFragment.class, ReadFragment.class,
                ZhongChouFragment.class, HuodongFragment.class, MinshengFragment.class, MallFragment.class, LiveFragment.class};
        for (int i = 0; i < pages.length; i++) {
            host.getTabWidget().getChildTabViewAt(i).performClick();
            // Idling runs the fragment transaction the click queued, so findFragmentByTag sees the
            // new tab's fragment.
            ShadowLooper.idleMainLooper();
            assertTrue(host.getTabWidget().getChildTabViewAt(i).isSelected());
            Fragment shown = tabs.getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag());
            assertEquals(pages[i], shown.getClass());
        }
        // Index 3 is the ReadFragment tab, so its tag must equal the tab_read string.
        host.setCurrentTab(3);
        assertEquals(tabs.getString(R.string.tab_read), host.getCurrentTabTag());
    }

    @Test
    public void splashFallsBackToTheCachedImageWhenTheBackendIsDown() throws Exception {
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        final ImageView firstImage = first.findViewById(R.id.activity_welcome_layout_welcome_ImageView);
        // The first splash is awaited until its image shows before stopBackend, so the second
        // splash starts after a full first run.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return showsImage(firstImage);
            }
        });
        TestSupport.stopBackend();
        WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        final ImageView image = second.findViewById(R.id.activity_welcome_layout_welcome_ImageView);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return showsImage(image);
            }
        });
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() throws Exception {
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(tabs.isFinishing());
        // No looper time passes between the two presses, so the second falls inside the two-second
        // window and finishes the activity.
        tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(tabs.isFinishing());
    }
}
