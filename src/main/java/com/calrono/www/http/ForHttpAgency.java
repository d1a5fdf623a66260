/*
 * Sends the SDK setup requests to the ad server: the init report of platform keys, the ad-space
 * config request and the lookup of ad spaces by platform. A lazily built singleton, its FtRetrofit
 * connection, the ForSDKServiceApi proxy and a response handler on a worker thread are all static
 * and shared. Each request method only logs and returns until ApplicationContext.isInit is true
 * and getInstance has built api. Errors while sending are caught and printed, so callers never see
 * them.
 */
package com.calrono.www.http;

import android.text.TextUtils;

import com.calrono.www.context.ApplicationContext;
import com.calrono.www.logical.DataProcessThread;
import com.calrono.www.logical.HttpResponseHandler;
import com.calrono.www.logical.ResponseHandleTag;
import com.calrono.www.utils.LogUtil;
import com.ftcomm.www.http.FtRequest;
import com.ftcomm.www.http.FtResponse;
import com.ftcomm.www.http.FtRetrofit;
import com.ftcomm.www.http.IFtHttpCallBack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForHttpAgency {
    public static String httpUrl = "https://adserver.example";

    private static String tmp_httpUrl;

    private static FtRetrofit mFTRetrofit;
    private static ForSDKServiceApi api;

    private static volatile ForHttpAgency mForSdkHttpAgency;
    /**
     * Once the connection exists, the new value becomes its base URL at once, whatever isDebug is;
     * otherwise it only counts through getHttpUrl in debug mode.
     */
    public static void setTmp_httpUrl(String tmp_httpUrl) {
        ForHttpAgency.tmp_httpUrl = tmp_httpUrl;
        if (mFTRetrofit!=null) {
            mFTRetrofit.setBaseUrl(tmp_httpUrl);
        }
    }
    public static HttpResponseHandler mHttpResponseHandler;

    private ForHttpAgency(){
    }

    /**
     * Before init, each call returns a new bare instance with api null, so its methods only log.
     * After init, the parts are built once, and they are built again while api is still null after
     * a failed attempt.
     */
    public static synchronized ForHttpAgency getInstance(){
        if (!ApplicationContext.isInit){
            LogUtil.print("FORSdk not init.");
            return new ForHttpAgency();
        }
        if (mForSdkHttpAgency==null || api==null){
            synchronized (ForHttpAgency.class){
                if (mForSdkHttpAgency==null || api==null){
                    mForSdkHttpAgency = new ForHttpAgency();
                    DataProcessThread thread = new DataProcessThread("FORSDKResponseHandleThread");
                    thread.start();
                    mHttpResponseHandler = new HttpResponseHandler(thread.getLooper());

                    try {
                        // This uses a 10 second connect timeout, all four common parameter sets
                        // and the response decrypt filter; only the timeout differs from the bid
                        // connection.
                        mFTRetrofit = FtRetrofit.getConnection(getHttpUrl())
                                .setConnectTimeoutMills(10000)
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
                                        LogUtil.print("for request >> "+request);
                                    }
                                });
                        api = mFTRetrofit.creatService(ForSDKServiceApi.class,true,"forsdk", ApplicationContext.mActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // api stays null, so the next call builds the agency again on a new thread.
                        thread.quit();
                    }
                }
            }
        }
        // Logged on every call past the init check, also right after a failed build.
        LogUtil.sendMessageReceiver("广告请求接口: "+getHttpUrl());
        return mForSdkHttpAgency;
    }

    public void setHttpUrl(String httpUrl) {
        mFTRetrofit.setBaseUrl(httpUrl);
    }

    public static String getHttpUrl() {
        // For example, isDebug true with tmp_httpUrl set gives tmp_httpUrl; in every other case
        // the result is httpUrl.
        return ApplicationContext.isDebug? (TextUtils.isEmpty(tmp_httpUrl)?httpUrl:tmp_httpUrl): httpUrl;
    }

    /**
     * Reports the platform keys with the version "0" under the INIT tag.
     */
    public void init(ArrayList<String> platformKeys){
        if (!ApplicationContext.isInit || api==null){
            LogUtil.print("FORSdk not init.");
            return;
        }
        try {
            JSONArray pfKeyJSONArray = new JSONArray(platformKeys);
            // The log step has its own try, so a failure while formatting the device or ext params
            // does not stop the request.
            try {
                LogUtil.sendMessageReceiver( "初始化\napp"+
                        "Key: "+ApplicationContext.appKey+
                        "\nver: 0"+
                        "\n渠道: "+pfKeyJSONArray+
                        "\ndevice:"+ (new JSONObject(FtDeviceParams.getInstance(ApplicationContext.mActivity).getParams())).toString(4)+
                        "\next:"+new JSONObject( FtExtParams.getInstance(ApplicationContext.mActivity).getParams()).toString(4));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            api.init(ApplicationContext.appKey,"0", pfKeyJSONArray, ResponseHandleTag.INIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getConfig(String[] forSdkAdSpaceIds,ArrayList<String> platformKeys,int userLayer,String extraUserOperation){
        if (!ApplicationContext.isInit || api==null){
            LogUtil.print("FORSdk not init.");
            return;
        }
        try {
            // A null or empty id array sends nothing.
            if (forSdkAdSpaceIds==null || forSdkAdSpaceIds.length<1){
                return;
            }
            ArrayList<JSONObject> forSdkAdSpaceIdObjArray = new ArrayList<>();
            for (String forSdkAdSpaceId: forSdkAdSpaceIds){
                // Each id is wrapped in its own object; for example, {"a","b"} becomes
                // [{"id":"a"},{"id":"b"}].
                JSONObject forSdkAdSpaceIdObj = new JSONObject().put("id",forSdkAdSpaceId);
                forSdkAdSpaceIdObjArray.add(forSdkAdSpaceIdObj);
            }
            JSONArray forSdkAdSpaceIdJSONArray = new JSONArray(forSdkAdSpaceIdObjArray);
            JSONArray pfKeyJSONArray = new JSONArray(platformKeys);
            try {
                JSONObject extra = new JSONObject(FtExtParams.getInstance(ApplicationContext.mActivity).getParams());
                LogUtil.sendMessageReceiver( "请求配置\napp"+
                        "Key: "+ApplicationContext.appKey+
                        "\nver: 0"+
                        "\n广告位: "+forSdkAdSpaceIdJSONArray+
                        "\n渠道: "+pfKeyJSONArray+
                        "\n用户分层: "+extra.toString(4));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // userLayer and extraUserOperation are passed through unchanged; the ext params are
            // only logged here, under the user layering label.
            api.getAdConfig(ApplicationContext.appKey,"0",forSdkAdSpaceIdJSONArray,pfKeyJSONArray,
                    userLayer,
                    extraUserOperation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the ad spaces of the given platforms, sending the app key as both the key and the
     * app_id field, and passes the result to httpCallBack. Before init, the callback is never
     * called.
     */
    public void getAdByPlatfoms(ArrayList<String> pfKeys, IFtHttpCallBack httpCallBack){
        if (!ApplicationContext.isInit || api==null){
            LogUtil.print("FORSdk not init.");
            return;
        }
        try {
            JSONArray pfKeyJSONArray = new JSONArray(pfKeys);
            try {
                LogUtil.sendMessageReceiver( "获取所有广告位"+
                        "\nkey: "+ApplicationContext.appKey+
                        "\napp_id: "+ApplicationContext.appKey+
                        "\n渠道: "+pfKeyJSONArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
            api.getAdByPlatfoms(ApplicationContext.appKey,ApplicationContext.appKey, pfKeyJSONArray,
                    httpCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
