/*
 * Drives the about screen through Robolectric. The first test checks the version text and that the
 * privacy and terms rows start WebViewActivity with their page URLs. It checks that the last row
 * opens a screen showing the same version, and that confirming the logout dialog ends the session
 * and closes the screen. The second test checks the upgrade check: with no offer, the check run at
 * start and the about-screen row both show the same toast. With Beta.offeredUpgrade set, the row
 * starts UpgradeActivity, whose fields are then read.
 */
package com.quavivex.wenote.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.elranex.library.ui.WebViewActivity;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.UpgradeActivity;
import com.quavivex.wenote.activity.WenoteAboutActivity;
import com.quavivex.wenote.application.WenoteApplication;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class AboutTest extends ScreenTestCase {

    /** J31: the version; the privacy and terms pages in WebViewActivity; the last row opens v1.AboutActivity; log out. */
    @Test
    public void aboutShowsVersionPagesAndAbout() throws Exception {
        logIn("13919000021");
        WenoteAboutActivity about = open(WenoteAboutActivity.createIntent(RuntimeEnvironment.getApplication()));
        assertEquals("版本号 1.0.1", text(about, R.id.tv_app_info));

        // click returns the intent the tap started, and open builds that activity, so the WebView
        // shadow can report the URL the page was asked to load.
        WebViewActivity page = open(click(about, R.id.ll_privacy_policy));
        WebView web = page.findViewById(R.id.wvWebView);
        assertEquals("http://notes-app.example/private.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(" ", text(page, R.id.tvBaseTitle));

        // The terms page is checked only through its intent and URL extra; it is never started.
        Intent terms = click(about, R.id.ll_user_agreement);
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("http://notes-app.example/services.html", terms.getStringExtra(WebViewActivity.INTENT_URL));

        assertEquals("版本号 1.0.1", text(open(click(about, R.id.ll_test)), R.id.tv_app_version));

        click(about, R.id.ll_logout);
        // Logout asks for confirmation first, so the latest dialog's positive button is pressed.
        // settle then lets the logout finish before the toast and the login state are read.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAlertDialogPositive).performClick();
        settle();
        assertEquals("成功退出登录", ShadowToast.getTextOfLatestToast());
        assertFalse(WenoteApplication.getInstance().isLoggedIn());
        assertTrue(about.isFinishing());
    }

    /** J33: the check at start and from the about screen finds no new version; an offered one opens UpgradeActivity. */
    @Test
    public void upgradeCheck() throws Exception {
        // Two seconds of main-looper time let the check made at application start run, before any
        // screen is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("已是最新版", ShadowToast.getTextOfLatestToast());

        WenoteAboutActivity about = open(WenoteAboutActivity.createIntent(RuntimeEnvironment.getApplication()));
        // The reset makes sure the toast read next comes from this tap and not from the start-up
        // check.
        ShadowToast.reset();
        click(about, R.id.ll_check_upgrade);
        assertEquals("已是最新版", ShadowToast.getTextOfLatestToast());

        UpgradeInfo info = new UpgradeInfo();
        info.title = "新版本";
        info.versionName = "1.1";
        info.versionCode = 2;
        info.newFeature = "更快";
        info.publishTime = 1556957350000L;
        // Beta.offeredUpgrade is static and outlives this test, so the finally block clears it for
        // the tests that follow.
        Beta.offeredUpgrade = info;
        try {
            Intent upgrade = click(about, R.id.ll_check_upgrade); // started by the application's listener
            assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
            UpgradeActivity screen = open(upgrade);
            assertEquals("新版本", text(screen, R.id.title));
            // The version line joins versionName and versionCode: "1.1" and 2 give "1.1.2".
            assertEquals("版本号  1.1.2", text(screen, R.id.version));
            // publishTime is in milliseconds and is shown as a formatted date and time.
            assertEquals("更新时间  2019-05-04 08:09:10", text(screen, R.id.time));
            assertTrue(text(screen, R.id.content).endsWith("更快"));
            assertEquals("开始下载", text(screen, R.id.start));
        } finally {
            Beta.offeredUpgrade = null;
        }
    }
}
