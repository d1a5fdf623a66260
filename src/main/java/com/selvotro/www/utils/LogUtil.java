package com.selvotro.www.utils;

import android.util.Log;

/**
 * Logcat output of the SDK; print and i write only while debug is on.
 */
public class LogUtil {
    private static final String TAG = "SELVOTRO";
    /**
     * Off by default, so nothing is logged until setDebug(true).
     */
    private static boolean isDebug = false;

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void print(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            // String.valueOf writes a null message as "null" instead of passing null to Log.
            Log.i(tag, String.valueOf(msg));
        }
    }
}
