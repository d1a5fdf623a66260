/*
 * Classifies the active connection as Wi-Fi, another transport, or a mobile generation derived
 * from the radio subtype, and reads the network operator's name. Both lookups turn every exception
 * into a fallback value, "none" or an empty string, so callers never get an exception from here.
 */
package com.ftcomm.www.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The network the device is on.
 */
public class NetStateUtil {

    /** "wifi", "2g", "3g", "4g", "5g", "mobile" (unknown mobile type), "other" or "none". */
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // A network that exists but is not yet connected counts as none.
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            // Any non-Wi-Fi, non-mobile transport maps to "other".
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return "other";
            }
            // The subtype is a TelephonyManager network type, grouped by generation. For example,
            // HSPAP (15) gives "3g" and LTE (13) gives "4g".
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return "3g";
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return "4g";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5g";
                default:
                    // An unknown subtype (0), or one not listed above, lands here.
                    return "mobile";
            }
        } catch (Exception e) {
            // A missing permission or system service also reports "none".
            return "none";
        }
    }

    public static String getOperatorName(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = manager.getNetworkOperatorName();
            // A null name becomes an empty string, as does any exception.
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
