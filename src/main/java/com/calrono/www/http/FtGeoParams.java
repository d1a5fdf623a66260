/*
 * Supplies the geographic parameters for requests. The singleton holds one shared map and sets up
 * nothing at creation; each getParams call puts only "country", read again from the current
 * locale, so a locale change shows up on the next request.
 */
package com.calrono.www.http;

import android.content.Context;

import com.ftcomm.www.http.IFtHttpCommParams;
import com.ftcomm.www.utils.FtUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * GEO 基础数据实现
 * */
public class FtGeoParams implements IFtHttpCommParams{

	/**
	 *GEO信息
	 * */
	
	private static Map<String, Object> commParams = new HashMap<String, Object>();

	private static FtGeoParams mFTCommParams;

	private FtGeoParams() {
	}

	public static synchronized FtGeoParams getInstance(Context context) {
		if (mFTCommParams == null) {
			mFTCommParams = new FtGeoParams();
			initCommParams(context);
		}
		return mFTCommParams;
	}

	@Override
	public synchronized Map<String, Object> getParams() {
		
		commParams.put("country", FtUtil.getLocalCountry());
		return commParams;
	}

	/**
	 * init start
	 * */
	private static void initCommParams(Context context) {
	}
}
