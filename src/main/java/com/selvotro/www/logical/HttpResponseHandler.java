/*
 * Processes ad-request results on the thread of the given Looper, choosing a path by message code:
 * show the first ad of a fresh response, show an ad already cached for a space, or cache a
 * response's ads once their media files are on disk. Each path first checks shared SELVOTROLogical
 * state: the init flag, the current activity, the ad cache and the global listener. Outcomes are
 * reported through the ListenerManager singleton. Cached ads are stored under ADSPACEID plus the
 * id, and that is the key showAd reads back. HTTP or server failures are sent to each space id
 * listed in the "requestAds" array of the response's ext JSON.
 */
package com.selvotro.www.logical;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.selvotro.www.ADTyp;
import com.selvotro.www.http.LogExt;
import com.selvotro.www.models.ADResponse;
import com.selvotro.www.models.Ad;
import com.selvotro.www.models.AdSpace;
import com.selvotro.www.ui.TransparentActivity;
import com.selvotro.www.utils.JSONUtil;
import com.selvotro.www.utils.LogUtil;
import com.ftcomm.www.http.CacheFileUtil;
import com.ftcomm.www.http.FtHttpDownloadThread;
import com.ftcomm.www.http.FtRequest;
import com.ftcomm.www.http.FtResponse;
import com.ftcomm.www.http.FtThreadPoolUtils;
import com.ftcomm.www.http.IFtHttpCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求广告数据响应处理handler
 */
public class HttpResponseHandler extends Handler {
    private static final String TAG = "DataProcessHandler";
    /**
     * Prefix joined to an id to form the cache key. For example, id 7 gives "adspaceid_7", written
     * by cacheAds and read by showAd.
     */
    public static final String ADSPACEID = "adspaceid_";

    /**
     * The looper decides which thread runs handleMessage. cacheAds posts its listener calls with
     * runOnUiThread, so those calls reach the UI thread whichever looper this is.
     */
    public HttpResponseHandler(Looper looper) {
        super(looper);
    }

    @Override

    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        //如果尚未初始化就处理消息
        if (!SELVOTROLogical.isInit) {
            // The message is dropped, not re-posted, so a result arriving before init produces no
            // callback at all.
            LogUtil.print("PeldeVo not init.");
            return;
        }

