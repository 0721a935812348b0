/*
 * Each method forwards to the android.util.Log method of its level, but only while
 * WeSdk.isLogEnable() returns true. The flag is read on every call, so switching it takes effect
 * from the next message. The caller still builds the message text when logging is off.
 */
package com.we.sdk.core.api.utils;

import android.util.Log;

import com.we.sdk.core.api.WeSdk;

/**
 * Logcat output of the SDK; quiet unless WeSdk.setLogEnable(true) was called.
 */
public class LogUtil {

    public static void v(String tag, String msg) {
        if (WeSdk.isLogEnable()) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (WeSdk.isLogEnable()) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (WeSdk.isLogEnable()) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (WeSdk.isLogEnable()) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (WeSdk.isLogEnable()) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (WeSdk.isLogEnable()) {
            Log.e(tag, msg, tr);
        }
    }
}
