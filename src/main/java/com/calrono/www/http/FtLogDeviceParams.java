/*
 * Builds a smaller device parameter set for log requests. Fixed device and locale facts are read
 * once when the first getInstance call builds the singleton, while getParams rewrites timestamp,
 * gaid and network type on each call and returns the same shared map. There is no userid,
 * screen_type or num entry. Its advertising id field is separate from FtDeviceParams, so an id
 * must be passed to both setAdid methods to reach both maps.
 */
package com.calrono.www.http;

import android.content.Context;

import com.calrono.www.context.ApplicationContext;
import com.ftcomm.www.http.IFtHttpCommParams;
import com.ftcomm.www.utils.FtUtil;
import com.ftcomm.www.utils.NetStateUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 在Log接口用到的  Device 基础数据实现 ，设备信息、网络信息、国际化信息....
 * 
 */
public class FtLogDeviceParams implements IFtHttpCommParams {
	/**
	 * 设备信息
	 * */
	private static String osVersion;
	private static String deviceModel;
	private static String devicebrand;
	private static String deviceid;
	private static String gps_adid;
	private static String uuid;
	private static String androidId;
	private static String sysLanguage;
	private static String devicecountry;
	private static Map<String, Object> deviceParams = new HashMap<String, Object>();
	private static FtLogDeviceParams mFTDeviceParams;

	private FtLogDeviceParams() {
	}

	public static synchronized FtLogDeviceParams getInstance(Context context) {
		if (mFTDeviceParams == null) {
			mFTDeviceParams = new FtLogDeviceParams();
			initCommParams(context);
		}
		return mFTDeviceParams;
	}

	@Override
	public synchronized Map<String, Object> getParams() {
		deviceParams.put("timestamp", "" + System.currentTimeMillis() / 1000L);
		// A null gps_adid becomes the text "null" here.
		deviceParams.put("gaid", "" + gps_adid);
		deviceParams.put("nw", NetStateUtil.getNetworkType(ApplicationContext.appContext));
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
			deviceParams.put("brand", devicebrand);
			deviceParams.put("model", deviceModel);
			deviceParams.put("ua", "");
			deviceParams.put("carrier", NetStateUtil.getOperatorName(context));
			deviceParams.put("os", "0");
			deviceParams.put("sysver", osVersion);
			deviceParams.put("adid", androidId);
			// Holds whatever gps_adid was at init time; getParams overwrites it on every call.
			deviceParams.put("gaid", gps_adid);
			deviceParams.put("targetSdkVersion", ApplicationContext.targetSdkVersion + "");
			deviceParams.put("dvid", deviceid);
			deviceParams.put("lng", sysLanguage);
			deviceParams.put("country", devicecountry);
			String type = "0";
			// "1" when FtUtil.isPad1 reports a tablet, otherwise "0".
			if (FtUtil.isPad1(context))
				type = "1";
			deviceParams.put("type", type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only changes the field; the new value reaches the map on the next getParams call.
	 */
	public static void setAdid(String adid){
		gps_adid = adid;
	}

	public static String getAdid(){
		return gps_adid;
	}
}
