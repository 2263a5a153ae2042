/*
 * Stand-in for the Bugly crash and upgrade SDK (com.tencent.bugly), written from its callers in this
 * app. The served crashreport_upgrade 1.4.5 fails Java 17's verifier and calls Tencent's servers,
 * which no run here may reach; without them there is never a new version to offer.
 */
package com.tencent.bugly;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.bugly.beta.Beta;

public class Bugly {

    /**
     * Starts the upgrade service as the {@link Beta} settings say: with auto-init and auto-check,
     * it checks for a new version once the init delay has passed. Crashes are not reported: there
     * is no server to report them to.
     */
    public static void init(Context context, String appId, boolean isDebug, BuglyStrategy strategy) {
        if (Beta.autoInit && Beta.autoCheckUpgrade) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Beta.checkUpgrade(false, false);
                }
            }, Beta.initDelay);
        }
    }
}
