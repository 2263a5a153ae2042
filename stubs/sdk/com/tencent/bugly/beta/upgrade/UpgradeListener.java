/*
 * Stand-in for the Bugly crash and upgrade SDK (com.tencent.bugly), written from its callers in this
 * app. The served crashreport_upgrade 1.4.5 fails Java 17's verifier and calls Tencent's servers,
 * which no run here may reach; without them there is never a new version to offer.
 */
package com.tencent.bugly.beta.upgrade;

import com.tencent.bugly.beta.UpgradeInfo;

public interface UpgradeListener {
    void onUpgrade(int ret, UpgradeInfo strategy, boolean isManual, boolean isSilence);
}
