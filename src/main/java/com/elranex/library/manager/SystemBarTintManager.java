package com.elranex.library.manager;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

/**
 * Tints the status bar of an activity's window. The window colours the bar itself from Android
 * 5.0 on; on older versions the bar keeps its colour.
 */
public class SystemBarTintManager {

    private final Activity activity;
    private final Window window;
    private int defaultColor;
    private int tintColor;
    private boolean statusBarTintEnabled;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
        this.window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            defaultColor = window.getStatusBarColor();
            tintColor = defaultColor;
        }
    }

    /**
     * On: the bar takes the tint colour. Off: it gets back the colour it had before.
     */
    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
        apply();
    }

    public void setStatusBarTintResource(int colorRes) {
        tintColor = ContextCompat.getColor(activity, colorRes);
        apply();
    }

    private void apply() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (statusBarTintEnabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(tintColor);
        } else {
            window.setStatusBarColor(defaultColor);
        }
    }
}
