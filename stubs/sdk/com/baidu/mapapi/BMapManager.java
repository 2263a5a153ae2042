/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry here serves; written from its
 * callers in this app.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
    private static Context sContext;

    static void setContext(Context context) {
        sContext = context;
    }

    /**
     * The context given to {@link SDKInitializer#initialize}, or null before it.
     */
    public static Context getContext() {
        return sContext;
    }
}
