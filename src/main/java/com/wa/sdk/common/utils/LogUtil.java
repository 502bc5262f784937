/*
 * Gates Android logging on one process-wide flag. d, i and w print only after setDebugMode(true),
 * while e always prints. getStackTrace turns a throwable into text for log messages.
 */
package com.wa.sdk.common.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * SDK log: debug, info and warning lines only in debug mode, errors always.
 */
public final class LogUtil {

    /**
     * volatile so a change made on one thread is seen by loggers on others.
     */
    private static volatile boolean sDebugMode = false;

    private LogUtil() {
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void d(String tag, String msg) {
        if (sDebugMode) {
            // String.valueOf makes a null msg print as the text null.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (sDebugMode) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (sDebugMode) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static String getStackTrace(Throwable throwable) {
        if (throwable == null) {
            // A null throwable gives "", so callers can concatenate the result directly.
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
