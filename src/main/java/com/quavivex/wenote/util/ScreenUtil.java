/*
 * Reads the full physical display height in pixels, system bars included because getRealMetrics is
 * used, and returns 0 when the window service is not available.
 */
package com.quavivex.wenote.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtil {
    public static int getScreenHeightPx(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(metrics);

            return metrics.heightPixels;
        } else {
            return 0;
        }
    }
}
