/*
 * Builds the device, network and locale parameters for requests. Fixed device facts are read once,
 * when the first getInstance call builds the singleton, and stored both in static fields and in
 * one shared map. Each getParams call then rewrites the changing entries (timestamp, gaid, userid,
 * network type, screen orientation) and returns that same map. setAdid only changes the field, so
 * a new advertising id appears in the map on the next getParams call.
 */
package com.calrono.www.http;

import android.content.Context;
import android.text.TextUtils;

import com.calrono.www.context.ApplicationContext;
import com.calrono.www.logical.FORADSSDKLogical;
import com.ftcomm.www.http.IFtHttpCommParams;
import com.ftcomm.www.utils.DisplayUtil;
import com.ftcomm.www.utils.FtUtil;
import com.ftcomm.www.utils.NetStateUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Device 基础数据实现 ，设备信息、网络信息、国际化信息....
 * 
 */
public class FtDeviceParams implements IFtHttpCommParams {

	/**
	 * 设备信息
	 * */
	private static String osVersion;
	private static String deviceModel;
	private static String devicebrand;
	private static String deviceid;
	private static String gaid;
	private static String uuid;
	private static String androidId;
	private static String sysLanguage;
	private static String devicecountry;

	private static Map<String, Object> deviceParams = new HashMap<String, Object>();

	private static FtDeviceParams mFTDeviceParams;

	private FtDeviceParams() {
	}

	/**
	 * Synchronized so that only one thread runs initCommParams; the static getters return null
	 * until this has run once.
	 */
	public static synchronized FtDeviceParams getInstance(Context context) {
		if (mFTDeviceParams == null) {
			mFTDeviceParams = new FtDeviceParams();
			initCommParams(context);
		}
		return mFTDeviceParams;
	}

	@Override
	public synchronized Map<String, Object> getParams() {
		// Seconds since the epoch as a string; for example 12345678 ms gives "12345".
		deviceParams.put("timestamp", "" + System.currentTimeMillis() / 1000L);
		// Concatenation turns a null gaid into the text "null" instead of leaving the value null.
		deviceParams.put("gaid", "" + gaid);

		int targetSdkVersion = ApplicationContext.targetSdkVersion;
		// The key is only added from target SDK 28 up; because the map is shared, once added it
		// stays on later calls.
		if (targetSdkVersion >= 28) {
			String userid = gaid;
			// Falls back to the pseudo-unique id when gaid is null or empty.
			if (TextUtils.isEmpty(userid)) {
				userid = uuid;
			}
			deviceParams.put("userid", userid);
		}

		deviceParams.put("nw", NetStateUtil.getNetworkType(ApplicationContext.appContext));
		// "1" for portrait, "2" otherwise; it is read from the current activity on each call.
		deviceParams.put("screen_type", DisplayUtil.isScreenPortrait(ApplicationContext.mActivity) ? "1" : "2");
		return deviceParams;
	}

	/**
	 * init start
	 * */
	private static void initCommParams(Context context) {
		osVersion = android.os.Build.VERSION.RELEASE;
		deviceModel = android.os.Build.MODEL;
		devicebrand = android.os.Build.BRAND;
		deviceid = FtUtil.getDeviceId(context);
		uuid = FtUtil.getUniquePsuedoID();
		androidId = FtUtil.getAndroidId(context);
		sysLanguage =  FtUtil.getLocalLanguage();
		devicecountry = FtUtil.getLocalCountry();

		try {
			deviceParams.put("make", devicebrand);
			deviceParams.put("brand", devicebrand);
			deviceParams.put("model", deviceModel);
			deviceParams.put("ua", "");
			deviceParams.put("carrier", NetStateUtil.getOperatorName(context));
			deviceParams.put("os", "0");
			deviceParams.put("osv", osVersion);
			deviceParams.put("sysver", osVersion);
			deviceParams.put("adid", androidId);
			// Holds whatever gaid was at init time (null unless setAdid ran earlier); getParams
			// overwrites it on every call.
			deviceParams.put("gaid", gaid);
			deviceParams.put("dvid", deviceid);
			deviceParams.put("sdkVer", "4.3.0");
			deviceParams.put("unitySdkVer", ApplicationContext.unitySDKVer);
			deviceParams.put("unityVer", ApplicationContext.unityVer);
			deviceParams.put("targetSdkVersion", ApplicationContext.targetSdkVersion + "");
			deviceParams.put("lng", sysLanguage);
			deviceParams.put("country", devicecountry);
			String type = "0";
			if (FtUtil.isPad1(context))
				type = "1";
			deviceParams.put("type", type);
			// This is the last put, so if the helper is still null the exception is caught here
			// and only "num" is missing from the map.
			deviceParams.put("num", FORADSSDKLogical.mSharedPreferencesHelper.getSharedPreference(FORADSSDKLogical.DEVICE_LEVEL_TAG,""));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also feeds "userid" on the next getParams call when the target SDK is 28 or higher.
	 */
	public static void setAdid(String adid){
		gaid = adid;
	}

	public static String getAdid(){
		return gaid;
	}

	public static String getOsVersion() {
		return osVersion;
	}

	public static String getDeviceModel() {
		return deviceModel;
	}

	public static String getDevicebrand() {
		return devicebrand;
	}

	public static String getDeviceid() {
		return deviceid;
	}

	public static String getGaid() {
		return gaid;
	}

	public static String getAndroidId() {
		return androidId;
	}

	public static String getSysLanguage() {
		return sysLanguage;
	}

	public static String getDevicecountry() {
		return devicecountry;
	}

	public static String getUuid() {
		return uuid;
	}
}
