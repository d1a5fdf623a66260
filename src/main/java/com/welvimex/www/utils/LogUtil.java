package com.welvimex.www.utils;

import android.util.Log;

/**
 * The SDK's Logcat output, written only while debug is on (FTPConfig isDebug, set at init).
 */
public class LogUtil {

    private static final String TAG = "WELVIMEX";
    /**
     * Static, so one setDebug call switches logging for the whole SDK in the process.
     */
    private static boolean isDebug = false;

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void print(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            // Errors are silent too while debug is off.
            Log.e(TAG, msg);
        }
    }

    /**
     * Progress messages for whoever follows the SDK's steps (init, pay, reissue). Nothing in the
     * app receives them, so they go to the log under their own tag.
     */
    public static void sendMessageReceiver(String msg) {
        if (isDebug) {
            Log.i(TAG + "-msg", msg);
        }
    }
}
