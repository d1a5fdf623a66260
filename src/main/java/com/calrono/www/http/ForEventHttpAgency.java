/*
 * Reports ad events to the server: load, show, click and progress. A lazily built static singleton
 * holds its own connection, service proxy and response handler on a worker thread, apart from the
 * other agencies. Each send method returns early until ApplicationContext.isInit is true and api
 * exists. It then looks the ad space up in ForAdPool by id for its request uuid, rule, group and
 * type, and calls api with a ResponseHandleTag. Exceptions inside a send are caught and printed,
 * so callers never see them.
 */
package com.calrono.www.http;

import android.text.TextUtils;

import com.calrono.www.ads.AdType;
import com.calrono.www.ads.forAds.AdSpace;
import com.calrono.www.ads.forAds.ForAdPool;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.ads.platformAds.PlatformBidAdSpace;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.logical.DataProcessThread;
import com.calrono.www.logical.HttpResponseHandler;
import com.calrono.www.logical.ResponseHandleTag;
import com.calrono.www.utils.LogUtil;
import com.ftcomm.www.http.FtRequest;
import com.ftcomm.www.http.FtResponse;
import com.ftcomm.www.http.FtRetrofit;
import com.ftcomm.www.http.IFtHttpCallBack;
import com.ftcomm.www.utils.FtUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ForEventHttpAgency {
    /**
     * Default base URL; the connection uses tmp_httpUrl instead only when isDebug is true and
     * tmp_httpUrl is non-empty.
     */
    public static String httpUrl = "https://adserver.example";

    private static String tmp_httpUrl;

    private static FtRetrofit mFTRetrofit;
    private static ForSDKServiceApi api;

    private static ForEventHttpAgency mForSdkHttpAgency;

    public static String getTmp_httpUrl() {
        return tmp_httpUrl;
    }

    /**
     * Once the connection exists, the new value becomes its base URL at once, whatever isDebug is.
     */
    public static void setTmp_httpUrl(String tmp_httpUrl) {
        ForEventHttpAgency.tmp_httpUrl = tmp_httpUrl;
        if (mFTRetrofit!=null) {
            mFTRetrofit.setBaseUrl(tmp_httpUrl);
        }
    }

    public static HttpResponseHandler mHttpResponseHandler;

    private ForEventHttpAgency(){
    }

    /**
     * Before init, each call returns a new bare instance whose api is null, so its send methods
     * only log and return. After init, the singleton, thread and connection are built once and
     * reused.
     */
    public static synchronized ForEventHttpAgency getInstance(){
        if (!ApplicationContext.isInit){
            LogUtil.print("FORSdk not init.");
            return new ForEventHttpAgency();
        }
        // The agency is rebuilt while api is null too, so a failed build is retried on the next
        // call.
        if (mForSdkHttpAgency==null || api==null){
            synchronized (ForEventHttpAgency.class){
                if (mForSdkHttpAgency==null || api==null){
                    mForSdkHttpAgency = new ForEventHttpAgency();
                    DataProcessThread thread = new DataProcessThread("FORSDKResponseHandleThread");
                    thread.start();
                    mHttpResponseHandler = new HttpResponseHandler(thread.getLooper());
                    try {
                        // The URL is chosen as in the other agencies; for example, debug mode with
                        // an override set uses the override. This connection sends only the device
                        // common parameters, allows 10 seconds to connect and adds no response
                        // filter.
                        mFTRetrofit = FtRetrofit.getConnection(ApplicationContext.isDebug? (TextUtils.isEmpty(tmp_httpUrl)?httpUrl:tmp_httpUrl): httpUrl)
                                .setConnectTimeoutMills(10000)
                                .setMD5(false)
                                .addHttpHeader("app_id",ApplicationContext.appKey)
                                .setMd5Key(ApplicationContext.appKey)
                                .addCommonparams("device",FtDeviceParams.getInstance(ApplicationContext.appContext))
                                .setmResponseHandler(mHttpResponseHandler)
                                .setmAspectResponse(new IFtHttpCallBack() {
                                    @Override
                                    public void onResponse(int tag, FtRequest request, FtResponse response, String message) {
                                        LogUtil.print("for event request >> "+request);
                                    }
                                });
                        api = mFTRetrofit.creatService(ForSDKServiceApi.class,true,"forsdk", ApplicationContext.mActivity);
                        // This is logged only when the service was created, because a failure
                        // jumps to the catch.
                        LogUtil.sendMessageReceiver("日志上报接口: "+mFTRetrofit.getHttpUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // api stays null, so the next call builds the agency again on a new thread.
                        thread.quit();
                    }
                }
            }
        }
        return mForSdkHttpAgency;
    }

    public void setHttpUrl(String httpUrl) {
        mFTRetrofit.setBaseUrl(httpUrl);
    }

    /**
     * Reports the load action, code "9", for one ad space, covering only the platform ad spaces
     * that took part in its current load.
     */
    public void sendEvent_load(String forsdk_ad_space_id,List<PlatformAdSpace> adSpaces){
        if (!ApplicationContext.isInit || api==null){
            LogUtil.print("FORSdk not init.");
            return;
        }
        try {
            // A null or empty list reports nothing.
            if (adSpaces==null || adSpaces.isEmpty()){
                return;
            }
            // The ad space's current load id marks which platform entries belong to this load;
            // entries that carry another load id are dropped.
            AdSpace adSpace = ForAdPool.getInstance().getAdSpaceById(forsdk_ad_space_id);
            String currentAdLoadId = adSpace.getLoadId();
            ArrayList<PlatformAdSpace> tmpPlatformAdSpaces = new ArrayList<>();
            for (PlatformAdSpace platformAdSpace: adSpaces){
                //只上报属于本次加载且有执行标记的渠道广告位
                if (TextUtils.isEmpty(platformAdSpace.getExec_flag()) || TextUtils.isEmpty(platformAdSpace.getLoadId()) || !platformAdSpace.getLoadId().equals(currentAdLoadId)){
                    continue;
                }
                // Entries whose exec flag is "-2" are left out as well. For example, three entries
                // with load ids A, A and B, a current id of A, and one A entry flagged "-2" leave
                // one entry to report.
                if ("-2".equals(platformAdSpace.getExec_flag())){
                    continue;
                }
                tmpPlatformAdSpaces.add(platformAdSpace);
            }

            if (tmpPlatformAdSpaces.isEmpty()){
                LogUtil.sendMessageReceiver( "没有需要请求的广告位，无需上报 load aciton.");
                return;
            }
            GsonBuilder gsonb = new GsonBuilder();
            // Gson skips final, transient, static and private fields, so only the remaining
            // instance fields of each entry reach the server. The JSON text is parsed back into a
            // JSONArray for the api call.
            Gson gs = gsonb.excludeFieldsWithModifiers(Modifier.FINAL,Modifier.TRANSIENT,Modifier.STATIC,Modifier.PRIVATE).create();
            String eventJsonData = gs.toJson(tmpPlatformAdSpaces);
            JSONArray jsonArray = new JSONArray(eventJsonData);
            String request_uuid = adSpace.getRequestUuid();
            long start_time = adSpace.getStart_time();//请求开始时间
            long end_time = adSpace.getEnd_time();//请求结束时间
            String rule_id = adSpace.getRule_id();
            String groupId = adSpace.getGroup_id();
            String ad_type = adSpace.getAd_type();
            // Logs the start, the end, the current time in seconds and the span, for checking the
            // timing values that are sent.
            LogUtil.print("load_time >>>> start_time = "+start_time);
            LogUtil.print("load_time >>>> end_time = "+end_time);
            LogUtil.print("load_time >>>> current_time = "+ (System.currentTimeMillis()/1000));
            LogUtil.print("load_time >>>> end_time-start_time = "+(end_time-start_time));
            // Sends the request uuid and current load id of the ad space, its rule, group and
            // type, the timing and the filtered entries.
            api.sendEvent_load(request_uuid,currentAdLoadId,"9",ApplicationContext.appKey, FtUtil.getVersionName(ApplicationContext.appContext),forsdk_ad_space_id,start_time,end_time,rule_id,groupId,ad_type, jsonArray,
                    ResponseHandleTag.SEND_EVENT_LOAD);
            LogUtil.sendMessageReceiver("数据上报\nAction: 9 load"+"\nrequestUuid: "+request_uuid+"\nUUID: "+currentAdLoadId+ "\n广告位: " + forsdk_ad_space_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a show, code "3", of one platform ad space within the given ad space. The request
     * uuid, rule, group and type come from the pooled ad space; the load id, ids and eCPM come
     * from the platform ad space.
     */
    public void sendEvent_show(String forsdk_ad_space_id,PlatformAdSpace adSpace){
        if (!ApplicationContext.isInit || api==null){
            LogUtil.print("FORSdk not init.");
            return;
        }
        try {
            AdSpace chooseAdSpace = ForAdPool.getInstance().getAdSpaceById(forsdk_ad_space_id);
            String request_uuid = chooseAdSpace.getRequestUuid();
            String uuid = adSpace.getLoadId();
            String conduct_type_show = "3";
            // The eCPM is sent as the text of the value times 100; for example, 1.5 becomes
            // "150.0".
            String ecpm = ""+adSpace.getDoubleEcpm()*100;
            String rule_id = chooseAdSpace.getRule_id();
            String groupId = chooseAdSpace.getGroup_id();
            String ad_type = chooseAdSpace.getAd_type();
            String token = null;
            // Only bidding platforms send a token, taken from the pooled ad space's bid
            // notification data; all others send null.
            if (adSpace instanceof PlatformBidAdSpace){
                token = chooseAdSpace.getBidNotification_data();
            }
            LogUtil.sendMessageReceiver("数据上报\nAction: 3 show"+"\nrequestUuid: "+request_uuid+"\nBID: "+uuid+"\n广告位: "+forsdk_ad_space_id+"\n渠道: "+adSpace.getPlatform()+"\n渠道广告位: "+adSpace.getPos_id());
            api.sendEvent_show(request_uuid,uuid,conduct_type_show,ApplicationContext.appKey, FtUtil.getVersionName(ApplicationContext.appContext),forsdk_ad_space_id,adSpace.getId(),adSpace.getPos_id(),adSpace.getType(),ecpm,rule_id,groupId,token,ad_type,
                    ResponseHandleTag.SEND_EVENT_SHOW);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a click, code "4", with the same fields as a show except eCPM and token.
     */
    public void sendEvent_click(String forsdk_ad_space_id,PlatformAdSpace adSpace){
        if (!ApplicationContext.isInit || api==null){
            LogUtil.print("FORSdk not init.");
            return;
        }
        try {
            AdSpace chooseAdSpace = ForAdPool.getInstance().getAdSpaceById(forsdk_ad_space_id);
            String request_uuid = chooseAdSpace.getRequestUuid();
            String uuid = adSpace.getLoadId();
            String conduct_type_click = "4";
            String rule_id = chooseAdSpace.getRule_id();
            String groupId = chooseAdSpace.getGroup_id();
            String ad_type = chooseAdSpace.getAd_type();
            LogUtil.sendMessageReceiver("数据上报\nAction: 4 click"+"\nrequestUuid: "+request_uuid+"\nUUID: "+adSpace.getLoadId()+"\n渠道:"+adSpace.getPlatform()+"\n渠道广告位:"+adSpace.getPos_id());
            api.sendEvent_click(request_uuid,uuid,conduct_type_click,ApplicationContext.appKey, FtUtil.getVersionName(ApplicationContext.appContext),forsdk_ad_space_id,adSpace.getId(),adSpace.getPos_id(),adSpace.getType(),rule_id,groupId,ad_type,
                    ResponseHandleTag.SEND_EVENT_CLICK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进度上报
     * @param forsdk_ad_space_id
     * @param process_action
     * @param process_data
     * @param platformAdSpace 渠道广告数据
     */
    public void sendEvent_Process(String forsdk_ad_space_id, String process_action, int process_data, PlatformAdSpace platformAdSpace) {
        // platformAdSpace may be null; in that case the platform id, pos id, load id and type are
        // all sent as null.
        if (!ApplicationContext.isInit || api==null){
            LogUtil.print("FORSdk not init.");
            return;
        }
        try {
            String platform_id=null;
            String platform_pos_id=null;
            if (platformAdSpace != null) {
                platform_id = platformAdSpace.getId();
                platform_pos_id = platformAdSpace.getPos_id();
            }
            String conduct_type_process = "6";
            final AdSpace chooseAdSpace = ForAdPool.getInstance().getAdSpaceById(forsdk_ad_space_id);
            // Nothing is sent when the ad space is missing from the pool or is a banner, compared
            // case-insensitively with BANNERAD's id.
            if (chooseAdSpace==null ||
                    AdType.BANNERAD.getId().equalsIgnoreCase(chooseAdSpace.getAd_type())){
                return;
            }
            String uuid = chooseAdSpace.getRequestUuid();
            String load_id = platformAdSpace != null ? platformAdSpace.getLoadId() : null;
            String rule_id = chooseAdSpace.getRule_id();
            String groupId = chooseAdSpace.getGroup_id();
            String ad_type = chooseAdSpace.getAd_type();
            String platformType = platformAdSpace != null ? platformAdSpace.getType() : null;
            LogUtil.sendMessageReceiver("数据上报\nAction: 6 process"+"\nrequestUuid: "+uuid+"\nconduct: "+process_action+"\nduration: "+process_data+"\ntype: "+platformType+"\nplatform_id:"+platform_id+"\nplatform_pos_id:"+platform_pos_id);
            // Process events reuse the click tag, SEND_EVENT_CLICK.
            api.sendEvent_precess(uuid, load_id, conduct_type_process, ApplicationContext.appKey,
                    FtUtil.getVersionName(ApplicationContext.appContext), forsdk_ad_space_id,platform_id,platform_pos_id,rule_id,groupId,
                    process_action, process_data,platformType,ad_type, ResponseHandleTag.SEND_EVENT_CLICK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
