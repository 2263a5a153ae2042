package com.elranex.library.util;

/**
 * Logging for the app's classes, over android.util.Log.
 */
public class Log {

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }
}
