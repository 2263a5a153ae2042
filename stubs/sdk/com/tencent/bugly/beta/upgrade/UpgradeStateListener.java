/*
 * Stand-in for the Bugly crash and upgrade SDK (com.tencent.bugly), written from its callers in this
 * app. The served crashreport_upgrade 1.4.5 fails Java 17's verifier and calls Tencent's servers,
 * which no run here may reach; without them there is never a new version to offer.
 */
package com.tencent.bugly.beta.upgrade;

/**
 * The states of a check for a new version; each gets whether the user asked for the check.
 */
public interface UpgradeStateListener {
    void onUpgradeFailed(boolean isManual);

    void onUpgradeSuccess(boolean isManual);

    void onUpgradeNoVersion(boolean isManual);

    void onUpgrading(boolean isManual);

    void onDownloadCompleted(boolean isManual);
}
