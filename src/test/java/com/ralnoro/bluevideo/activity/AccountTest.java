/*
 * Robolectric tests that drive the account flows through real screens: FragmentTabs opens on its
 * me tab, the login row starts LoginActivity for a result, and each result is handed back through
 * the shadow so the me page refreshes. The logged-in user is read from the Womedia singleton's
 * app. restart clears both the process-wide state and the app's in-memory user, so later opens
 * must load the user again. Tests wait with waitUntil wherever a toast or a finish arrives
 * asynchronously.
 */
package com.ralnoro.bluevideo.activity;

import static com.ralnoro.bluevideo.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.TestSupport;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.WomediaApplication;
import com.ralnoro.bluevideo.fragment.PersionNewFragment;
import com.ralnoro.bluevideo.model.User;
import com.ralnoro.bluevideo.view.MyFragmentTabHost;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Login, third-party login, registration and logout, from the me tab of FragmentTabs. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Set by openMeTab and read by tapLogin and logIn, so openMeTab must run first in any test
     * that uses them.
     */
    private FragmentTabs tabs;

    @Before
    public void setUp() throws Exception {
        // Clears the process-wide state before each test, the same step restart uses, so one
        // test's login cannot leak into the next.
        TestSupport.reset();
    }

    /** FragmentTabs on its me tab. */
    private PersionNewFragment openMeTab() {
        tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        ((MyFragmentTabHost) tabs.findViewById(R.id.mytabhost)).setCurrentTab(2);
        // Runs the posted tab-switch work so the me fragment exists before it is looked up by tag.
        ShadowLooper.idleMainLooper();
        // The me fragment at tab index 2 is registered under the tab_huodong string, so that is
        // the tag to look up.
        return (PersionNewFragment) tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.tab_huodong));
    }

    /** Taps the me page's login row and opens the login screen it asks for. */
    private LoginActivity tapLogin(PersionNewFragment me) {
        me.getView().findViewById(R.id.login_tv).performClick();
        // The login row starts its screen for a result, and the next started-for-result record
        // carries both the request code and the intent.
        IntentForResult started = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(1010, started.requestCode);
        // Building from the started intent keeps the same Intent object that logIn later hands to
        // receiveResult.
        return Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
    }

    /** Types the account and taps login: the screen either finishes or toasts. */
    private static void typeAndLogin(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.user_email_et)).setText(name);
        ((EditText) login.findViewById(R.id.user_pass_et)).setText(password);
        // Nothing here waits: the empty-field checks toast at once, while a password check toasts
        // or finishes later, and callers wait for that.
        login.findViewById(R.id.login_tv).performClick();
    }

    /** Logs in on the login screen and hands its result back to FragmentTabs. */
    private void logIn(LoginActivity login, String name, String password) throws Exception {
        typeAndLogin(login, name, password);
        // Login finishes asynchronously after the password check, so the result code is read only
        // once the screen is finishing.
        waitFinished(login);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Passes login.getIntent(), the intent tapLogin built the screen from, so the shadow can
        // match it to the 1010 request and deliver RESULT_OK to FragmentTabs.
        shadowOf(tabs).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
    }

    private static void waitFinished(final Activity activity) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // isFinishing turns true once the screen has called finish, which is how a
                // successful login is observed.
                return activity.isFinishing();
            }
        });
    }

    private static void waitToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Compares against the latest toast only, so an earlier matching toast is missed
                // if another follows it; a null latest toast just reads as not yet.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static User user() {
        // Null while nobody is logged in, which the wrong-password and logout checks rely on.
        return Womedia.getInstance(RuntimeEnvironment.getApplication()).getApp().getLoginUser();
    }

    private static String text(PersionNewFragment me, int id) {
        return ((TextView) me.getView().findViewById(id)).getText().toString();
    }

    private static boolean shown(PersionNewFragment me, int id) {
        // INVISIBLE and GONE both count as not shown.
        return me.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A restart: the process-wide state goes (the app's user in memory too), SharedPreferences stay. */
    private static void restart() throws Exception {
        TestSupport.reset();
        // Clearing the private user field forces the next read of the login user to come from
        // storage; without it, a restart test could pass on memory alone.
        Field user = WomediaApplication.class.getDeclaredField("user");
        user.setAccessible(true);
        user.set(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void loginChecksItsFieldsAndThePasswordThenTheMePageShowsTheUser() throws Exception {
        PersionNewFragment me = openMeTab();
        assertTrue(shown(me, R.id.login_tv));
        assertFalse(shown(me, R.id.logout_ry));
        LoginActivity login = tapLogin(me);

        // With both fields empty the account check comes first, so the username alert is the one
        // shown.
        typeAndLogin(login, "", "");
        assertEquals(login.getString(R.string.username_null_alert), ShadowToast.getTextOfLatestToast());
        // A single space counts as an empty password, so the check trims before testing.
        typeAndLogin(login, "test", " ");
        assertEquals(login.getString(R.string.password_null_alert), ShadowToast.getTextOfLatestToast());
        // A wrong password is refused asynchronously: the toast is awaited, the screen stays open
        // and no user is stored.
        typeAndLogin(login, "test", "654321");
        waitToast("密码错误");
        assertFalse(login.isFinishing());
        assertNull(user());

        logIn(login, "test", "123456");
        // For the test account both user_id and id carry 1001.
        assertEquals("1001", user().getUser_id());
        assertEquals("1001", user().getId());
        assertEquals("测试用户", text(me, R.id.user_name));
        assertEquals("账号：test", text(me, R.id.account_name));
        // The login row and the logout row swap visibility once a user is present.
        assertFalse(shown(me, R.id.login_tv));
        assertTrue(shown(me, R.id.logout_ry));
        final ImageView head = me.getView().findViewById(R.id.persion_head_iv);
        // The avatar loads asynchronously, and Robolectric reports -1 from getCreatedFromResId for
        // a drawable not built from a resource, so the wait ends only after a loaded image
        // replaces the resource picture.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() { // the avatar, not the default picture
                return head.getDrawable() != null && shadowOf(head.getDrawable()).getCreatedFromResId() == -1;
            }
        });
    }

    @Test
    public void qqWeChatAndWeiboLoginMakeTheirUserThenFindIt() throws Exception {
        // The three arrays line up by index: button i must produce a user whose name starts with
        // prefixes[i] and whose nickname starts with nicknames[i].
        int[] buttons = {R.id.login_qq, R.id.login_weixin, R.id.login_sinlang};
        String[] prefixes = {"qq_", "weixin_", "weibo_"};
        String[] nicknames = {"QQ用户", "微信用户", "微博用户"};
        String[] ids = new String[3];
        for (int i = 0; i < buttons.length; i++) {
            // Each login screen is built without an intent, since no caller waits for its result
            // here.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(buttons[i]).performClick();
            waitFinished(login);
            assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
            // The name doubles as the failure message, so a wrong prefix shows the actual value.
            assertTrue(user().getName(), user().getName().startsWith(prefixes[i]));
            assertTrue(user().getNickname(), user().getNickname().startsWith(nicknames[i]));
            ids[i] = user().getUser_id();
        }
        // Only neighbouring pairs are compared: QQ against WeChat, and WeChat against Weibo.
        assertNotEquals(ids[0], ids[1]);
        assertNotEquals(ids[1], ids[2]);

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A second QQ login must find the first QQ user rather than create another, so its id
        // matches ids[0].
        again.findViewById(R.id.login_qq).performClick();
        waitFinished(again);
        assertEquals(ids[0], user().getUser_id());
    }

    @Test
    public void registrationChecksItsFieldsRefusesATakenNameAndFillsTheLoginScreen() throws Exception {
        LoginActivity login = tapLogin(openMeTab());
        // The register row starts RegisteredActivity for a result from the login screen, not from
        // FragmentTabs.
        login.findViewById(R.id.register_tv).performClick();
        IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisteredActivity.class.getName(), started.intent.getComponent().getClassName());
        RegisteredActivity register = Robolectric.buildActivity(RegisteredActivity.class, started.intent).setup().get();

        // The first four columns of each case go, in order, into nickname_et, emaill_et, name_et
        // and password_et, with the expected toast last. Fields are checked in that order, so each
        // row fills one more. In the last row, abc123 and abc124 differ and give
        // password_error_alert.
        String[][] cases = {
                {"", "", "", "", register.getString(R.string.nickname_null_alert)},
                {"lisi", "", "", "", register.getString(R.string.email_null_alert)},
                {"lisi", "abc123", "", "", register.getString(R.string.name_null_alert)},
                {"lisi", "abc123", "李四", "", register.getString(R.string.password_null_alert)},
                {"lisi", "abc123", "李四", "abc124", register.getString(R.string.password_error_alert)},
        };
        for (String[] c : cases) {
            fillAndSubmit(register, c[0], c[1], c[2], c[3]);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // "test" is already an account, as the login test shows, so registration refuses it
        // asynchronously and the screen stays open.
        fillAndSubmit(register, "test", "abc123", "李四", "abc123");
        waitToast("用户名已存在");
        assertFalse(register.isFinishing());

        fillAndSubmit(register, "lisi", "abc123", "李四", "abc123");
        waitFinished(register);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Delivers the register screen's result intent to the login screen, which copies the new
        // account into its fields.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        // The first and second columns end up as the login screen's account and password.
        assertEquals("lisi", ((EditText) login.findViewById(R.id.user_email_et)).getText().toString());
        assertEquals("abc123", ((EditText) login.findViewById(R.id.user_pass_et)).getText().toString());

        // Taps login with the filled fields, and the nickname 李四 confirms that the new account is
        // the one logged in.
        login.findViewById(R.id.login_tv).performClick();
        waitFinished(login);
        assertEquals("李四", user().getNickname());
    }

    private static void fillAndSubmit(RegisteredActivity register, String username, String password, String nickname,
                                      String again) {
        ((EditText) register.findViewById(R.id.nickname_et)).setText(username);
        ((EditText) register.findViewById(R.id.emaill_et)).setText(password);
        ((EditText) register.findViewById(R.id.name_et)).setText(nickname);
        ((EditText) register.findViewById(R.id.password_et)).setText(again);
        register.findViewById(R.id.complete_tv).performClick();
    }

    @Test
    public void theUserStaysAcrossARestartUntilLogoutAndIsGoneAfterIt() throws Exception {
        // zhangsan logs in with 654321, the password refused for test above, so each account keeps
        // its own password.
        logIn(tapLogin(openMeTab()), "zhangsan", "654321");

        // Only the stored login survives this step, so the name shown next must come from it.
        restart();
        PersionNewFragment me = openMeTab();
        assertEquals("张三", text(me, R.id.user_name));
        // Logout takes effect at once: the user is gone and the page switches back without any
        // wait.
        me.getView().findViewById(R.id.logout_ry).performClick();
        assertNull(user());
        assertTrue(shown(me, R.id.login_tv));
        assertFalse(shown(me, R.id.user_name));

        // A second restart shows that the logout was stored too, not only cleared in memory.
        restart();
        me = openMeTab();
        assertNull(user());
        assertTrue(shown(me, R.id.login_tv));
        assertFalse(shown(me, R.id.logout_ry));
    }
}
