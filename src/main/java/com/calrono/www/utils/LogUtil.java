package com.calrono.www.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.calrono.www.context.ApplicationContext;

/**
 * SDK log output: logcat while debug is on, and the same lines as a broadcast for the test
 * screen, which registers for LOG_TEXT_ACTION.
 */
public class LogUtil {
    public static final String LOG_TEXT_ACTION = "com.calrono.www.LOG_TEXT_ACTION";
    public static final String LOG_TEXT_EXTRA = "log_text";
    private static final String TAG = "FORADS";

    /**
     * Separate from ApplicationContext.isDebug; the test screen switches it on.
     */
    private static boolean debug = false;

    /**
     * Gates both the logcat output and the broadcast; while false, nothing is logged or sent.
     */
    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void print(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (debug) {
            // String.valueOf makes a null msg print as "null".
            Log.i(tag, String.valueOf(msg));
        }
    }

    /**
     * Logcat and the test screen get the same text.
     */
    public static void sendMessageReceiver(String msg) {
        print(msg);
        broadcast(msg);
    }

    public static void sendErrorMessage(String msg) {
        if (debug) {
            Log.e(TAG, String.valueOf(msg));
        }
        // Only the broadcast copy carries the "ERROR: " prefix. Logcat gets the plain text at
        // error level.
        broadcast("ERROR: " + msg);
    }

    private static void broadcast(String msg) {
        Context context = ApplicationContext.appContext;
        // The test screen gets nothing until setDebug(true), and nothing while
        // ApplicationContext.appContext is unset.
        if (!debug || context == null) {
            return;
        }
        context.sendBroadcast(new Intent(LOG_TEXT_ACTION).putExtra(LOG_TEXT_EXTRA, msg));
    }

    /**
     * Callers may be on any thread, so the toast is posted to the main thread.
     */
    public static void showToast(final String msg) {
        final Context context = ApplicationContext.appContext;
        // Before appContext is set, the toast is dropped without notice.
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
