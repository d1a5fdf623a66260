/*
 * Sends bid requests for an ad space to the ad server. A lazily built singleton owns one
 * FtRetrofit connection, the ForBiddingServiceApi proxy made from it and a response handler on its
 * own worker thread. All three are static, so every instance returned after init shares them.
 * getInstance must run after ApplicationContext.isInit is set. requestBidding then turns the ad
 * space and its bidders' tokens into JSON and posts it, and the result goes to the caller's
 * callback.
 */
package com.calrono.www.http;

import android.text.TextUtils;

import com.calrono.www.ads.forAds.ForBidAdSpace;
import com.calrono.www.ads.platformAds.PlatformBidAdSpace;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.context.Const;
import com.calrono.www.logical.DataProcessThread;
import com.calrono.www.logical.FORADSSDKLogical;
import com.calrono.www.logical.HttpResponseHandler;
import com.calrono.www.utils.LogUtil;
import com.ftcomm.www.http.FtRequest;
import com.ftcomm.www.http.FtResponse;
import com.ftcomm.www.http.FtRetrofit;
import com.ftcomm.www.http.IFtHttpCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForBiddingAgency {
    /**
     * Default base URL, and the only one getHttpUrl returns when ApplicationContext.isDebug is
     * false.
     */
    public static String httpUrl = "https://adserver.example";

    /**
     * Debug-only override read by getHttpUrl; a null or empty value falls back to httpUrl.
     */
    private static String tmp_httpUrl;

    //广告请求地址，用于发出请求并接收
    private static FtRetrofit mFTRetrofit;
    private static ForBiddingServiceApi api;

    private static ForBiddingAgency mForBiddingAgency;
    /**
     * Once the connection exists, the new value becomes its base URL at once, whatever isDebug is.
     * Before that, it only counts through getHttpUrl when the connection is built in debug mode.
     */
    public static void setTmp_httpUrl(String tmp_httpUrl) {
        ForBiddingAgency.tmp_httpUrl = tmp_httpUrl;
        if (mFTRetrofit!=null) {
            mFTRetrofit.setBaseUrl(tmp_httpUrl);
        }
    }
    //请求响应的处理Handler
    public static HttpResponseHandler mHttpResponseHandler;

    private ForBiddingAgency(){
    }

    /**
     * Before init, each call returns a new bare instance whose requestBidding throws, because api
     * stays null; the singleton, the worker thread and the connection get built only after
     * ApplicationContext.isInit is true.
     */
    public static synchronized ForBiddingAgency getInstance(){
        if (!ApplicationContext.isInit){
            LogUtil.print("FORSdk not init.");
            return new ForBiddingAgency();
        }
        // The singleton is also rebuilt while api is null, so a connection that failed in the
        // catch below is tried again on the next call.
        if (mForBiddingAgency==null || api==null){
            synchronized (ForBiddingAgency.class){
                if (mForBiddingAgency==null || api==null){
                    mForBiddingAgency = new ForBiddingAgency();
                    // The handler is made on this worker thread's looper and handed to the
                    // connection through setmResponseHandler.
                    DataProcessThread thread = new DataProcessThread("FORSDKResponseHandleThread");
                    thread.start();
                    mHttpResponseHandler = new HttpResponseHandler(thread.getLooper());

                    try {
                        // The connection uses a 5 second connect timeout and sends the app key as
                        // the app_id header and as the MD5 key. It adds the geo, device, app and
                        // ext common parameters and a response decrypt filter; the aspect callback
                        // only logs each request.
                        mFTRetrofit = FtRetrofit.getConnection(getHttpUrl())
                                .setConnectTimeoutMills(5000)
                                .setMD5(false)
                                .setMd5Key(ApplicationContext.appKey)
                                .addHttpHeader("app_id",ApplicationContext.appKey)
                                .addCommonparams("geo",FtGeoParams.getInstance(ApplicationContext.appContext))
                                .addCommonparams("device",FtDeviceParams.getInstance(ApplicationContext.appContext))
                                .addCommonparams("app",FtAppParams.getInstance(ApplicationContext.appContext))
                                .addCommonparams("ext",FtExtParams.getInstance(ApplicationContext.appContext))
                                .addResponseFilter(new FtResponseDecryptFilter())
                                .setmResponseHandler(mHttpResponseHandler)
                                .setmAspectResponse(new IFtHttpCallBack() {
                                    @Override
                                    public void onResponse(int tag, FtRequest request, FtResponse response, String message) {
                                        LogUtil.print("for bid request >> "+request);
                                    }
                                });
                        api = mFTRetrofit.creatService(ForBiddingServiceApi.class,true,"forsdk", ApplicationContext.mActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // api stays null, so the next call builds the agency again on a new thread.
                        thread.quit();
                    }
                }
            }
        }
        // This runs on every call past the init check, even right after a failed build, and logs
        // the URL that getHttpUrl resolves now.
        LogUtil.sendMessageReceiver("广告请求接口: "+getHttpUrl());
        return mForBiddingAgency;
    }

    public void setHttpUrl(String httpUrl) {
        mFTRetrofit.setBaseUrl(httpUrl);
    }

    public static String getHttpUrl() {
        // For example, isDebug true with tmp_httpUrl set gives tmp_httpUrl; isDebug true with it
        // empty, or isDebug false, gives httpUrl.
        return ApplicationContext.isDebug? (TextUtils.isEmpty(tmp_httpUrl)?httpUrl:tmp_httpUrl): httpUrl;
    }

    /**
     * 请求竞价广告
     * @param adSpace
     * @param httpCallBack
     * @throws Exception also when the SDK or its connection is not ready, so the caller loads its
     * waterfall.
     */
    public void requestBidding(ForBidAdSpace adSpace, IFtHttpCallBack httpCallBack) throws Exception {
        if (!ApplicationContext.isInit || api==null){
            LogUtil.print("FORSdk not init.");
            throw new Exception("FORSdk not init.");
        }
        // A null ad space returns without calling httpCallBack, so the caller hears nothing in
        // that case.
        if (adSpace==null){
            return;
        }
        JSONObject adObj = new JSONObject();
        adObj.put("id",adSpace.getId());
        adObj.put("type",adSpace.getAd_type());
        adObj.put("rule_id",adSpace.getRule_id());
        adObj.put("group_id",adSpace.getGroup_id());
        JSONArray tokenArray = new JSONArray();
        // Only bidders with a non-empty token are added, each as an object with token and id. For
        // example, three bids with one empty token give two entries.
        for (PlatformBidAdSpace bidAdSpace: adSpace.getBids()){
            if (TextUtils.isEmpty(bidAdSpace.getToken())){
                continue;
            }
            JSONObject tokenObj = new JSONObject();
            tokenObj.put("token",bidAdSpace.getToken());
            tokenObj.put("id",bidAdSpace.getId());
            // In debug mode each entry also carries a test flag read from shared preferences,
            // which is false when unset.
            if (ApplicationContext.isDebug){
                boolean isTest = (Boolean) FORADSSDKLogical.mSharedPreferencesHelper.getSharedPreference(Const.SP_KEY_BID_TEST_STATE,Boolean.valueOf(false));
                tokenObj.put("test",isTest);
            }
            tokenArray.put(tokenObj);
        }
        // With no tokens, nothing is posted; the callback still gets tag 600 with a null request
        // and response.
        if (tokenArray.length()<1){
            httpCallBack.onResponse(600,null,null,"没有需要进行bid的广告位");
            return;
        }

        // The app key is sent as the key field, beside the ad object and the token array.
        api.requestBidding(ApplicationContext.appKey,adObj,tokenArray,httpCallBack);
    }
}
