/*
 * Wraps android.util.Log so that a message is written only while a static debug flag is on, and is
 * prefixed with the calling thread and the name of the method that called into this class. The
 * caller is found by creating a Throwable and walking its stack past every frame that belongs to
 * this class. The flag and both tags are mutable static fields shared by the whole process, so
 * enableDebug or a reassigned TAG affects every later call from any thread. The stack-trace
 * helpers either write frames to the log or return them as one newline-separated string.
 */
package com.quavivex.wenote.util;

import android.util.Log;

import java.util.Locale;

/**
 * 输出Log工具类，可以通过enableDebug来控制是否输出log
 */
public class LogUtil {

    /**
     * Public and non-final, so callers can replace the tag that most of the logging methods write
     * under.
     */
    public static String TAG = "SKYBOX";
    public static String TAG_DEBUG = "SKYBOX_DEBUG";

    /**
     * Each logging method checks this flag; the getStackTrace overloads build their text whether
     * or not it is set.
     */
    private static boolean ENABLE_DEBUG = true;

    public static void enableDebug(boolean enable) {
        ENABLE_DEBUG = enable;
        // Logged after the assignment, so this line appears only when debug is being turned on,
        // and turning it off is silent.
        d("enable debug: " + enable);
    }

    /**
     * Returns the simple name of the first class on the stack other than this one, for example
     * com.a.MainActivity becomes MainActivity, or an empty string when every frame belongs to this
     * class.
     */
    private static String getTag() {
        // 得到线程堆栈信息
        Throwable ex = new Throwable();
        ex.fillInStackTrace();
        StackTraceElement[] stackElements = ex.getStackTrace();

        // 获得调用这个函数的类名
        for (int i = 2; i < stackElements.length; ++i) {
            if (!stackElements[i].getClassName().equals(LogUtil.class.getName())) {
                String className = stackElements[i].getClassName();
                className = className.substring(className.lastIndexOf('.') + 1);
                return className;
            }
        }
        return "";
    }

    /**
     * Uses the same stack walk as buildMessageThread, but the prefix is the numeric thread id, for
     * example "[1] onCreate: hello".
     */
    private static String buildMessage(String msg) {
        // 得到线程堆栈信息
        Throwable ex = new Throwable();
        ex.fillInStackTrace();
        StackTraceElement[] stackElements = ex.getStackTrace();

        String caller = "";
        // 获得调用这个函数的函数名
        for (int i = 2; i < stackElements.length; ++i) {
            if (!stackElements[i].getClassName().equals(LogUtil.class.getName())) {
                caller = stackElements[i].getMethodName();
                break;
            }
        }

        Thread thread = Thread.currentThread();
        return String.format(Locale.US, "[%d] %s: %s", thread.getId(), caller, msg);
    }

    /*
     * Log verbose message
     * @param msg
     */
    public static void v(String msg) {
        if (ENABLE_DEBUG) {
            Log.v(TAG, buildMessageThread(msg));
        }
    }

    public static void d(String msg) {
        if (ENABLE_DEBUG) {
            Log.d(TAG, buildMessageThread(msg));
        }
    }

    public static void i(String msg) {
        if (ENABLE_DEBUG) {
            Log.i(TAG, buildMessageThread(msg));
        }
    }

    public static void w(String msg) {
        if (ENABLE_DEBUG) {
            Log.w(TAG, buildMessageThread(msg));
        }
    }

    public static void e(String msg) {
        if (ENABLE_DEBUG) {
            Log.e(TAG, buildMessageThread(msg));
        }
    }

    public static void debug(String msg) {
        if (ENABLE_DEBUG) {
            Log.d(TAG_DEBUG, buildMessageThread(msg));
        }
    }

    public static void debug(String msg, String extra) {
        if (ENABLE_DEBUG) {
            Log.d(TAG, buildMessageThread(msg + " " + extra));
        }
    }

    /**
     * Delegates with an empty message, so an empty line is logged after the header, and the trace
     * begins with this class's own frames.
     */
    public static void printTraceStack() {
        if (ENABLE_DEBUG) {
            printTraceStack("");
        }
    }

