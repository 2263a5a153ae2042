/*
 * Checks the double-back exit of the main tabs. A replacement SecurityManager records the exit
 * status and throws instead of letting System.exit end the test JVM; the previous manager is
 * restored in finally. The first press, and a second press more than two seconds later, only show
 * the hint toast and leave the screen open. A third press right after the second must reach
 * System.exit with status 0.
 */
package com.quavivex.wenote.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.view.KeyEvent;

import com.quavivex.wenote.AppTestCase;
import com.quavivex.wenote.activity.WenoteMainTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** J35: back pressed twice within two seconds on the main tabs leaves the app. */
public class LeaveAppTest extends AppTestCase {

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheApp() throws Exception {
        WenoteMainTabActivity main = Robolectric.buildActivity(WenoteMainTabActivity.class,
                WenoteMainTabActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // A one-element array lets the anonymous manager write the status; -1 means System.exit
        // was never called.
        int[] exit = {-1};
        SecurityManager old = System.getSecurityManager();
        // The app ends its process with System.exit; the test JVM must survive it.
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so the manager blocks nothing but exit.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                // Throwing aborts System.exit. The exception propagates out of back, where the try
                // below catches it.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            back(main);
            assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
            // A second press more than two seconds later only shows the hint again.
            Thread.sleep(2100);
            // The reset ties the next toast to the second press.
            ShadowToast.reset();
            back(main);
            assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
            assertEquals(-1, exit[0]);
            assertFalse(main.isFinishing());
            try {
                back(main);
                fail("the app did not leave");
            } catch (SecurityException expected) {
                assertEquals(0, exit[0]);
            }
        } finally {
            System.setSecurityManager(old);
        }
    }

    /**
     * A down event and then an up event are sent, as a real key press delivers them.
     */
    private static void back(WenoteMainTabActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
