/*
 * Processes the ad SDK's HTTP responses on the thread of the given Looper. Each Message carries an
 * FtResponse in obj and a ResponseHandleTag code in what. For INIT, LOAD and DISPLAY_BANNER, the
 * body is dumped to the message receiver and passed to dealGetConfigResult. That method hands a
 * successful reply to FORADSConfigManager; on failure it falls back to cached or file config at
 * init, or reports failed ad spaces on load. GET_BANNER_HEIGHT goes to getBannerHeightResult,
 * which answers the listener registered for the ad space id in the response's ext field.
 */
package com.calrono.www.logical;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.calrono.www.ForError;
import com.calrono.www.ads.AdType;
import com.calrono.www.ads.forAds.AdSpace;
import com.calrono.www.ads.forAds.ForAd;
import com.calrono.www.configs.FORADSConfigManager;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.listeners.AdListenerManager;
import com.calrono.www.listeners.IGetBannerHeightListener;
import com.calrono.www.utils.LogUtil;
import com.ftcomm.www.http.FtResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponseHandler extends Handler {
	private static final String TAG = "DataProcessHandler";
	public static final String ADSPACEID = "adspaceid_";
	
	public HttpResponseHandler(Looper looper) {
		super(looper);
	}
	
	@SuppressWarnings("unused")
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		try {
			// Responses that arrive before ApplicationContext.isInit is set are dropped, so no
			// config is stored and no listener is called.
			if (!ApplicationContext.isInit) {
				LogUtil.print("FORSdk not init.");
				LogUtil.sendMessageReceiver("FORSdk not init.");
				return;
			}
			// obj must be an FtResponse; any other object throws ClassCastException, which the
			// outer catch swallows.
			FtResponse response = (FtResponse) msg.obj;
			// An empty or non-JSON body still reaches its branch, which handles it as a failure;
			// its dump below shows an empty object.
			JSONObject result = new JSONObject();
			try {
				result = new JSONObject(response.getBody());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only these four tags are handled; other codes, such as the SEND_EVENT ones,
			// SINGLE_LOAD and REFRESH_BANNER, pass through with no effect.
			switch (msg.what) {
			case ResponseHandleTag.INIT:
				String initResult = "INIT 返回数据:\n";
				try {
					// toString(4) indents nested JSON by four spaces; if it fails, only the dump
					// is skipped and the response is still processed.
					initResult += result.toString(4);
					LogUtil.sendMessageReceiver(initResult);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				dealGetConfigResult(response, ResponseHandleTag.INIT);
				break;
			case ResponseHandleTag.LOAD:
				String loadResult = "LOAD 返回数据:\n";
				try {
					loadResult += result.toString(4);
					LogUtil.sendMessageReceiver(loadResult);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				dealGetConfigResult(response, ResponseHandleTag.LOAD);
				break;
			case ResponseHandleTag.DISPLAY_BANNER:
				String bannerResult = "LOADBANNER 返回数据:\n";
				try {
					bannerResult += result.toString(4);
					LogUtil.sendMessageReceiver(bannerResult);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dealGetConfigResult(response, ResponseHandleTag.DISPLAY_BANNER);
				break;
			case ResponseHandleTag.GET_BANNER_HEIGHT:
				String bannerHeightResult = "GET_BANNER_HEIGHT 返回数据:\n";
				try {
					bannerHeightResult += result.toString(4);
					LogUtil.sendMessageReceiver(bannerHeightResult);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				getBannerHeightResult(response);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理初始化及加载广告位信息的返回数据
	 * @param response
	 */
	@SuppressWarnings({ "unused", "deprecation" })
	private synchronized void dealGetConfigResult(FtResponse response, int loadType){
		// Success needs both HTTP 200 and a "result" field equal to "0"; anything else goes to the
		// failure branch for the load type.
		try {
			LogUtil.print(response.toString());
			// An empty or non-JSON body has no "result", so it takes the failure branch below.
			JSONObject result = new JSONObject();
			try {
				result = new JSONObject(response.getBody());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {

				ForAdsLog.i(ForAdsLog.INIT_TAG, "dealGetConfigResult");

			} catch (Exception e) {
				e.printStackTrace();
			}

			String str_result = null;
			try {
				str_result = result.getString("result");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			LogUtil.print("result === " + str_result);
			if (response.getCode() == 200 && "0".equals(str_result)){

				// INIT hands the whole response to the config manager; LOAD and DISPLAY_BANNER add
				// ad spaces from the parsed body and pass the load type along.
				if (loadType == ResponseHandleTag.INIT) {
					FORADSConfigManager.getInstance().obtainByHttp(response);
				} else {
					// optJSONArray gives null when "ads" is absent or not an array, so that case
					// and an empty array both take the no-ad path.
					JSONArray adspaces_json = result.optJSONArray("ads");
					if (adspaces_json == null || adspaces_json.length() < 1) {
						LogUtil.sendMessageReceiver("应用无返回广告位信息.");
						try {
							// ext is read as a JSON array of the requested ad space ids. For
							// ["a","b"], two placeholder AdSpaces of unknown type, invalid and not
							// displaying, are each reported through onAdFailedToLoad with
							// NO_AD_RETURN. If ext is not a JSON array, the exception is caught
							// and no listener is told.
							JSONArray ext_ads = new JSONArray(response.getExt());
							if (ext_ads.length() > 0) {
								for (int i = 0; i < ext_ads.length(); i++) {
									ForAd ad = new AdSpace();
									ad.setAd_type(AdType.UNKOWN.getId());
									ad.setValid(false);
									ad.setDisplaying(false);
									ad.setId(ext_ads.getString(i));
									AdListenerManager.getInstance().onAdFailedToLoad(ad, ForError.NO_AD_RETURN);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						FORADSConfigManager.getInstance().addAdSpaces(result, loadType);
					}
				}
			} else {
				// At init, a failed request falls back to the cached config stored under
				// ADSPACESCONFIG when it is non-empty, otherwise to obtainByFile; for other load
				// types the failure is only logged.
				if (loadType == ResponseHandleTag.INIT) {
					LogUtil.sendMessageReceiver("检查是否有本地缓存数据...");
					String configStr = FORADSSDKLogical.mSharedPreferencesHelper.getSharedPreference(FORADSConfigManager.ADSPACESCONFIG,"").toString();
					if (!TextUtils.isEmpty(configStr)) {
						LogUtil.sendMessageReceiver("发现本地缓存数据");
						LogUtil.sendMessageReceiver("使用本地缓存数据进行初始化...");
						FORADSConfigManager.getInstance().obtainByCache();
					} else {
						LogUtil.sendMessageReceiver("没有发现本地缓存数据");
						FORADSConfigManager.getInstance().obtainByFile();
					}
				} else {
					LogUtil.print("HTTP ERROR.");
					try {
						ForAdsLog.i(ForAdsLog.INIT_TAG, "HTTP ERROR.");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			LogUtil.sendMessageReceiver("服务器返回数据错误！");
			e.printStackTrace();
			return ;
		}
	}

	/**
	 * 2008 获取横幅广告高度
	 * @param response
	 */
	private void getBannerHeightResult(FtResponse response) {
		// ext carries the ad space id of the request; if no listener is registered for it, the
		// reply is discarded.
		String adspaceId = response.getExt();
		IGetBannerHeightListener listener = FORADSSDKLogical.getInstance().getBannerHeightListener(adspaceId);
		if (listener == null) {
			LogUtil.print("getBannerHeightResult >> IGetBannerHeightListener is null");
			return;
		}
		try {
			LogUtil.print(response.toString());
			// Empty bodies, non-success replies, empty ads and unmatched ids all report a height
			// of 0 instead of skipping the callback.
			if (TextUtils.isEmpty(response.getBody())) {
				listener.onBannerHeightCallback(0);
				return ;
			}
			JSONObject result = new JSONObject(response.getBody());
			String str_result = result.getString("result");
			LogUtil.print("result === " + str_result);
			if (response.getCode() == 200 && "0".equals(str_result)){
				// getJSONArray throws when "ads" is missing, so that case reaches the catch below
				// and reports 0.
				JSONArray adspaces_json = result.getJSONArray("ads");
				if (adspaces_json == null || adspaces_json.length() < 1) {
					LogUtil.sendMessageReceiver("getBannerHeightResult >> 应用无返回广告位信息.");
					listener.onBannerHeightCallback(0);
				} else {
					// Gson maps each element of ads onto AdSpace; the first entry whose id equals
					// ext gets its height computed against the current activity.
					ArrayList<AdSpace> adSpaces = new Gson().fromJson(adspaces_json.toString(), new TypeToken<ArrayList<AdSpace>>() {}.getType());
					//	查询到当前广告位后跳出。
					for (AdSpace as : adSpaces) {
						if (as.getId().equals(adspaceId)) {
							int bannerHeight = FORADSSDKLogical.getInstance().getBannerHeight(ApplicationContext.mActivity, as);
							listener.onBannerHeightCallback(bannerHeight);
							return;
						}
					}
					LogUtil.print("getBannerHeightResult >> 没有找到广告位信息");
					listener.onBannerHeightCallback(0);
				}
			} else {
				listener.onBannerHeightCallback(0);
			}
		} catch (JSONException e) {
			LogUtil.sendMessageReceiver("getBannerHeightResult >> 服务器返回数据错误！");
			e.printStackTrace();
			listener.onBannerHeightCallback(0);
			return ;
		}
	}
	
}