    public static void printTraceStack(String msg) {
        if (ENABLE_DEBUG) {
            // A new Exception captures the current call chain at this point, not a thrown error.
            StackTraceElement[] stackElements = new Exception().getStackTrace();

            Log.w(TAG, "---------------- Stack Trace ---------------");
            Log.w(TAG, msg);
            for (StackTraceElement element : stackElements) {
                Log.w(TAG, element.toString());
            }
        }
    }

    /**
     * Logs the frames recorded where e was created, not the current call chain, and leaves out e's
     * message.
     */
    public static void printTraceStack(Exception e) {
        if (ENABLE_DEBUG) {
            StackTraceElement[] stackElements = e.getStackTrace();

            Log.w(TAG, "---------------- Stack Trace ---------------");
            for (StackTraceElement element : stackElements) {
                Log.w(TAG, element.toString());
            }
        }
    }

    /**
     * 打印函数调用堆栈信息
     */
    public static void logStackTrace() {
        if (ENABLE_DEBUG) {
            StackTraceElement[] stackElements = new Exception().getStackTrace();

            Log.d(TAG, "---------------- Stack Trace ---------------");
            for (StackTraceElement element : stackElements) {
                Log.d(TAG, element.toString());
            }
        }
    }

    /**
     * 获取函数调用堆栈信息
     *
     * @param e
     */
    public static String getStackTrace(Exception e) {
        // Builds the text even when debug is off: a header line, then one frame per line.
        StackTraceElement[] stackElements = e.getStackTrace();

        String traceMsg = "---------------- Stack Trace ---------------" + "\n";
        for (StackTraceElement element : stackElements) {
            traceMsg += element.toString() + "\n";
        }
        return traceMsg;
    }

    /**
     * 获取函数调用堆栈信息
     */
    public static String getStackTrace() {
        // The first frame in this trace is this method itself.
        StackTraceElement[] stackElements = new Exception().getStackTrace();

        String traceMsg = "---------------- Stack Trace ---------------" + "\n";
        for (StackTraceElement element : stackElements) {
            traceMsg += element.toString() + "\n";
        }
        return traceMsg;
    }

    /**
     * 返回当前时间，和system.currentTimeMillis一样
     */
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 打印显示一段时间的耗时，startTime为方法开始的时间，endTime为方法完成的时间
     *
     * @param msg
     * @param startTime
     * @param endTime
     */
    public static void duration(String msg, long startTime, long endTime) {
        if (ENABLE_DEBUG) {
            // Example: with startTime 1000 and endTime 1350, " , duration: 350ms" is appended to
            // the prefixed message.
            Log.i(TAG, buildMessageThread(msg) + " , duration: " + (endTime - startTime) + "ms");
        }
    }

    /**
     * 打印显示一段时间的耗时，startTime为方法开始的时间
     *
     * @param msg
     * @param startTime
     */
    public static void duration(String msg, long startTime) {
        if (ENABLE_DEBUG) {
            // Measures against the current clock, so call it right at the end of the timed work.
            Log.i(TAG, buildMessageThread(msg) + " , duration: " + (System.currentTimeMillis() - startTime) + "ms");
        }
    }

    /**
     * 获取对调用者所在的Thread信息的描述
     *
     * @param msg
     */
    private static String buildMessageThread(String msg) {
        // 得到线程堆栈信息
        Throwable ex = new Throwable();
        ex.fillInStackTrace();
        StackTraceElement[] stackElements = ex.getStackTrace();

        String caller = "";
        // 获得调用这个函数的函数名
        for (int i = 2; i < stackElements.length; ++i) {
            if (!stackElements[i].getClassName().equals(LogUtil.class.getName())) {
                caller = stackElements[i].getMethodName();
                break;
            }
        }

        Thread thread = Thread.currentThread();
        // For LogUtil.d("x") called from onCreate, this gives the thread's toString() text, then "
        // (onCreate): x".
        return String.format(Locale.US, "%s (%s): %s", thread.toString(), caller, msg);
    }

}