        // msg.what picks the path, and each case expects a different msg.obj type: FtResponse for
        // CACHE_ADS and GET_AND_SHOW_ADS, AdSpace for SHOW_AD. Any other code, such as SEND_EVENT,
        // matches no case and is ignored.
        switch (msg.what) {
            case ResponseHandleTag.CACHE_ADS:
                cacheAds(msg);

                break;
            case ResponseHandleTag.SHOW_AD:
                showAd(msg);
                break;
            case ResponseHandleTag.GET_AND_SHOW_ADS:
                getAndShowAd(msg);

                break;

        }

    }

    /**
     * Shows an ad straight from a response, with no caching and no listener calls. A non-200 code,
     * an undecodable body, a result other than "0" or an empty ad list ends handling, at most with
     * a log line.
     */
    private void getAndShowAd(Message msg) {
        FtResponse httpResponse = ((FtResponse) msg.obj);
        LogUtil.print(httpResponse.toString());
        if (httpResponse.getCode() != 200) {
            //请求广告失败
            return;
        }
        ADResponse rsp = null;
        try {
            // A body that is no ad response is printed and ends handling.
            rsp = (ADResponse) JSONUtil.json2Object(
                    httpResponse.getBody().toString(), ADResponse.class);
            if (rsp == null) throw new Exception("No ad returned.");
            LogUtil.print(rsp.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // A result of "0" marks success from the server. Any other value only logs the server's
        // message.
        if ("0".equals(rsp.getResult())) {
            ArrayList<Ad> ads = rsp.getAds();
            if (ads != null && ads.size() != 0) {

                try {
                    Intent intent = new Intent(SELVOTROLogical.mActivity,
                            TransparentActivity.class);
                    // Only the first ad is shown. Passing the Ad as an extra requires it to be
                    // Serializable or Parcelable for putExtra to accept it.
                    intent.putExtra("ad", ads.get(0));
                    SELVOTROLogical.mActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            LogUtil.print(rsp.getMsg());
        }

    }

    /**
     * Shows the ad cached for the given space. Nothing is fetched here, so the space must have
     * been loaded earlier through CACHE_ADS; otherwise only a log line is written.
     */
    private void showAd(Message msg) {
        AdSpace adSpace = (AdSpace) msg.obj;
        Ad adCache = SELVOTROLogical.getCachedAd(ADSPACEID + adSpace.getId());
        if (adCache == null) {
            LogUtil.print("没有有效的广告数据，请先进行加载.");
            return;
        }
        LogUtil.print("adstr=" + adCache.toString());
        try {
            Intent intent = new Intent(SELVOTROLogical.mActivity,
                    TransparentActivity.class);
            intent.putExtra("ad", adCache);
            SELVOTROLogical.mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a cache request's response. On failure it reports each space id named in the ext
     * JSON. On success it walks the ads: native ones are reported at once, and the others are
     * cached and reported once their image or video file is present.
     */
    private void cacheAds(Message msg) {
        final FtResponse httpResponse = ((FtResponse) msg.obj);
        LogUtil.print(httpResponse.toString());

        try {
            FtadLog.i(FtadLog.CACHE_AD, "httpResponse : " + httpResponse.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (httpResponse.getCode() != 200) {
            //请求广告失败
            try {
                //此处需解析ext内容来获取请求的广告位
                JSONObject extData = new JSONObject(httpResponse.getExt());

                // getJSONArray throws JSONException when "requestAds" is absent, and the catch
                // below then skips every callback. For example, ext
                // {"requestAds":[{"id":"a"},{"id":"b"}]} yields one failure for "a" and one for
                // "b", each carrying the HTTP body as its message.
                JSONArray requestAds = extData.getJSONArray("requestAds");
                JSONObject requestAdsObj;

                if (requestAds != null) {

                    for (int i = 0; i < requestAds.length(); i++) {
                        requestAdsObj = requestAds.getJSONObject(i);

                        //请求广告失败
                        String adspaceId = requestAdsObj.getString("id");
                        // Only the pooled ListenerManager listeners are told here; mFTAdListener
                        // is not called on this path.
                        ListenerManager.getInstance().onAdLoadFailed(adspaceId, httpResponse.getBody().toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Handling ends here whether or not the ext could be parsed.
            return;
        }

        ADResponse rsp;
        try {
            rsp = (ADResponse) JSONUtil.json2Object(
                    httpResponse.getBody().toString(), ADResponse.class);
            if (rsp == null) throw new Exception("No ad returned.");

            LogUtil.print(rsp.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // A body that is no ad response fails each requested space, as a server failure does.
            rsp = new ADResponse();
        }
        // After a decode failure, the default ADResponse lands in the else branch unless its
        // result defaults to "0".
        if ("0".equals(rsp.getResult())) {//服务器接口返回成功
            ArrayList<Ad> ads = rsp.getAds();
            // A null ad list ends handling without any callback, and an empty list skips the loop
            // the same way.
            if (ads == null) {
                return;
            }
            if (ads != null && ads.size() > 0) {
                // Each ad is handled on its own: it is reported at once, or its media download is
                // started, and the loop goes on to the next ad.
                for (final Ad ad : ads) {
                    // The response-level bid is copied onto each ad, so the ad keeps it after it
                    // leaves the response, for example in the cache or a listener.
                    ad.setBid(rsp.getBid());
                    // A native ad needs no media download: it is reported loaded right away,
                    // without being cached.
                    if (ad.getType().equalsIgnoreCase(ADTyp.NATIVE)) {
                        if (SELVOTROLogical.mFTAdListener != null)
                            SELVOTROLogical.mFTAdListener.onAdLoaded(ad);

                        ListenerManager.getInstance().onAdLoaded(ad);
                        continue;
                    }
                    if (ad == null) continue;

                    //获取广告图标的链接
                    String iconurl = ad.getIcon();
                    //获取图片或视频素材的链接
                    final String filepath;
                    String filedir;
                    // Image takes precedence over video; an ad with neither gets a failure callback.
                    if (ad.getImg() != null
                            && !TextUtils.isEmpty(ad.getImg().getUrl())) {
                        filepath = ad.getImg().getUrl();
                        filedir = SELVOTROLogical.IMAGE_DIR_PATH;
                    } else if (ad.getVideo() != null && !TextUtils.isEmpty(ad.getVideo().getUrl())) {
                        filepath = ad.getVideo().getUrl();
                        filedir = SELVOTROLogical.VIDEO_DIR_PATH;
                    } else {
                        if (SELVOTROLogical.mFTAdListener != null)
                            SELVOTROLogical.mFTAdListener.onAdLoadFailed(ad.getId(), "No ad returned.");

                        // ad.getId() is used as the space id throughout this loop: it serves as
                        // the cache key suffix, the ListenerManager pool key and the failure id.
                        ListenerManager.getInstance().onAdLoadFailed(ad.getId(), "No ad returned.");
                        continue;
                    }

                    // The name derived from each URL is both the download target and the name the
                    // exists checks look for.
                    String filename = CacheFileUtil.getCacheFileNameFromUrl(filepath);
                    String iconfilename = CacheFileUtil
                            .getCacheFileNameFromUrl(iconurl);
                    // The icon is fetched in the background, with an empty callback, only when it
                    // is not already in IMAGE_DIR_PATH. Its outcome never decides whether the ad
                    // counts as loaded, and any exception here is only printed.
                    try {
                        if (!CacheFileUtil.fileIsExists(SELVOTROLogical.IMAGE_DIR_PATH, iconfilename)) {
                            LogUtil.print("下载icon url=" + iconurl);
                            FtThreadPoolUtils.execute(new FtHttpDownloadThread(
                                    iconurl, SELVOTROLogical.IMAGE_DIR_PATH, iconfilename, new IFtHttpCallBack() {

                                @Override
                                public void onResponse(int code,
                                                       FtRequest request, FtResponse response,
                                                       String filePath) {


                                }
                            }));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A media file already on disk counts as cached: the ad is stored and reported
                    // at once, without downloading.
                    if (CacheFileUtil.fileIsExists(filedir, filename)) {

                        //print log
                        try {
                            FtadLog.i(FtadLog.CACHE_AD, "cacheAd_offer_exists, id: " + ad.getAdid() + " | offerid:" + filepath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        LogUtil.print("广告资源已存在：" + filepath);

                        // The ad is cached before listeners hear of it, so a SHOW_AD sent from
                        // onAdLoaded finds it.
                        SELVOTROLogical.putCachedAd(ADSPACEID + ad.getId(), ad);

                        // Listener calls are posted to the UI thread so listeners get the same
                        // thread whether the ad came from disk or from a download callback.
                        SELVOTROLogical.mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (SELVOTROLogical.mFTAdListener != null)
                                    SELVOTROLogical.mFTAdListener.onAdLoaded(ad);
                                ListenerManager.getInstance().onAdLoaded(ad);
                            }
                        });
                        continue;
                    } else {
                        try {
                            // Any exception while building the event record or logging is printed,
                            // and the download below still starts.
                            final ArrayList<LogExt> logExts = new ArrayList<LogExt>();
                            LogExt logExt = new LogExt();
                            HashMap<String, String> parms = new HashMap<String, String>();
                            parms.put("cacheAd", ad.getAdid());
                            logExt.setEvent("cacheAd_load_offer_start");
                            logExt.setParms(parms);

                            logExts.add(logExt);

                            //print log
                            try {
                                FtadLog.i(FtadLog.CACHE_AD, "cacheAd_load_offer_start, id: " + ad.getAdid() + " | offerid:" + filepath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                    // Reached only when the media file is missing. The download writes filename
                    // into filedir, and the callback decides between loaded and failed.
                    FtThreadPoolUtils.execute(new FtHttpDownloadThread(
                            filepath, filedir, filename, new IFtHttpCallBack() {

                        @Override
                        public void onResponse(int code,
                                               FtRequest request, final FtResponse response,
                                               String filePath) {
                            LogUtil.print("downloadThread:FTRequest=" + request);

                            LogUtil.print("downloadThread:FTResponse=" + response);
                            // code here is the download status code; only 200 caches the ad.
                            if (code == 200) {

                                //print log
                                try {
                                    FtadLog.i(FtadLog.CACHE_AD, "cacheAd_load_offer_end, id: " + ad.getAdid() + " | offerid:" + filepath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                //缓存广告
                                SELVOTROLogical.putCachedAd(ADSPACEID + ad.getId(), ad);


                                // Same ordering as the on-disk branch: the ad is cached first,
                                // then listeners are told on the UI thread.
                                SELVOTROLogical.mActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (SELVOTROLogical.mFTAdListener != null)
                                            SELVOTROLogical.mFTAdListener.onAdLoaded(ad);
                                        ListenerManager.getInstance().onAdLoaded(ad);
                                    }
                                });
                            } else {
                                //下载广告资源失败
                                SELVOTROLogical.mActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (SELVOTROLogical.mFTAdListener != null)
                                            SELVOTROLogical.mFTAdListener.onAdLoadFailed(ad.getId(), "ftad SDK download ad failed:" + response.getBody());
                                        ListenerManager.getInstance().onAdLoadFailed(ad.getId(), "ftad SDK download ad failed:" + response.getBody());
                                    }
                                });

                            }

                        }
                    }));
                }
            }
        } else {//服务器接口返回失败
            // Server-level failure, or a body that is no ad response: as with HTTP errors, each
            // requested space id gets a failure, this time with the server message, if any.
            try {
                //此处需解析ext内容来获取请求的广告位
                JSONObject extData = new JSONObject(httpResponse.getExt());

                // Same fan-out as the HTTP error path, but the message is rsp.getMsg() rather than
                // the HTTP body.
                JSONArray requestAds = extData.getJSONArray("requestAds");
                JSONObject requestAdsObj;

                if (requestAds != null) {

                    for (int i = 0; i < requestAds.length(); i++) {
                        requestAdsObj = requestAds.getJSONObject(i);

                        //请求广告失败
                        String adspaceId = requestAdsObj.getString("id");
                        ListenerManager.getInstance().onAdLoadFailed(adspaceId, rsp.getMsg());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Logged after the callbacks, even when ext parsing failed and no space was told.
            LogUtil.print(rsp.getMsg());
        }

    }
}
