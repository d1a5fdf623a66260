/*
 * Builds the "device" common parameter map. The first getInstance call reads build info,
 * identifiers, locale, carrier, screen metrics and a stored device level into static fields and
 * the static map. Each getParams call then refreshes the timestamp, gaid and network type, and on
 * target SDK 28 or higher also the id. It returns that same shared map.
 */
package com.selvotro.www.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.selvotro.www.logical.SELVOTROLogical;
import com.ftcomm.www.http.IFtHttpCommParams;
import com.ftcomm.www.utils.DisplayUtil;
import com.ftcomm.www.utils.FtUtil;
import com.ftcomm.www.utils.NetStateUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FTDeviceParams implements IFtHttpCommParams {

    private static FTDeviceParams mFTDeviceParams;
    private static Map<String, Object> deviceParams = new HashMap<String, Object>();
    private static String uuid;
    private static String deviceid;
    private static String androidId;
    private static String gps_adid;
    private static String osVersion;
    private static String deviceModel;
    private static String devicebrand;
    private static String sysLanguage;
    private static String devicecountry;

    private FTDeviceParams() {
    }

    /**
     * Only the first call's context is used for setup.
     */
    public synchronized static FTDeviceParams getInstance(Context context) {
        if (mFTDeviceParams == null) {
            mFTDeviceParams = new FTDeviceParams();
            initCommParams(context);
        }
        return mFTDeviceParams;
    }

    @Override
    public synchronized Map<String, Object> getParams() {

        // The timestamp is in whole seconds, cut down by integer division: 12345 ms gives "12".
        deviceParams.put("timestamp", (System.currentTimeMillis() / 1000) + "");
        // Concatenating with "" turns a null id into the text "null" until setAdid provides one.
        deviceParams.put("gaid", gps_adid + "");

        // From target SDK 28 on, id is the advertising id when it is non-empty and the
        // pseudo-unique uuid otherwise. Below 28 the uuid stored at setup stays.
        if (SELVOTROLogical.targetSdkVersion >= 28) {
            deviceParams.put("id", !TextUtils.isEmpty(gps_adid) ? gps_adid : uuid);
        }

        deviceParams.put("nw",
                NetStateUtil.getNetworkType(SELVOTROLogical.appContext));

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
            deviceParams.put("brand", devicebrand);// 品牌
            deviceParams.put("model", deviceModel);// 型号
            deviceParams.put("ua", "");// User-Agent
            deviceParams.put("carrier", NetStateUtil.getOperatorName(context));// 运营商(ATT / Sprint/ Verizon)
            deviceParams.put("os", "0");// 操作系统：0（Android）
            deviceParams.put("sysver", osVersion);// 操作系统版本(字符串)
            deviceParams.put("adid", androidId);// Android ID
            // At setup gps_adid is still null unless setAdid ran earlier. getParams overwrites
            // this entry on each call anyway.
            deviceParams.put("gaid", gps_adid);// googleAdid
            deviceParams.put("id", uuid);// UUID
            deviceParams.put("gp_installed",
                    FtUtil.checkGPInstalled(context));// google play is installed
            deviceParams.put("targetSdkVersion",
                    "" + SELVOTROLogical.targetSdkVersion);
            deviceParams.put("dvid", deviceid);// 设备ID(DID)

            deviceParams.put("lng", sysLanguage);// 系统语言
            deviceParams.put("country", devicecountry);// 设备国家
            deviceParams.put("type",
                    FtUtil.isPad1(context) ? "1" : "0");// 设备类型 0:手机，1:平板
            // The device level is read from shared preferences only once, with "" as the default,
            // so later changes to it are not sent.
            deviceParams.put("num",
                    SELVOTROLogical.mSharedPreferencesHelper.getSharedPreference(SELVOTROLogical.DEVICE_LEVEL_TAG, ""));

            // 设备详细度量信息
            JSONObject screen = new JSONObject();
            // Screen metrics go as a nested JSON object whose values are all strings.
            screen.put("w", DisplayUtil.getScreenRelatedWidthPixels(context)
                    + "");// 宽度
            screen.put("h", DisplayUtil.getScreenRelatedHeightPixels(context)
                    + "");// 高度
            screen.put("dpi", DisplayUtil.getScreenRelatedDensityDpi(context)
                    + "");// 屏幕 DPI
            screen.put("pxratio",
                    DisplayUtil.getScreenRelatedDensity(context) + "");// 像素比
            deviceParams.put("screen", screen);

            JSONObject geo = new JSONObject();
            geo.put("country", devicecountry); // 设备国家
            deviceParams.put("geo", geo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置 google play adid
     *
     * @param adid
     */
    public static void setAdid(String adid) {
        // The new value reaches the request at the next getParams call, through gaid and, on SDK
        // 28 or higher, id.
        FTDeviceParams.gps_adid = adid;
    }

    /**
     * 获取 google play adid
     *
     * @return adid
     */
    public static String getAdid() {
        return gps_adid;
    }
}
