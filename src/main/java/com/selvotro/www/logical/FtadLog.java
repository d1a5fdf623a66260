/*
 * Thin wrappers that send info, warning and error lines to FtServerLog under the FTAD platform id,
 * with tag constants for init, caching and display events.
 */
package com.selvotro.www.logical;

import com.ftcomm.www.comm.FtSDKPlatform;
import com.ftcomm.www.ftlog.FtServerLog;

public class FtadLog {
    public static String INIT_TAG = "init";



    public static String CACHE_AD = "cache_ad";
    public static String DISPLAY_TAG = "display";

    public static void i(String tag, String log) {
        FtServerLog.i(FtSDKPlatform.FTAD.getId(), tag, log);
    }

    public static void w(String tag, String log) {
        FtServerLog.w(FtSDKPlatform.FTAD.getId(), tag, log);
    }

    public static void e(String tag, String log) {
        FtServerLog.e(FtSDKPlatform.FTAD.getId(), tag, log);
    }
}
