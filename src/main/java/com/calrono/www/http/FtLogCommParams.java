/*
 * Supplies the fixed common parameters for log requests: appid, system "1" and the app version
 * code. All three are stored once, when the first getInstance call builds the singleton, and
 * getParams returns the same map without refreshing anything. An appKey set after that first call
 * therefore never reaches this map, unlike FtAppParams, which re-reads it on every call.
 */
package com.calrono.www.http;

import android.content.Context;

import com.calrono.www.context.ApplicationContext;
import com.ftcomm.www.http.IFtHttpCommParams;
import com.ftcomm.www.utils.FtUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 公共参数类 ，包含：
 * appid,appver,
 * system=1为Android平台；
 * 
 */
public class FtLogCommParams implements IFtHttpCommParams{

	private static Map<String, Object> commParams = new HashMap<String, Object>();

	private static FtLogCommParams mFTCommParams;

	private FtLogCommParams() {
	}

	public static synchronized FtLogCommParams getInstance(Context context) {
		if (mFTCommParams == null) {
			mFTCommParams = new FtLogCommParams();
			initCommParams(context);
		}
		return mFTCommParams;
	}

	@Override
	public synchronized Map<String, Object> getParams() {
		return commParams;
	}

	/**
	 * init start
	 * */
	private static void initCommParams(Context context) {

		try {
			// Captured once here; a later change to appKey is not seen by this map.
			commParams.put("appid", ApplicationContext.appKey);
			commParams.put("system", "1");
			commParams.put("appver", FtUtil.getVersionCode(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
