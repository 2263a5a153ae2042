/*
 * Drives the login screen end to end against a test server: a phone is typed, an SMS code
 * requested and read back from what the server sent, and then submitted. The tests cover a new
 * phone being registered and a known one logged in, and an empty phone or a wrong code being
 * refused. They also cover a session rebuilt when the application's onCreate runs again with only
 * the preferences left, a logout caused by an expired token, and a logout from the About screen.
 * The helpers start the main tabs, pop the intents that activities start and search the shown view
 * tree for a text; session checks go through the shared application instance.
 */
package com.quavivex.wenote.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavivex.wenote.AppTestCase;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.LoginActivity;
import com.quavivex.wenote.activity.WenoteAboutActivity;
import com.quavivex.wenote.activity.WenoteMainTabActivity;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** J3 log in or register with an SMS code, J4 the session kept across starts, J34 log out. */
public class LoginTest extends AppTestCase {

    /**
     * The application instance the tests read the session from and reset between steps.
     */
    private final WenoteApplication app = WenoteApplication.getInstance();

    @Test
    public void anUnknownPhoneIsRegisteredAndAKnownPhoneLoggedIn() throws Exception {
        WenoteMainTabActivity main = mainTabs().get();
        // While logged out this tab leads to a LoginActivity start, which open asserts.
        main.findViewById(R.id.llBottomTabTab4).performClick();
        logInOn(open(main, LoginActivity.class), "13912000001");
        long newUser = app.getCurrentUserId();
        // The server's record of the new user holds the masked phone as its name, the same as the
        // app profile's nickname.
        JSONObject account = JSON.parseObject(http("GET", "/users/" + newUser, app.getCurrentUserToken(), null));
        assertEquals("用户 139****0001", account.getString("name"));
        assertEquals("用户 139****0001", app.getProfile().getNickname());
        // The gated tab now opens.
        main.findViewById(R.id.llBottomTabTab4).performClick();
        // Idling lets any start posted by the click be recorded before checking that none was.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(findText(main.getWindow().getDecorView(), "用户 139****0001"));

        // A phone registered on another device is logged in as its user.
        long known = signUp("13912000002").getJSONObject("user").getLongValue("id");
        // The known phone is registered through the server and the local session dropped, so the
        // login screen gets a number the server already has.
        app.removeCurrentUser();
        main.findViewById(R.id.llBottomTabTab1).performClick();
        logInOn(open(main, LoginActivity.class), "13912000002");
        // Logging in with a registered phone gives back that user's id instead of creating a new
        // user.
        assertEquals(known, app.getCurrentUserId());
        assertEquals(String.valueOf(known), app.getProfile().getUid());
    }

    @Test
    public void anEmptyPhoneOrAWrongCodeIsRefused() throws Exception {
        WenoteMainTabActivity main = mainTabs().get();
        main.findViewById(R.id.llBottomTabTab3).performClick();
        LoginActivity login = open(main, LoginActivity.class);
        login.findViewById(R.id.tv_get_sms_code).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        // Whatever code the server sent, the typed code is the other one of 1000 and 1001: a real
        // code of 1000 gets 1001 typed, so the two never match.
        String code = requestCode(login, "13912000003");
        ((EditText) login.findViewById(R.id.et_sms_code)).setText(code.equals("1000") ? "1001" : "1000");
        login.findViewById(R.id.btn_login).performClick();
        settle();
        // The server refuses it; the phone is new, so the refusal is that of the registration.
        assertEquals("用户注册失败", ShadowToast.getTextOfLatestToast());
        // Nothing of the session is kept: the app is not logged in, the login screen stays open
        // and no token is stored.
        assertFalse(app.isLoggedIn());
        assertFalse(login.isFinishing());
        assertEquals("", PreferencesUtil.get(login, WenoteApplication.KEY_AUTHENTICATION, ""));
    }

