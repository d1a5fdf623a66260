package com.welvimex.www.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.ftcomm.www.utils.FtUtil;

import java.security.MessageDigest;

/**
 * Device and app facts for the request params; most are the common library's.
 */
public class Util {

    public interface GetGoogleAdidCallBack {
        void onResult(String adid);
    }

    /**
     * Compares dotted version numbers part by part as integers ("1.10" is above "1.9"); a missing
     * or non-numeric part counts as 0. Positive when v1 is higher, 0 when equal, negative when
     * lower.
     */
    public static int compareVersion(String v1, String v2) {
        // split drops trailing empty parts, so "1.2." reads as "1.2"; a null version has no parts
        // and equals "0".
        String[] a = v1 == null ? new String[0] : v1.split("\\.");
        String[] b = v2 == null ? new String[0] : v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // The difference is returned as is, so only its sign matters: "1.10" against "1.9"
            // gives 10 - 9 = 1.
            int d = part(a, i) - part(b, i);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            // Parts past an array's end count as 0, so "1.0" equals "1"; an empty part such as in
            // "1..2" is 0.
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The Google advertising id, given once to the callback off the main thread (null or "" when
     * it cannot be had).
     */
    public static void getGoogleAdid(Activity activity, final GetGoogleAdidCallBack callBack) {
        FtUtil.getGoogleAdid(activity, new FtUtil.GetGoogleAdidCallBack() {
            @Override
            public void onResult(String adid) {
                // The adid is passed on, on the library's thread; callers must switch to the main
                // thread before touching views.
                callBack.onResult(adid);
            }
        });
    }

    public static String getDeviceId(Context context) {
        return FtUtil.getDeviceId(context);
    }

    public static String getAndroidId(Context context) {
        return FtUtil.getAndroidId(context);
    }

    public static String getLocalLanguage() {
        return FtUtil.getLocalLanguage();
    }

    public static String getLocalCountry() {
        return FtUtil.getLocalCountry();
    }

    public static boolean isPad1(Context context) {
        return FtUtil.isPad1(context);
    }

    public static String getVersionName(Context context) {
        return FtUtil.getVersionName(context);
    }

    /**
     * Base64 SHA-1 of the app's first signing certificate, "" when it cannot be read.
     */
    public static String getKeyHash(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // "SHA" is the JDK name for SHA-1, a 20-byte digest.
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signatures[0].toByteArray());
            // 20 bytes give 28 Base64 characters; NO_WRAP keeps a trailing newline off.
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
