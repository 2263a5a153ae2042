/*
 * Converts between sp, dp and pixels using the display metrics of the given Resources.
 */
package com.quavivex.wenote.util;

import android.content.res.Resources;
import android.util.TypedValue;

public class TDevice {
    /**
     * sp转换为px
     */
    public static float spToPx(Resources res, float sp) {
        // sp conversion uses the scaled density, so the result follows the user's font size
        // setting.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, res.getDisplayMetrics());
    }

    /**
     * dip转换为px
     * @param res 资源
     * @param dip dip值
     */
    public static float dipToPx(Resources res,float dip){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, res.getDisplayMetrics());
    }

    public static float pxTodip(Resources res,float px){
        // Example: with density 2.0, 100 px gives 50 dp.
        return px / res.getDisplayMetrics().density;

    }
}
