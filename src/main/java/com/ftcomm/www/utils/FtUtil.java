/*
 * Gathers device, locale and app-package information: identifiers, version data, manifest
 * meta-data, Play Store presence and asset checks. Most lookups catch their failures and return an
 * empty string, zero, null or false instead of throwing. Only the advertising id is fetched
 * asynchronously, on the shared thread pool, because that call blocks.
 */
package com.ftcomm.www.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ftcomm.www.http.FtThreadPoolUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;

/**
 * Device and app information.
 */
public class FtUtil {

    /**
     * Receives the advertising id on the pool thread, not on the main thread.
     */
    public interface GetGoogleAdidCallBack {
        void onResult(String adid);
    }

    /** Fetches the advertising id on a background thread; calls back once, with null on failure. */
    public static void getGoogleAdid(final Context context, final GetGoogleAdidCallBack callBack) {
        FtThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                String adid = null;
                try {
                    // Throwable is caught, so a missing Play services class also ends in a null
                    // result.
                    adid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                callBack.onResult(adid);
            }
        });
    }

    public static String getLocalCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLocalLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** A stable id made from the device's build fields, in UUID form. */
    public static String getUniquePsuedoID() {
        // These fields describe the model, not the unit, so devices of one model share the id.
        // nameUUIDFromBytes hashes them into a version 3 UUID, giving the same 36-character string
        // each time on that model.
        String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(device.getBytes()).toString();
    }

    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = telephonyManager.getDeviceId();
            // A null id becomes an empty string, and so does any exception thrown by the lookup.
            return deviceId == null ? "" : deviceId;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // An unknown package gives an empty name.
        return info == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * True for large and extra-large layouts. The size bits are masked out of screenLayout and
     * compared by their order, where LARGE is 3 and XLARGE is 4.
     */
    public static boolean isPad1(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean checkGPInstalled(Context context) {
        try {
            // The test is whether the Play Store package is present; only a missing package gives
            // false.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isFileExistsInAssets(Context context, String name) {
        // Opening the asset is the test. try-with-resources closes the stream at once, and any
        // error, not only a missing file, gives false.
        try (InputStream in = context.getAssets().open(name)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A manifest meta-data value as text; null for a null or missing key. */
    public static String getAppStringMetaData(Context context, String key) {
        if (key == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || !info.metaData.containsKey(key)) {
                return null;
            }
            // Non-string values come back through String.valueOf, so an integer 5 becomes "5".
            return String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to nearest. For example, 10 dp at
        // density 2.625 is 26.25 + 0.5 = 26.75, which gives 26 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
