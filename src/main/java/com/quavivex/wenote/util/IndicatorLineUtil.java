/*
 * Changes the width of a support-library TabLayout's indicator line. It reaches the private
 * mTabStrip layout by reflection and gives every tab in it equal weight, with the requested left
 * and right margins converted from dp to px through the system display metrics. Only tabs that
 * exist at the time of the call are changed, so it must run after the tabs are added.
 */
package com.quavivex.wenote.util;

import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

public class IndicatorLineUtil {

    /**
     * 设置 TabLayout 中各标签的左右间距，从而调整指示线的宽度
     *
     * @param leftDip  左边间距
     * @param rightDip 右边间距
     */
    public static void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            // mTabStrip is a private field found by name, so this works only with TabLayout builds
            // that declare that field.
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout ll_tab = null;
        try {
            ll_tab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // System resources supply the device density; 10 dp at density 3 becomes 30 px, and the
        // cast drops any fraction.
        int left = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics()));
        int right = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics()));

        for (int i = 0; i < ll_tab.getChildCount(); i++) {
            View child = ll_tab.getChildAt(i);
            // Padding is cleared so that only the margins set the tab's inset from its slot.
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 shares the strip width equally among tabs, and the margins
            // then narrow each tab and so the line drawn under it.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }

    }
}
