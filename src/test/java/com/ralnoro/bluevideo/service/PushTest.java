/*
 * Tests device registration from FragmentTabs and OnlineService's push client against a push
 * backend that TestSupport.get reaches over HTTP, where one path lists connected clients and
 * another pushes a cmd and content to a uuid. Most tests start the service with a RESET command,
 * wait until the backend lists the client's id (the hex MD5 of the app uuid), ask for a push, then
 * wait for the notification whose id equals the cmd and inspect its title and the intents of its
 * PendingIntent. appRunning sets the running-task list, on which the service's choice of screens
 * for a cmd-32 push depends. The service controller is kept in a field so tearDown can stop the
 * client's UDP loop after each test.
 */
package com.ralnoro.bluevideo.service;

import static com.ralnoro.bluevideo.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.TestSupport;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.activity.AtlasActivity;
import com.ralnoro.bluevideo.activity.FragmentTabs;
import com.ralnoro.bluevideo.activity.LiveActivity;
import com.ralnoro.bluevideo.activity.NewsWebviewActivity;
import com.ralnoro.bluevideo.activity.SpecialActivity;
import com.ralnoro.bluevideo.activity.WelcomeActivity;
import com.ralnoro.bluevideo.receiver.TickAlarmReceiver;
import com.ralnoro.bluevideo.utils.Util;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Device registration from FragmentTabs, and OnlineService's push client against the backend's UDP
 * push: the notifications of cmd 16, 17 and 32, the screen each cmd-32 tag opens (app running or
 * not) and the tick alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    /**
     * Holds the last service started by startService; it stays null when a test starts none, which
     * tearDown checks.
     */
    private ServiceController<OnlineService> service;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            // Stops the client so it does not keep talking to the backend after the test.
            service.get().myUdpClient.stop();
        }
    }

    @Test
    public void registrationStartsThePushServiceWhoseClientTheBackendKeeps() throws Exception {
        // Building the tabs sends the registration. Once the backend accepts it the push service
        // start appears, asynchronously, hence the wait.
        Robolectric.buildActivity(FragmentTabs.class).setup();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedService() != null;
            }
        });
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OnlineService.class.getName(), started.getComponent().getClassName());
        assertEquals("RESET", started.getStringExtra("CMD"));
        // The captured start intent is run for real, and the backend must then list the client.
        startService(started);
    }

    @Test
    public void registrationRefusedShowsTheBackendsMessage() throws Exception {
        // A device without a uuid sends an empty token.
        app.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putString("uuid", "").commit();
        // With an empty uuid the backend refuses. The refusal's message is toasted, so the wait is
        // for any toast.
        Robolectric.buildActivity(FragmentTabs.class).setup();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("缺少appid或token", ShadowToast.getTextOfLatestToast());
        // A refused registration starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void pushedArticleNotifiesAndOpensOverTheTabs() throws Exception {
        appRunning(true);
        startService(new Intent(app, OnlineService.class).putExtra("CMD", "RESET"));
        // The content JSON carries url as id|tag: here id 3001 and tag 0, an article. The
        // notification id is the cmd, 32.
        Notification n = push(32, "{\"title\":\"市政府发布2024年十件民生实事\",\"url\":\"3001|0\"}", "市政府发布2024年十件民生实事");
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        // With the app running the notification opens two screens: the tabs below and the article
        // above.
        assertEquals(2, intents.length);
        assertEquals(FragmentTabs.class.getName(), intents[0].getComponent().getClassName());
        NewsWebviewActivity article = Robolectric.buildActivity(NewsWebviewActivity.class, intents[1]).setup().get();
        WebView web = (WebView) article.findViewById(R.id.activity_news_webview_layout_WebView);
        assertEquals("http://media.example/api/detail.aspx?id=3001&db=demo", shadowOf(web).getLastLoadedUrl());
        // The loaded detail page must really contain the pushed title.
        assertTrue(TestSupport.get(shadowOf(web).getLastLoadedUrl()).contains("市政府发布2024年十件民生实事"));
    }

    @Test
    public void eachTagOpensItsScreen() throws Exception {
        appRunning(true);
        startService(new Intent(app, OnlineService.class).putExtra("CMD", "RESET"));

        // "1|3" is id 1 and tag 3: a live screen whose category extra is the id.
        Intent live = screenOf(push(32, "{\"title\":\"防汛应急演练\",\"url\":\"1|3\"}", "防汛应急演练"));
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("1", live.getStringExtra("category"));
        LiveActivity liveScreen = Robolectric.buildActivity(LiveActivity.class, live).setup().get();
        assertEquals("防汛应急演练", ((TextView) liveScreen.findViewById(R.id.actionbar_title)).getText().toString());

        // Tag 2 opens a topic, with the id 2140 passed as topicid.
        Intent topic = screenOf(push(32, "{\"title\":\"聚焦两会\",\"url\":\"2140|2\"}", "聚焦两会"));
        assertEquals(SpecialActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("2140", topic.getStringExtra("topicid"));
        Robolectric.buildActivity(SpecialActivity.class, topic).setup();

        // Tag 1 opens an atlas, with the id as its id extra.
        Intent atlas = screenOf(push(32, "{\"title\":\"图集：新城区夜景\",\"url\":\"3002|1\"}", "图集：新城区夜景"));
        assertEquals(AtlasActivity.class.getName(), atlas.getComponent().getClassName());
        assertEquals("3002", atlas.getStringExtra("id"));
        Robolectric.buildActivity(AtlasActivity.class, atlas).setup();

        // Vote page and then an article of tag 4, both NewsWebviewActivity: the second notification
        // carries its own link, not the first one's.
        Intent vote = screenOf(push(32, "{\"title\":\"民生实事投票\",\"url\":\"1|7\"}", "民生实事投票"));
        // Tag 7 is a vote page whose link puts the id in the i parameter.
        assertEquals("http://media.example/cms/news/vote/v.aspx?i=1&db=demo", vote.getStringExtra("link"));
        NewsWebviewActivity page = Robolectric.buildActivity(NewsWebviewActivity.class, vote).setup().get();
        String voteUrl = shadowOf((WebView) page.findViewById(R.id.activity_news_webview_layout_WebView)).getLastLoadedUrl();
        assertTrue(TestSupport.get(voteUrl).contains("您最期待的民生实事是哪一件？"));
        // Both pushes use notification id 32 and the same activity, so this checks that the second
        // PendingIntent carries the new link and not the vote link.
        Intent video = screenOf(push(32, "{\"title\":\"视频：一分钟看懂新政\",\"url\":\"3005|4\"}", "视频：一分钟看懂新政"));
        assertEquals(NewsWebviewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://media.example/api/detail.aspx?id=3005&db=demo", video.getStringExtra("link"));
    }

    @Test
    public void whenTheAppIsNotRunningTheLauncherPassesThePushToTheTabs() throws Exception {
        // An empty task list makes the service treat the app as not running.
        appRunning(false);
        startService(new Intent(app, OnlineService.class).putExtra("CMD", "RESET"));
        Intent[] intents = shadowOf(push(32, "{\"title\":\"防汛应急演练\",\"url\":\"1|3\"}", "防汛应急演练").contentIntent).getSavedIntents();
        // With no tabs screen to return to, the notification opens only the launcher, with id and
        // tag packed in extra_bundle.
        assertEquals(1, intents.length);
        assertEquals(WelcomeActivity.class.getName(), intents[0].getComponent().getClassName());
        Bundle extra = intents[0].getBundleExtra("extra_bundle");
        assertEquals("1", extra.getString("id"));
        assertEquals("3", extra.getString("tag"));

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intents[0]).setup().get();
        // Advances the main looper by 2 seconds so the welcome screen's delayed start of the tabs
        // runs.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        Intent tabsIntent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(FragmentTabs.class.getName(), tabsIntent.getComponent().getClassName());
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class, tabsIntent).setup().get();
        // The tabs read extra_bundle on creation and open the tagged screen, here the live screen
        // with title and category.
        Intent live = shadowOf(tabs).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("1", live.getStringExtra("category"));
        assertEquals("防汛应急演练", live.getStringExtra("title"));

        // Tag 4 from the tabs: the article link without a leading space.
        Bundle article = new Bundle();
        // A hand-built bundle reaches the tab-4 path straight from the tabs, without the welcome
        // screen.
        article.putString("id", "3005");
        article.putString("tag", "4");
        FragmentTabs tabs4 = Robolectric.buildActivity(FragmentTabs.class, new Intent(app, FragmentTabs.class).putExtra("extra_bundle", article)).setup().get();
        assertEquals("http://media.example/api/detail.aspx?id=3005&db=jamus", shadowOf(tabs4).getNextStartedActivity().getStringExtra("link"));
    }

    @Test
    public void generalAndNumberMessagesNotify() throws Exception {
        startService(new Intent(app, OnlineService.class).putExtra("CMD", "RESET"));
        // cmd 16 is a general message: its title is the app name and its text starts with the time
        // label.
        Notification general = push(16, "hello", app.getString(R.string.app_name));
        assertTrue(general.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("时间："));
        assertEquals(FragmentTabs.class.getName(), shadowOf(general.contentIntent).getSavedIntent().getComponent().getClassName());
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // cmd 17 is pushed directly instead of through push(), because push() waits on the title
        // and this test checks the notification's text instead.
        TestSupport.get("http://push.bz/_push?uuid=" + uuidHex() + "&cmd=17&content=20240520");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(nm).getNotification(17) != null;
            }
        });
        assertEquals("20240520", shadowOf(nm).getNotification(17).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((shadowOf(nm).getNotification(17).flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void theAlarmTicksTheServiceEveryFiveMinutes() throws Exception {
        startService(new Intent(app, OnlineService.class).putExtra("CMD", "RESET"));
        // The latest wake lock is the one RESET took.
        final PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // RESET holds the CPU until the client's first heartbeat round is done.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !lock.isHeld();
            }
        });
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 5 * 60 * 1000 is 300000 ms, the repeat interval of the RTC_WAKEUP alarm.
        assertEquals(5 * 60 * 1000, alarm.getIntervalMs());
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(TickAlarmReceiver.class.getName(), broadcast.getComponent().getClassName());
        // Robolectric delivers no broadcast to a receiver that has no intent filter: hand it over.
        new TickAlarmReceiver().onReceive(app, broadcast);
        // The receiver turns the alarm into a service start with CMD TICK.
        Intent tick = shadowOf(app).getNextStartedService();
        assertEquals("TICK", tick.getStringExtra("CMD"));
        // startId 2 follows the first start's 1 on the same service instance.
        service.withIntent(tick).startCommand(0, 2);
        // TICK takes the wake lock again until the client has handled the next message.
        assertTrue(lock.isHeld());
        // The client lets the device sleep again once it has dealt with what came in.
        push(16, "tick", app.getString(R.string.app_name));
        // Pushing a message is what lets the client release the lock, so the wait ends only after
        // it was handled.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !lock.isHeld();
            }
        });
    }

    /** Runs OnlineService with the intent and waits until the backend has heard its client. */
    private void startService(Intent intent) throws Exception {
        // The controller is stored in the field before the wait, so tearDown can stop the client
        // even if the backend never lists it.
        service = Robolectric.buildService(OnlineService.class, intent).create().startCommand(0, 1);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The backend's client list is read as text and must contain this device's hex id.
                return TestSupport.get("http://push.bz/_clients").contains(uuidHex());
            }
        });
    }

    /** Asks the backend to push the message and waits for the notification of that cmd to show the title. */
    private Notification push(final int cmd, String content, final String title) throws Exception {
        // The content is URL-encoded because it holds JSON and non-ASCII titles.
        TestSupport.get("http://push.bz/_push?uuid=" + uuidHex() + "&cmd=" + cmd + "&content=" + URLEncoder.encode(content, "UTF-8"));
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Matching the title, not only the id, tells a fresh notification from an earlier
                // one of the same cmd.
                Notification n = shadowOf(nm).getNotification(cmd);
                return n != null && title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
            }
        });
        Notification n = shadowOf(nm).getNotification(cmd);
        // Each push notification must carry an intent to open, which the callers inspect.
        assertNotNull(n.contentIntent);
        return n;
    }

    /** The screen a cmd-32 notification opens over FragmentTabs. */
    private static Intent screenOf(Notification n) {
        // The app counts as running here, so the first intent is the tabs and the second is the
        // target screen with iscomment set to "false".
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(FragmentTabs.class.getName(), intents[0].getComponent().getClassName());
        assertEquals("false", intents[1].getStringExtra("iscomment"));
        return intents[1];
    }

    private String uuidHex() {
        StringBuilder hex = new StringBuilder();
        // Hashes the app's uuid with MD5 and writes each byte as two lowercase hex digits; masking
        // with 0xff turns byte -1 into 255, giving "ff", and 16 bytes give 32 characters.
        for (byte b : Util.md5Byte(Womedia.getInstance(app).getApp().getUuid())) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private void appRunning(boolean running) {
        // One task whose base activity is FragmentTabs counts as running; an empty list counts as
        // not running.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, FragmentTabs.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(running ? Collections.singletonList(task) : Collections.<ActivityManager.RunningTaskInfo>emptyList());
    }
}
