/*
 * Builds the app-level common parameters attached to HTTP requests. The first getInstance call
 * creates the singleton and fills one static map with the app name, version name, package name, a
 * fixed SDK version string and the Unity SDK version; later calls reuse that map. getParams
 * refreshes only the "id" entry and returns the shared map itself, so every caller sees and
 * changes the same object.
 */
package com.calrono.www.http;

import android.content.Context;

import com.calrono.www.context.ApplicationContext;
import com.ftcomm.www.http.IFtHttpCommParams;
import com.ftcomm.www.utils.FtUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * APP 基础数据实现 
 *
 */
public class FtAppParams implements IFtHttpCommParams{
	
	/**
	 * FTSDK应用基本信息
	 * */
	private static String bundle;
	private static String ver;
	private static String name;
	private static String id;
	private static String sdkver;
	
	private static Map<String, Object> appParams = new HashMap<String, Object>();

	private static FtAppParams mFTAppParams;

	private FtAppParams() {
	}

	/**
	 * Only the Context from the first call is used; later Contexts are ignored because the map is
	 * already filled.
	 */
	public static synchronized FtAppParams getInstance(Context context) {
		if (mFTAppParams == null) {
			mFTAppParams = new FtAppParams();
			initCommParams(context);
		}
		return mFTAppParams;
	}

	@Override
	public synchronized Map<String, Object> getParams() {
		// Read on every call, so an appKey set after the first getInstance still reaches requests.
		appParams.put("id", ApplicationContext.appKey);
		return appParams;
	}
	
	/**
	 * init start
	 * */
	private static void initCommParams(Context context) {
		name = FtUtil.getAppName(context);
		ver = FtUtil.getVersionName(context);
		bundle = context.getPackageName();
		try {
			appParams.put("name", name);
			appParams.put("ver", ver);
			appParams.put("bundle", bundle);
			appParams.put("sdkver", "4.3.0");
			appParams.put("unity_sdk_ver", ApplicationContext.unitySDKVer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
