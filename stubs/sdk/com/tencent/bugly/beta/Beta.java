/*
 * Stand-in for the Bugly crash and upgrade SDK (com.tencent.bugly), written from its callers in this
 * app. The served crashreport_upgrade 1.4.5 fails Java 17's verifier and calls Tencent's servers,
 * which no run here may reach; without them there is never a new version to offer.
 */
package com.tencent.bugly.beta;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;
import com.tencent.bugly.beta.upgrade.UpgradeListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The upgrade service. A check finds no new version and says so through
 * {@link #upgradeStateListener}, on the main thread after the call has returned; so there is no
 * upgrade info, no download task and no upgrade dialog (the dialog settings are kept as given).
 * Only when {@link #offeredUpgrade} is set (as a test may, standing for Tencent's server) does a
 * check hand it to {@link #upgradeListener}, and it becomes the upgrade info with its task.
 */
public class Beta {
    public static boolean autoInit = true;
    public static boolean autoCheckUpgrade = true;
    /** Milliseconds from init to the automatic check. */
    public static long initDelay = 3000;
    public static boolean showInterruptedStrategy = true;
    public static List<Class<? extends Activity>> canShowUpgradeActs = new ArrayList<>();
    public static boolean canShowApkInfo = true;
    public static UpgradeListener upgradeListener;
    public static UpgradeStateListener upgradeStateListener;

    /** The version Tencent's server would offer: none, unless a test sets one. */
    public static UpgradeInfo offeredUpgrade;

    private static DownloadListener sDownloadListener;
    private static DownloadTask sStrategyTask;

    /**
     * Checks for a new version at the user's request.
     */
    public static void checkUpgrade() {
        checkUpgrade(true, false);
    }

    /**
     * @param isManual whether the user asked for the check
     * @param isSilence whether an upgrade found would be offered without a dialog
     */
    public static void checkUpgrade(final boolean isManual, final boolean isSilence) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (offeredUpgrade != null && upgradeListener != null) {
                    upgradeListener.onUpgrade(0, offeredUpgrade, isManual, isSilence);
                } else if (upgradeStateListener != null) {
                    upgradeStateListener.onUpgradeNoVersion(isManual);
                }
            }
        });
    }

    /**
     * The download task of the version on offer: null when there is none.
     */
    public static DownloadTask getStrategyTask() {
        if (offeredUpgrade == null) {
            return null;
        }
        if (sStrategyTask == null) {
            sStrategyTask = new DownloadTask();
        }
        return sStrategyTask;
    }

    /**
     * The version on offer: null when there is none.
     */
    public static UpgradeInfo getUpgradeInfo() {
        return offeredUpgrade;
    }

    /**
     * Starts downloading the version on offer; with none, there is no task and null is returned.
     * Nothing is fetched (no host is reachable): the task keeps its state.
     */
    public static DownloadTask startDownload() {
        return getStrategyTask();
    }

    public static void cancelDownload() {
    }

    public static void registerDownloadListener(DownloadListener listener) {
        sDownloadListener = listener;
    }

    public static void unregisterDownloadListener() {
        sDownloadListener = null;
    }
}
