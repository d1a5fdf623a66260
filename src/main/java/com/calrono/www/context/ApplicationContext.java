/*
 * Process-wide static state shared across the SDK: the Application and current Activity, flags set
 * during init and config parsing, version strings and key material.
 */
package com.calrono.www.context;

import android.app.Activity;
import android.app.Application;

import com.ftcomm.www.utils.ClazzUtils;

import java.util.ArrayList;

public class ApplicationContext {

    public static Application appContext;
    public static Activity mActivity;
    public static boolean isDebug = false;
    public static String appKey;
    /**
     * Evaluated once when the class loads: true when the androidx FragmentActivity class can be
     * found at runtime.
     */
    public static boolean supportAndroidx = ClazzUtils.classIsValid("androidx.fragment.app.FragmentActivity");

    /**
     * Overwritten from the config's is_test_device field each time FORADSConfigManager.init parses
     * a payload.
     */
    public static boolean is_test_device = false;

    public static ArrayList<String> userTag;
    public static boolean isInit = false;

    public static int targetSdkVersion;

    public static String unityVer;
    public static String unitySDKVer;

    public static String AES_KEY;

    public static final String RSA_PRIVATE_KEY="RSA_PRIVATE_KEY_PLACEHOLDER";

    public static void runOnUiThread(Runnable r) {
        // With no stored Activity the runnable is dropped silently rather than queued.
        if (mActivity == null){
            return;
        }
        mActivity.runOnUiThread(r);
    }

}
