/*
 * Wraps android.util.Log behind one static switch, so each logging method does nothing unless
 * ENABLE_DEBUG is set. Most messages are prefixed with the current thread and the name of the
 * first method outside LogUtil on the stack. That caller is found by building a throwable,
 * skipping the top two frames and walking past any LogUtil frames. Other helpers log or return
 * stack traces, or report elapsed milliseconds.
 */
package com.elranex.library.util;

import java.util.Locale;

/**
 * Log，代替原来的Log.*
 */
public class LogUtil {
    /**
     * Static and shared by all callers; every logging method checks it on each call, but the
     * getStackTrace methods ignore it.
     */
    private static boolean ENABLE_DEBUG = true;
    public static String TAG = "SKYBOX";
    public static String TAG_DEBUG = "SKYBOX_DEBUG";

    public static void enableDebug(boolean enabled) {
        ENABLE_DEBUG = enabled;
        // Runs after the flag is set, so this line appears when debug is turned on and is
        // suppressed when it is turned off.
        d("enable debug: " + enabled);
    }

    private static String getTag() {
        String tag = "";
        int skipLeft = 2;
        // Frames run from innermost outward; the two skipped are this method and its direct
        // caller.
        final StackTraceElement[] stackTrace = (new Throwable()).fillInStackTrace().getStackTrace();
        for (StackTraceElement stack : stackTrace) {
            if (skipLeft > 0) {
                skipLeft--;
                continue;
            }
            // The first frame from another class supplies the tag; if none is found the tag stays
            // empty.
            if (!stack.getClassName().equals(LogUtil.class.getName())) {
                tag = stack.getClassName();
                break;
            }
        }
        // Keeps the simple class name, e.g. com.a.Foo becomes Foo; an empty tag gives lastIndexOf
        // -1 and stays empty.
        tag = tag.substring(tag.lastIndexOf('.') + 1);

        return tag;
    }

    private static String buildMessage(String msg) {
        String methodName = "";
        int skipLeft = 2;
        final StackTraceElement[] stackTrace = (new Throwable()).fillInStackTrace().getStackTrace();
        for (StackTraceElement stack : stackTrace) {
            if (skipLeft > 0) {
                skipLeft--;
                continue;
            }
            if (!stack.getClassName().equals(LogUtil.class.getName())) {
                methodName = stack.getMethodName();
                break;
            }
        }
        // For thread id 12 and caller onCreate this gives "[12] onCreate: msg".
        return String.format(Locale.US, "[%d] %s: %s", Thread.currentThread().getId(), methodName, msg);
    }

    public static void v(String message) {
        if (ENABLE_DEBUG) {
            android.util.Log.v(TAG, buildMessageThread(message));
        }
    }

    public static void d(String message) {
        if (ENABLE_DEBUG) {
            android.util.Log.d(TAG, buildMessageThread(message));
        }
    }

    public static void i(String message) {
        if (ENABLE_DEBUG) {
            android.util.Log.i(TAG, buildMessageThread(message));
        }
    }

    public static void w(String message) {
        if (ENABLE_DEBUG) {
            android.util.Log.w(TAG, buildMessageThread(message));
        }
    }

    public static void e(String message) {
        if (ENABLE_DEBUG) {
            android.util.Log.e(TAG, buildMessageThread(message));
        }
    }

    public static void debug(String message) {
        if (ENABLE_DEBUG) {
            android.util.Log.d(TAG_DEBUG, buildMessageThread(message));
        }
    }

    public static void debug(String key, String message) {
        if (ENABLE_DEBUG) {
            // Logs under TAG, not TAG_DEBUG, with key and message joined by one space.
            android.util.Log.d(TAG, buildMessageThread(key + " " + message));
        }
    }

    public static void printTraceStack() {
        if (ENABLE_DEBUG) {
            printTraceStack("");
        }
    }

    public static void printTraceStack(String message) {
        if (ENABLE_DEBUG) {
            // The trace starts at this method, so the LogUtil frames print above the caller's.
            StackTraceElement[] elements = (new Exception()).getStackTrace();
            android.util.Log.w(TAG, "---------------- Stack Trace --------------- " + message);
            for (StackTraceElement element : elements) {
                android.util.Log.w(TAG, element.toString());
            }
        }
    }

    public static void printTraceStack(Exception e) {
        if (ENABLE_DEBUG) {
            // Prints where the trace of e was captured, not where this method is called.
            StackTraceElement[] elements = e.getStackTrace();
            android.util.Log.w(TAG, "---------------- Stack Trace ---------------");
            for (StackTraceElement element : elements) {
                android.util.Log.w(TAG, element.toString());
            }
        }
    }


    /**
     * 堆栈信息，查找代码被调用来源
     */
    public static void logStackTrace() {
        if (ENABLE_DEBUG) {
            StackTraceElement[] elements = (new Exception()).getStackTrace();
            android.util.Log.d(TAG, "---------------- Stack Trace ---------------");
            for (StackTraceElement element : elements) {
                android.util.Log.d(TAG, element.toString());
            }
        }
    }

    /**
     * Returns the header and then each frame on its own line; an exception with no frames gives
     * only the header.
     */
    public static String getStackTrace(Exception exception) {
        final StackTraceElement[] stackTrace = exception.getStackTrace();
        final int length = stackTrace.length;
        String result = "---------------- Stack Trace ---------------\n";
        for (int i = 0; i < length; i++) {
            result += stackTrace[i].toString() + "\n";
        }

        return result;
    }

    public static String getStackTrace() {
        final StackTraceElement[] stackTrace = (new Exception()).getStackTrace();
        final int length = stackTrace.length;
        String result = "---------------- Stack Trace ---------------\n";
        for (int i = 0; i < length; i++) {
            result += stackTrace[i].toString() + "\n";
        }

        return result;
    }

    /**
     * 开始计时
     */
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static void duration(String message, long start, long end) {
        if (ENABLE_DEBUG) {
            // Elapsed time is end minus start, e.g. start 1000 and end 1250 log "duration: 250ms".
            android.util.Log.i(TAG, buildMessageThread(message) + " , duration: " + (end - start) + "ms");
        }
    }

    public static void duration(String message, long start) {
        if (ENABLE_DEBUG) {
            // Measures against the current clock, so start should come from currentTimeMillis.
            android.util.Log.i(TAG, buildMessageThread(message) + " , duration: " + (System.currentTimeMillis() - start) + "ms");
        }
    }

    private static String buildMessageThread(String msg) {
        String methodName = "";
        int skipLeft = 2;
        // Same caller search as buildMessage: skip two frames, then take the first frame outside
        // LogUtil.
        final StackTraceElement[] stackTrace = (new Throwable()).fillInStackTrace().getStackTrace();
        for (StackTraceElement stack : stackTrace) {
            if (skipLeft > 0) {
                skipLeft--;
                continue;
            }
            if (!stack.getClassName().equals(LogUtil.class.getName())) {
                methodName = stack.getMethodName();
                break;
            }
        }

        Thread thread = Thread.currentThread();
        // Joins the thread's toString, the caller's method name in parentheses and the message.
        return String.format(Locale.US, "%s (%s): %s", thread.toString(), methodName, msg);
    }
}
