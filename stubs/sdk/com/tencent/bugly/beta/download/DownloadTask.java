/*
 * Stand-in for the Bugly crash and upgrade SDK (com.tencent.bugly), written from its callers in this
 * app. The served crashreport_upgrade 1.4.5 fails Java 17's verifier and calls Tencent's servers,
 * which no run here may reach; without them there is never a new version to offer.
 */
package com.tencent.bugly.beta.download;

/**
 * The download of a new version's package.
 */
public class DownloadTask {
    public static final int INIT = 0;
    public static final int DOWNLOADING = 1;
    public static final int COMPLETE = 2;
    public static final int PAUSED = 3;
    public static final int FAILED = 4;
    public static final int DELETED = 5;

    protected int status = INIT;
    protected long savedLength;

    public int getStatus() {
        return status;
    }

    /**
     * Bytes downloaded so far.
     */
    public long getSavedLength() {
        return savedLength;
    }
}
