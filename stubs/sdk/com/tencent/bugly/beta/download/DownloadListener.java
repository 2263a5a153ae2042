/*
 * Stand-in for the Bugly crash and upgrade SDK (com.tencent.bugly), written from its callers in this
 * app. The served crashreport_upgrade 1.4.5 fails Java 17's verifier and calls Tencent's servers,
 * which no run here may reach; without them there is never a new version to offer.
 */
package com.tencent.bugly.beta.download;

public interface DownloadListener {
    void onReceive(DownloadTask task);

    void onCompleted(DownloadTask task);

    void onFailed(DownloadTask task, int code, String extMsg);
}
