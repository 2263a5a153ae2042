/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry here serves; written from its
 * callers in this app.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static CoordType sCoordType = CoordType.BD09LL;

    /**
     * Keeps the context for {@link BMapManager#getContext()}.
     */
    public static void initialize(Context context) {
        BMapManager.setContext(context);
    }

    public static void setCoordType(CoordType coordType) {
        sCoordType = coordType;
    }

    public static CoordType getCoordType() {
        return sCoordType;
    }
}
