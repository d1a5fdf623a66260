/*
 * Builds the shared map of device fields sent as common HTTP parameters. The first getInstance
 * call fills its fixed fields from Build, FtUtil, NetStateUtil and the stored device level. Every
 * getParams call then rewrites timestamp, gaid, id and nw in that same map and returns it, so the
 * latest value passed to setAdid shows up on the next call.
 */
package com.selvotro.www.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.selvotro.www.logical.SELVOTROLogical;
import com.ftcomm.www.http.IFtHttpCommParams;
import com.ftcomm.www.utils.FtUtil;
import com.ftcomm.www.utils.NetStateUtil;

import java.util.HashMap;
import java.util.Map;

public class FTLogDeviceParams implements IFtHttpCommParams {
    private static FTLogDeviceParams mFTDeviceParams;
    /**
     * Returned by reference from getParams, so every caller holds the one map that later calls
     * keep changing.
     */
    private static Map<String, Object> deviceParams = new HashMap<>();

    // 公共参数定义
    private static String osVersion;
    private static String deviceModel;
    private static String sysLanguage;
    private static String devicebrand;
    private static String androidId;
    private static String deviceid;
    private static String uuid;
    private static String gps_adid;

    private static String devicecountry;

    private FTLogDeviceParams() {

    }

    /**
     * 初始化
     */
    public static synchronized FTLogDeviceParams getInstance(Context context) {
        if (mFTDeviceParams == null) {
            mFTDeviceParams = new FTLogDeviceParams();
            // Runs only on the call that creates the instance; the Context passed to any later
            // call is ignored.
            initCommParams(context);
        }

        return mFTDeviceParams;
    }

    @Override
    public synchronized Map<String, Object> getParams() {
        // Whole seconds as text, e.g. 12345678 ms gives "12345".
        deviceParams.put("timestamp", System.currentTimeMillis() / 1000 + "");
        // Concatenation turns an unset gaid into the text "null".
        deviceParams.put("gaid", gps_adid + "");
        // Below target API 28, id keeps the uuid set at init; from 28 on it prefers gaid and falls
        // back to uuid when gaid is null or empty.
        if (SELVOTROLogical.targetSdkVersion >= 28) {
            deviceParams.put("id", TextUtils.isEmpty(gps_adid) ? uuid : gps_adid);
        }
        deviceParams.put("nw", NetStateUtil.getNetworkType(SELVOTROLogical.appContext));
        return deviceParams;
    }

    private static void initCommParams(Context context) {
        osVersion = Build.VERSION.RELEASE;
        deviceModel = Build.MODEL;
        devicebrand = Build.BRAND;
        deviceid = FtUtil.getDeviceId(context);
        uuid = FtUtil.getUniquePsuedoID();
        androidId = FtUtil.getAndroidId(context);
        sysLanguage = FtUtil.getLocalLanguage();
        devicecountry = FtUtil.getLocalCountry();
        try {
            deviceParams.put("brand", devicebrand);
            deviceParams.put("model", deviceModel);
            deviceParams.put("ua", "");
            deviceParams.put("carrier", NetStateUtil.getOperatorName(context));
            deviceParams.put("os", "0");
            deviceParams.put("sysver", osVersion);
            deviceParams.put("targetSdkVersion", "" + SELVOTROLogical.targetSdkVersion);
            deviceParams.put("adid", androidId);
            deviceParams.put("gaid", gps_adid);
            deviceParams.put("id", uuid);
            deviceParams.put("dvid", deviceid);
            deviceParams.put("lng", sysLanguage);
            deviceParams.put("country", devicecountry);
            deviceParams.put("type", FtUtil.isPad1(context) ? "1" : "0");
            // Needs SELVOTROLogical.mSharedPreferencesHelper to have been set by init; otherwise
            // the exception is caught and num is left out.
            deviceParams.put("num", SELVOTROLogical.mSharedPreferencesHelper.getSharedPreference(SELVOTROLogical.DEVICE_LEVEL_TAG, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAdid(String gps_adid) {
        FTLogDeviceParams.gps_adid = gps_adid;
    }

    public static String getAdid() {
        return gps_adid;
    }

}
