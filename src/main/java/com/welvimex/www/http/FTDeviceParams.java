/*
 * Builds the device description that is attached to HTTP requests as a shared parameter map. The
 * first getInstance call fills the map once from Build fields and Util helpers. Later getParams
 * calls refresh only the advertising ID and the network type, then hand back the same map. The
 * advertising ID arrives asynchronously: each getInstance call that finds it empty starts another
 * lookup, and setAdid can set it directly, so early requests may go out without a real ID.
 */
package com.welvimex.www.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ftcomm.www.http.IFtHttpCommParams;
import com.welvimex.www.logical.WELVIMEXLogical;
import com.welvimex.www.utils.NetStateUtil;
import com.welvimex.www.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class FTDeviceParams implements IFtHttpCommParams {

	private static FTDeviceParams mFTCommParams;

	private static String osVersion;
	private static String deviceModel;
	private static String deviceid;
	private static String gps_adid;
	private static String sysLanguage;
	private static String devicecountry;
	private static String androidId;
	private static String devicebrand;
	
	private static String keyHash;

	/**
	 * One static map is shared by all callers and changed in place, so getParams returns this same
	 * object every time instead of a copy.
	 */
	private static Map<String, Object> deviceParams = new HashMap<String, Object>();

	private FTDeviceParams() {
	}

	public static synchronized FTDeviceParams getInstance(Context context) {
		if (mFTCommParams == null) {
			mFTCommParams = new FTDeviceParams();
			initCommParams(context);
		}

		// The lookup runs against WELVIMEXLogical.mActivity, not the passed context. Its result is
		// written to gps_adid whenever the callback fires.
		if(TextUtils.isEmpty(gps_adid)) {
			Util.getGoogleAdid(WELVIMEXLogical.mActivity, new Util.GetGoogleAdidCallBack() {
				@Override
				public void onResult(String result) {
					gps_adid = result;
				}
			});
		}
		return mFTCommParams;
	}

	@Override
	public synchronized Map<String, Object> getParams() {
	
		// String concatenation turns a still-null ID into the text "null", so the "gaid" key is
		// present even before the lookup finishes.
		deviceParams.put("gaid", gps_adid + "");		
		deviceParams.put("nw", NetStateUtil.getNetworkType(WELVIMEXLogical.appContext));
		
		return deviceParams;
	}

	private static void initCommParams(Context context) {

		osVersion = Build.VERSION.RELEASE;
		deviceModel = Build.MODEL;
		devicebrand = Build.BRAND;

		deviceid = Util.getDeviceId(WELVIMEXLogical.appContext);

		androidId = Util.getAndroidId(WELVIMEXLogical.appContext);
		sysLanguage = Util.getLocalLanguage();
		devicecountry = Util.getLocalCountry();
		// The entries are put one after another inside a single try. An exception from any helper
		// leaves out the keys after it, and because the singleton is already set, this method is
		// not run again to fill them.
		try {
			deviceParams.put("brand", devicebrand);
			deviceParams.put("model", deviceModel);
			deviceParams.put("ua", "");
			deviceParams.put("sysver", osVersion);
			deviceParams.put("gaid", gps_adid);
			deviceParams.put("dvid", deviceid);
			deviceParams.put("sdkVer", "3.6.0");
			deviceParams.put("unitySdkVer", WELVIMEXLogical.unitySDKVer);
			deviceParams.put("unityVer", WELVIMEXLogical.unityVer);
			deviceParams.put("lng", sysLanguage);
			deviceParams.put("type", Util.isPad1(WELVIMEXLogical.appContext)?"1":"0");
			deviceParams.put("keyhash", Util.getKeyHash(WELVIMEXLogical.appContext));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setAdid(String adid) {
		FTDeviceParams.gps_adid = adid;
	}

	public static String getAdid() {
		return gps_adid;
	}

}
