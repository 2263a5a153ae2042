/*
 * Progress indicator for the image viewer library: a white centered text whose one to three
 * trailing dots change once a second while loading. start and stop manage a Runnable that reposts
 * itself on the progress view, so only stop ends the loop. Numeric progress is not shown.
 */
package com.quavivex.wenote.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import indi.liyi.viewer.otherui.ProgressUI;

public class PhotoLoadProgressUI extends ProgressUI {
    private int mDotCount;

    private Runnable mDotRunnable = new Runnable() {
        @Override
        public void run() {
            // Cycles through 0, 1, 2, 3, 0, picking "", ".", "..", "..." from the array below.
            mDotCount = (mDotCount + 1) % 4;
            String[] dots = new String[]{"", ".", "..", "..."};
            ((TextView) getProgressView()).setText("努力加载中" + dots[mDotCount]);
            getProgressView().postDelayed(this, 1000);
        }
    };

    @Override
    public View createView(Context context) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    @Override
    public void start() {
        super.start();

        // Removing first keeps a repeated start from running two loops that would advance the dots
        // twice as fast; the first tick comes after 300 ms.
        getProgressView().removeCallbacks(mDotRunnable);
        getProgressView().postDelayed(mDotRunnable,300);
    }

    @Override
    public void stop() {
        super.stop();

        getProgressView().removeCallbacks(mDotRunnable);
    }

    @Override
    public void handleProgress(float progress) {

    }
}
