/*
 * Adds extension fields to requests: package_id from ApplicationContext.userTag and an attribution
 * object, both rewritten on every getParams call into one shared static map. In debug mode
 * attribution comes first from a value saved in shared preferences, falling back to the live
 * lookup; otherwise it comes straight from the live lookup. The live lookup asks PELDEVOLogical
 * for appsflyer data and turns every failure (method missing, exception, empty or unparsable text)
 * into an empty JSONObject, so that path always returns an object.
 */
package com.calrono.www.http;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.calrono.www.context.ApplicationContext;
import com.calrono.www.context.Const;
import com.calrono.www.logical.FORADSSDKLogical;
import com.calrono.www.utils.LogUtil;
import com.calrono.www.utils.SharedPreferencesHelper;
import com.ftcomm.www.http.IFtHttpCommParams;
import com.ftcomm.www.utils.ClazzUtils;
import com.peldevo.www.logical.PELDEVOLogical;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扩展字段 
 *
 */
public class FtExtParams implements IFtHttpCommParams{

	private static Map<String, Object> commParams = new HashMap<String, Object>();

	private static FtExtParams mFTCommParams;

	private FtExtParams() {
	}

	public static synchronized FtExtParams getInstance(Context context) {
		if (mFTCommParams == null) {
			mFTCommParams = new FtExtParams();
			initCommParams(context);
		}
		return mFTCommParams;
	}

	@Override
	public synchronized Map<String, Object> getParams() {
		commParams.put("package_id",ApplicationContext.userTag);
		// getDebugAttribute can return null when the preferences helper is not set yet, in which
		// case a null attribution is stored.
		commParams.put("attribution", ApplicationContext.isDebug?getDebugAttribute():getAttribution());

		return commParams;
	}

	/**
	 * init start
	 * */
	private static void initCommParams(Context context) {
		
	}

	/**
	 * 调用渠道归因
	 */
	public JSONObject getAttribution() {
		// Checks by reflection that PELDEVOLogical has getAttributionData(Activity, String) before
		// calling it. A missing or older BI SDK then gives an empty object rather than an error.
		boolean methodIsValid = ClazzUtils.methodIsValid("com.peldevo.www.logical.PELDEVOLogical", "getAttributionData", Activity.class,
				String.class);
		if(!methodIsValid) {
			LogUtil.print("BI SDK不可用或BISDK版本低于2.7.0");
			return new JSONObject();
		}
		String attributionData = null;
		// An exception leaves attributionData null, and the emptiness check below then returns an
		// empty object.
		try {
			attributionData = PELDEVOLogical.getInstance().getAttributionData(ApplicationContext.mActivity,"appsflyer");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(TextUtils.isEmpty(attributionData)){
			LogUtil.print("获得的归因为null");
			return new JSONObject();
		}
		JSONObject attribution = null;
		try {
			attribution = new JSONObject(attributionData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when the text could not be parsed as a JSON object.
		if (attribution == null) {
			attribution = new JSONObject();
		}
		return attribution;
	}

	public JSONObject getDebugAttribute() {
		// A static helper owned by FORADSSDKLogical; it is null until that class sets it.
		SharedPreferencesHelper mSharedPreferencesHelper = FORADSSDKLogical.mSharedPreferencesHelper;
		if(mSharedPreferencesHelper == null)
			return null;

		String debugAttribution = (String) mSharedPreferencesHelper.getSharedPreference(Const.SP_KEY_DEBUG_ATTRIBUTION, "");
		JSONObject attribution = null;
		// When nothing valid is saved under the debug key, parsing throws, the message is sent,
		// and the live attribution below is used instead.
		try {
			attribution = new JSONObject(debugAttribution);
		} catch (JSONException e) {
			LogUtil.sendMessageReceiver("没有debug 归因信息");
		}
		if (attribution == null) {
			attribution = getAttribution();
		}
		return attribution;
	}
}
