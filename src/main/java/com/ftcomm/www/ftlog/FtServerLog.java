package com.ftcomm.www.ftlog;

import android.content.Context;
import android.util.Log;

/**
 * The SDKs' log, entries tagged by SDK/platform id and tag. The entries go to Logcat only. Safe
 * to use before init.
 */
public class FtServerLog {

    /**
     * Null until init, so entries written earlier begin with "null|".
     */
    private static String appKey;

    public static void init(Context context, String appKey, boolean isDebug) {
        FtServerLog.appKey = appKey;
    }

    public static void i(String platformId, String tag, String msg) {
        log(Log.INFO, platformId, tag, msg);
    }

    public static void w(String platformId, String tag, String msg) {
        log(Log.WARN, platformId, tag, msg);
    }

    public static void e(String platformId, String tag, String msg) {
        log(Log.ERROR, platformId, tag, msg);
    }

    private static void log(int priority, String platformId, String tag, String msg) {
        // E.g. appKey "k", platform "ftad", tag "Load", msg "ok" logs "k|ftad|Load|ok" under the
        // tag FtServerLog.
        Log.println(priority, "FtServerLog", appKey + "|" + platformId + "|" + tag + "|" + msg);
    }
}
