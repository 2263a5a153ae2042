/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry here serves; written from its
 * callers in this app.
 */
package com.baidu.mapapi.utils.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;

/**
 * Opens routes in the Baidu Maps app through its URI scheme. Without that app it throws
 * {@link BaiduMapAppNotSupportNaviException}.
 */
public class BaiduMapRoutePlan {
    private static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";

    public static boolean openBaiduMapDrivingRoute(RouteParaOption option, Context context) {
        try {
            context.getPackageManager().getPackageInfo(BAIDU_MAP_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new BaiduMapAppNotSupportNaviException("the Baidu Maps app is not installed");
        }
        Uri uri = new Uri.Builder()
                .scheme("baidumap")
                .authority("map")
                .path("direction")
                .appendQueryParameter("origin", format(option.startPoint))
                .appendQueryParameter("destination", format(option.endPoint))
                .appendQueryParameter("coord_type", SDKInitializer.getCoordType().uriName())
                .appendQueryParameter("mode", "driving")
                .appendQueryParameter("src", context.getPackageName())
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(BAIDU_MAP_PACKAGE);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Ends a route call. This stand-in holds nothing between calls, so there is nothing to release.
     */
    public static void finish(Context context) {
    }

    private static String format(LatLng point) {
        return point.latitude + "," + point.longitude;
    }
}
