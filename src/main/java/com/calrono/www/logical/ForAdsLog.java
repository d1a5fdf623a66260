package com.calrono.www.logical;

import com.ftcomm.www.ftlog.FtServerLog;

/**
 * Server log wrapper that tags every entry with this SDK's id.
 */
public class ForAdsLog {
    public static String INIT_TAG = "init";
    private static final String PLATFORM_ID = "FORADS";

    public static void i(String tag, String log) {
        // Every entry goes out under PLATFORM_ID "FORADS", with the tag passed unchanged.
        FtServerLog.i(PLATFORM_ID, tag, log);
    }
}
