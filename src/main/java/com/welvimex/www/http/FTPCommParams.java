/*
 * Supplies the app-level parameters added to every request. The platform flag, package name,
 * version name and app ID are captured once, on the first getInstance call. getParams then stamps
 * a fresh Unix time in seconds before returning the same shared map.
 */
package com.welvimex.www.http;

import android.content.Context;

import com.ftcomm.www.http.IFtHttpCommParams;
import com.welvimex.www.logical.WELVIMEXLogical;
import com.welvimex.www.models.FTPConfig;
import com.welvimex.www.utils.Util;

import java.util.HashMap;
import java.util.Map;

// Common params.
public class FTPCommParams implements IFtHttpCommParams {

	private static FTPCommParams mFTCommParams;

	private static Map<String, Object> commParams = new HashMap<String, Object>();

	private FTPCommParams() {
	}

	public static synchronized FTPCommParams getInstance(Context context) {
		if (mFTCommParams == null) {
			mFTCommParams = new FTPCommParams();
			initCommParams(context);
		}
		return mFTCommParams;
	}
	
	@Override
	public synchronized Map<String, Object> getParams() {
		// The time is in seconds, not milliseconds: a clock value of 12345678 ms is sent as
		// "12345".
		commParams.put("time", System.currentTimeMillis() / 1000 + "");
		return commParams;
	}

	private static void initCommParams(Context context) {
		// If reading the version name or the app ID throws, the keys after the failing put stay
		// missing for the life of the process, because the singleton has already been created.
		try {
			commParams.put("system", "1");
			commParams.put("package_name", WELVIMEXLogical.appContext.getPackageName());
			commParams.put("appver", Util.getVersionName(WELVIMEXLogical.appContext));
			commParams.put("app_id", FTPConfig.getInstance(WELVIMEXLogical.appContext).getFTP().getAppId());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
