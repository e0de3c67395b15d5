/*
 * Wraps android.util.Log with one global tag and a debug switch that starts off. Null or empty
 * messages are always dropped. All levels except force are silent unless setDebug turned logging
 * on, and force always writes at info level under the global tag.
 */
package com.dalvevo.android.utils;

import android.text.TextUtils;
import android.util.Log;

public final class LoggerUtil {

    private LoggerUtil() {}

    private static String TAG = "LoggerUtil";
    private static boolean isDebug = false;

    public static void setTAG(String TAG) {
        LoggerUtil.TAG = TAG;
    }

    public static void setDebug(boolean debug) {
        LoggerUtil.isDebug = debug;
    }

    public static void setDebug(boolean isDebug, String TAG) {
        LoggerUtil.isDebug = isDebug;
        LoggerUtil.setTAG(TAG);
    }

    public static void i(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        if (shouldLog()) {
            Log.i(TAG, msg);
        }
    }

    /**
     * Uses the given tag alone, unlike e with two arguments, which adds the global tag in front.
     */
    public static void i(String TAG, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        if (shouldLog()) {
            Log.i(TAG, msg);
        }
    }

    public static void force(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        // Logged regardless of the debug flag
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        if (shouldLog()) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        if (shouldLog()) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String mTag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        if (shouldLog()) {
            // Builds a combined tag such as "LoggerUtil/UserActivity" while the global tag is left
            // at its default.
            String tagFollow = String.format("%s/%s", TAG, mTag);
            Log.e(tagFollow, msg);
        }
    }

    public static void d(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        if (shouldLog()) {
            Log.d(TAG, msg);
        }
    }

    public static void v(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        if (shouldLog()) {
            Log.v(TAG, msg);
        }
    }


    public static void wtf(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        if (shouldLog()) {
            Log.wtf(TAG, msg);
        }
    }

    private static boolean shouldLog() {
        return isDebug;
    }
}