    @Test
    public void aLaterStartRestoresTheSessionFromThePreferences() throws Exception {
        // A session and one follow are created, then memory is cleared and only the preferences
        // are kept.
        String token = logIn("13912000004");
        long uid = app.getCurrentUserId();
        long followee = signUp("13912000005").getJSONObject("user").getLongValue("id");
        http("POST", "/follows", token, "followee=" + followee);
        endProcessKeepingPreferences(token, uid);

        // Calling onCreate again reruns the application's startup, which must rebuild the account,
        // follows, profile and categories from the stored token.
        app.onCreate();
        waitFor(() -> app.getCurrentUserAccount() != null && app.getMyALLFollows().size() == 1
                && app.getProfile().getId() == uid);
        assertEquals("13912000004", app.getCurrentUserAccount().getPhone());
        assertEquals(String.valueOf(followee), app.getMyALLFollows().get(0).getFollowee());
        assertFalse(app.getCategories().isEmpty());
        WenoteMainTabActivity main = mainTabs().get();
        main.findViewById(R.id.llBottomTabTab4).performClick();
        waitFor(() -> findText(main.getWindow().getDecorView(), "用户 139****0004") != null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aStartWithAnExpiredTokenLogsOut() throws Exception {
        logIn("13912000006");
        // A token the server does not accept is stored beside a real user id; startup must log out
        // and leave the stored id at its 0 default.
        endProcessKeepingPreferences("expired-token-0000", app.getCurrentUserId());

        app.onCreate();
        waitFor(() -> !app.isLoggedIn());
        assertEquals(0L, PreferencesUtil.get(app, WenoteApplication.KEY_USER_ID, 0L));
    }

    @Test
    public void logOutFromAboutClearsTheSession() throws Exception {
        logIn("13912000007");
        ActivityController<WenoteMainTabActivity> controller = mainTabs();
        WenoteMainTabActivity main = controller.get();
        main.findViewById(R.id.llBottomTabTab4).performClick();
        waitFor(() -> findText(main.getWindow().getDecorView(), "用户 139****0007") != null);
        android.support.v7.widget.Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The toolbar's settings item starts About.
        toolbar.getMenu().performIdentifierAction(R.id.action_setting, 0);
        Intent toAbout = next(main, WenoteAboutActivity.class);
        // Main is paused and stopped while About is in front, as it would be when an activity
        // opens on top of it.
        controller.pause().stop();

        WenoteAboutActivity about = Robolectric.buildActivity(WenoteAboutActivity.class, toAbout).setup().get();
        about.findViewById(R.id.ll_logout).performClick();
        // Logging out asks for confirmation; the dialog's positive button gives it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAlertDialogPositive).performClick();
        assertEquals("成功退出登录", ShadowToast.getTextOfLatestToast());
        assertTrue(about.isFinishing());
        assertFalse(app.isLoggedIn());
        assertFalse(PreferencesUtil.contains(app, WenoteApplication.KEY_AUTHENTICATION));
        assertFalse(PreferencesUtil.contains(app, WenoteApplication.KEY_USER_ID));

        // About's result is handed to main by hand, and main is then restarted and resumed as it
        // would be when About finishes.
        shadowOf(main).receiveResult(toAbout, shadowOf(about).getResultCode(), shadowOf(about).getResultIntent());
        controller.restart().resume();
        settle();
        // Home shows again; Me shows its logged-out face and its tab asks for a login.
        assertNotNull(findText(main.getWindow().getDecorView(), "推荐"));
        assertEquals("登 录", ((TextView) main.getWindow().getDecorView().findViewById(R.id.nickname)).getText().toString());
        main.findViewById(R.id.llBottomTabTab4).performClick();
        next(main, LoginActivity.class);
    }

    // ---------- helpers ----------

    private ActivityController<WenoteMainTabActivity> mainTabs() {
        // Returns the controller instead of the activity, so a test can pause, stop, restart and
        // resume it.
        return Robolectric.buildActivity(WenoteMainTabActivity.class,
                WenoteMainTabActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
    }

    /** As a new process: nothing of the session in memory, the preferences as the last run left them. */
    private void endProcessKeepingPreferences(String token, long uid) {
        // The preferences are written after the in-memory session is dropped, so they hold the
        // given token and id whatever that removal did to them.
        app.removeCurrentUser();
        app.setMyAllFollows(new ArrayList<>());
        PreferencesUtil.put(app, WenoteApplication.KEY_AUTHENTICATION, token);
        PreferencesUtil.put(app, WenoteApplication.KEY_USER_ID, uid);
    }

    private static Intent next(Activity from, Class<?> expected) {
        // Idling first lets starts posted by a click be recorded; each call takes one intent off
        // the queue, so a second call sees the next start.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T open(Activity from, Class<T> expected) {
        return Robolectric.buildActivity(expected, next(from, expected)).setup().get();
    }

    /** Types the phone, asks for a code and returns the code the server sent to it. */
    private static String requestCode(LoginActivity login, String phone) throws Exception {
        ((EditText) login.findViewById(R.id.et_account_phone)).setText(phone);
        login.findViewById(R.id.tv_get_sms_code).performClick();
        // The toast is expected right after the click, while the code comes later; the test waits
        // until the server has sent it, then lets the app settle.
        assertEquals("请查收短信验证码", ShadowToast.getTextOfLatestToast());
        waitFor(() -> smsSentTo(phone) != null);
        settle();
        return smsSentTo(phone);
    }

    private void logInOn(LoginActivity login, String phone) throws Exception {
        ((EditText) login.findViewById(R.id.et_sms_code)).setText(requestCode(login, phone));
        login.findViewById(R.id.btn_login).performClick();
        // Success means logged in, the success toast shown, the login screen finishing, and the
        // token and id both stored in the preferences.
        waitFor(app::isLoggedIn);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        assertEquals(app.getCurrentUserToken(), PreferencesUtil.get(login, WenoteApplication.KEY_AUTHENTICATION, ""));
        assertEquals(app.getCurrentUserId(), PreferencesUtil.get(login, WenoteApplication.KEY_USER_ID, 0L));
        assertEquals(String.valueOf(app.getCurrentUserId()), app.getProfile().getUid());
    }

    private static View findText(View view, String text) {
        // A match needs the exact text on a shown view, so hidden copies are skipped;
        // contentEquals compares the text whatever CharSequence holds it.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        // Children are searched depth first in child order, so the first shown match wins; null
        // means none.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
