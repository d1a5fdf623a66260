/*
 * Base class for a single ad-network ad unit. load(String) puts a request through a chain of
 * gates: the network must be enabled, the unit must not already be loading, a valid cached ad is
 * reused, the no-fill retry interval applies, a test no-fill can be forced and a bid payload must
 * be present. Only then does it hand off to the subclass's load(); display(String, Activity) works
 * the same way before the subclass's display(Activity). Subclasses report back through the
 * PlatformAdListener callbacks, which clear the loading flag, run two main-looper timers (load
 * timeout and cache expiry) and forward every event to AdListenerManager. Banner helpers walk the
 * view tree using tags of the form prefix__posId.
 */
package com.calrono.www.platforms;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.calrono.www.ForError;
import com.calrono.www.ads.AdState;
import com.calrono.www.ads.AdType;
import com.calrono.www.ads.BannerPosition;
import com.calrono.www.ads.forAds.ForAdPool;
import com.calrono.www.ads.platformAds.PlatformAdPool;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.ads.platformAds.PlatformAdState;
import com.calrono.www.ads.platformAds.PlatformBidAdSpace;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.context.ForadsApplication;
import com.calrono.www.http.ForEventHttpAgency;
import com.calrono.www.listeners.AdListenerManager;
import com.calrono.www.listeners.PlatformAdListener;
import com.calrono.www.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class PlatformBaseAd implements IAd , PlatformAdListener {


    /**
     * Prefix of every banner view tag; getViewTag appends "__" and the pos id, and the removal
     * helpers split on "__" to get the pos id back.
     */
    protected  static String BANNER_VIEW_TAG_HEAD = "FT_BANNER";
    // 使用过该广告的所有广告位id
    protected ArrayList<String> adSpaceIdList = new ArrayList<>();
    protected PlatformAdSpace ad;
    /**
     * Set only once a request passes every gate in load(String), and cleared by the loaded and
     * failed-to-load callbacks; while it is set, a second load returns with no callback at all.
     */
    private boolean isLoading = false;
    /**
     * Protected so that the banner removal helpers can clear it on another instance directly; that
     * path skips setDisplaying, so ad spaces and lifecycle registration are left as they were.
     */
    protected boolean isDisplaying = false;
    public PlatformBaseAd(){}
    public boolean isLoading() {
        return isLoading;
    }

    public boolean isDisplaying() {
        return isDisplaying;
    }

    public PlatformBaseAd(PlatformAdSpace ad) {
        this.ad = ad;
    }


    /**
     * Space id of the last load that passed the gates or of the last display call; the timers and
     * addView2Content read it.
     */
    protected String currentAdSpaceId;

    protected transient Activity displayActivity;

    /**
     * Bound to the main looper of ApplicationContext.mActivity, so that activity must be set
     * before any instance is constructed.
     */
    private transient Handler handler = new Handler(ApplicationContext.mActivity.getMainLooper());


    /**
     * Load timeout, posted for time_out ms once a request starts; if it fires it reports
     * PLATFORM_TIMEOUT_ERROR, and that failure path clears isLoading.
     */
    transient Runnable reqNext = new Runnable() {

        @Override
        public void run() {

            LogUtil.sendMessageReceiver("执行广告位: " + currentAdSpaceId
                    + "\n渠道: " + ad.getPlatform() + "\n渠道广告位: " + ad.getPos_id()
                    + "\n已超时: " + ad.getTime_out());

            onPlatformAdFailedToLoad(currentAdSpaceId, ad, ForError.PLATFORM_TIMEOUT_ERROR);

        }
    };


    /**
     * Cache expiry, posted for cache_time ms after a successful load and cancelled on display or
     * close, so an ad that is showing is not marked expired mid-show.
     */
    private Runnable invalidate = new Runnable() {
        @Override
        public void run() {

            LogUtil.sendMessageReceiver("渠道: " + ad.getPlatform() + "\n渠道广告位: " + ad.getPos_id()
                    + "\n已失效: " + ad.getCache_time());
            ad.setState(PlatformAdState.EXPIRED);
            try {
                ForAdPool.getInstance().getAdSpaceById(currentAdSpaceId).setAdState(AdState.EXPIRED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    public abstract void load();

    protected abstract void display(Activity activity);

    @Override
    public void load(String spaceId) {
        // Records every space that asked for this ad, so that setDisplaying can mirror the
        // displaying flag onto all of them.
        if(!adSpaceIdList.contains(spaceId)){
           adSpaceIdList.add(spaceId);
        }
        // 判断流量平台是否可用
        if (!ad.getPlatform().isSDKValid() || !ad.getPlatform().isEnable()) {// 该流量平台不可用
            LogUtil.sendMessageReceiver("流量平台不可用：\n"  +
                    ad.getId() + ">>" + ad.getPlatform() + ">>" + ad.getPos_id());
            onPlatformAdFailedToLoad(spaceId, ad, ForError.PLATFORM_IS_NOT_ENABLE);
            return;
        }

        if (isLoading) {
            LogUtil.sendMessageReceiver("执行广告位: " +spaceId+ "\n渠道: " + ad.getPlatform() + "\n渠道广告位: " + ad.getPos_id() + "\n正在loading ...");
            return;
        }
        ad.loadStart();

        // Banners skip both the cache reuse and the retry-interval checks, so every banner load
        // goes to the network.
        if (ad.getAdType() != AdType.BANNERAD) {
            // 非Banner广告，判断是否需要加载
            if(isLoaded() && !ad.isExpired() &&  isValid()){
                // 已经加载成功，并且没过期，无需再加载
                LogUtil.sendMessageReceiver("执行广告位: " + spaceId+ "\n渠道: " + ad.getPlatform() + "\n渠道广告位: " + ad.getPos_id() + "\n已有有效广告，无需加载");
                if(Platform.UNITY ==  ad.getPlatform() ){
                    boolean needSendLoadEventAds = false;
                    String key = ad.getPlatform()+"_"+ad.getPos_id();
                    try{
                        LogUtil.print("needSendLoadEventAds key = "+key);
                        // A missing key unboxes null and throws, which the catch turns into false;
                        // when the flag is true, the space's load id is copied once and the flag
                        // is reset.
                        needSendLoadEventAds =  BasePlatfromManager.needSendLoadEventAds.get(key);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if(needSendLoadEventAds ){
                        ad.setLoadId(ForAdPool.getInstance().getAdSpaceById(spaceId).getLoadId());
                        BasePlatfromManager.needSendLoadEventAds.put(key,false);
                    }

                }
                onPlatformAdLoaded(spaceId,ad);
                return;
            }
            // 判断加载时间间隔
            else if(System.currentTimeMillis() - ad.getLoadNoFillTime()  < ad.getFail_interval()){
                LogUtil.sendMessageReceiver("执行广告位: " + spaceId+ "\n渠道: " + ad.getPlatform() + "\n渠道广告位: " + ad.getPos_id() + "\n未到可加载时间: " +ad.getFail_interval() + " ms"+"\n剩余时间: " + ((ad.getFail_interval() - (System.currentTimeMillis() - ad.getLoadNoFillTime())))/1000 +" s");
                onPlatformAdFailedToLoad(spaceId, ad, ForError.NOT_THE_SPECIFIED_TIME);
                return;
            }
        }

        currentAdSpaceId = spaceId;
        isLoading = true;
        ad.setState(PlatformAdState.LOADING);
        // 广播 loading 状态
        sendPlatformAction("isLoading",ad);
        // 设置加载超时
        if(!TextUtils.isEmpty(ad.getTime_out())){
            handler.postDelayed(reqNext, Long.valueOf(ad.getTime_out()));
        }
        ad.setLoadId(ForAdPool.getInstance().getAdSpaceById(spaceId).getLoadId());
        // 测试模式下 需要判断是否强制 nofill
        try {
            // In debug mode a forced no-fill fails the request before the network is touched; the
            // failure callback clears isLoading and cancels the timeout posted above.
            if (ApplicationContext.isDebug) {
                if (ad.isTestNofill()) {
                    onPlatformAdFailedToLoad(spaceId, ad, ForError.NO_FILL.setPlatformMessage(new JSONObject("{\"code\":\"1000\",\"message\":\"Test nofill\"}")));
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 没有 bid payload 直接抛错误
        if(ad instanceof PlatformBidAdSpace){
            // A bid ad space without a payload cannot be requested, so the call fails with
            // PLATFORM_INTERNAL_ERROR.
            if(TextUtils.isEmpty( ((PlatformBidAdSpace) ad).getBid_payload())) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", "1000");
                    jsonObject.put("message", "no bid payload");
                }catch (Exception e){
                    e.printStackTrace();
                }
                onPlatformAdFailedToLoad(currentAdSpaceId, ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(jsonObject));
                return;
            }
        }
        // The subclass must end up calling onPlatformAdLoaded or onPlatformAdFailedToLoad;
        // otherwise only the timeout, if one was set, clears isLoading.
        load();
    }

    @Override
    public void display(String spaceId, Activity displayActivity) {
        if(!adSpaceIdList.contains(spaceId)){
            adSpaceIdList.add(spaceId);
        }
        // 若果 不是banner广告，则判断是否正在显示
        if (ad.getAdType() != AdType.BANNERAD) {
            // Only full-screen types are refused while showing; several banners may be displayed
            // at once.
            if (isDisplaying) {// 已经有广告正在显示了
                ForEventHttpAgency.getInstance().sendEvent_Process(spaceId, "9", 0, ad);
                // Reported straight to the manager: the ad on screen keeps its displaying flag.
                AdListenerManager.getInstance().onPlatformAdFailedToDisplay(spaceId, ad, ForError.AD_IS_ALREADY_SHOWING);
                return;
            }
        }
        // Set before the loaded check so that a failure and the later subclass callbacks refer to
        // this space.
        currentAdSpaceId = spaceId;
        if (!isLoaded()) {
            // The failure callback also clears the displaying flag on every recorded space.
            onPlatformAdFailedToDisplay(spaceId, ad, ForError.NO_AD_VALID);
            return;
        }
        // State and displaying flags are set before the subclass shows the ad, and
        // setDisplaying(true) also registers this unit for application lifecycle callbacks.
        ad.setState(PlatformAdState.DISPLAYED);
        try {
            ForAdPool.getInstance().getAdSpaceById(spaceId).setAdState(AdState.DISPLAYED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setDisplaying(true);
        ForAdPool.getInstance().loadOnDisplay(spaceId);

        try {
            ForEventHttpAgency.getInstance().sendEvent_Process(spaceId, "6", 0, ad);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept for the subclass's display and for banner placement.
        this.displayActivity = displayActivity;

        // Check whether the ad space is currently hidden
        if (ForAdPool.getInstance().getAdSpaceById(spaceId).isHide()) {
            LogUtil.sendMessageReceiver("当前广告正在隐藏状态");
            onPlatformAdClosed(spaceId, ad);
        } else {
            display(displayActivity);
        }

    }

    public PlatformAdSpace getAd() {
        return ad;
    }

    public String getCurrentAdSpaceId() {
        return currentAdSpaceId;
    }

    public void setAd(PlatformAdSpace ad) {
        this.ad = ad;
    }

    @Override
    public synchronized void onPlatformAdFailedToLoad(String spaceId, PlatformAdSpace platformAdSpace, ForError error) {
        isLoading = false;
        // The timeout is cancelled only when the event belongs to this unit's own ad space.
        if (platformAdSpace.equals(ad)) {
            handler.removeCallbacks(reqNext);
        }
        AdListenerManager.getInstance().onPlatformAdFailedToLoad(spaceId, platformAdSpace, error);
    }

    @Override
    public synchronized void onPlatformAdFailedToDisplay(String spaceId, PlatformAdSpace platformAdSpace, ForError error) {
        setDisplaying(false);
        AdListenerManager.getInstance().onPlatformAdFailedToDisplay(spaceId, platformAdSpace, error);
    }

    @Override
    public synchronized void onPlatformAdDisplayed(String spaceId, PlatformAdSpace platformAdSpace) {
        // The ad is now on screen, so the expiry timer is cancelled.
        handler.removeCallbacks(invalidate);
        setDisplaying(true);
        AdListenerManager.getInstance().onPlatformAdDisplayed(spaceId, platformAdSpace);
    }

    @Override
    public synchronized void onPlatformAdLoaded(String spaceId, PlatformAdSpace platformAdSpace) {
        isLoading = false;
        // Any earlier expiry is removed before a new one is posted, so at most one is pending; for
        // example, cache_time 3600000 marks the ad expired one hour after loading.
        if (platformAdSpace.equals(ad)) {
            handler.removeCallbacks(reqNext);
            handler.removeCallbacks(invalidate);
            handler.postDelayed(invalidate, platformAdSpace.getCache_time());
        }
        AdListenerManager.getInstance().onPlatformAdLoaded(spaceId, platformAdSpace);
    }

    @Override
    public synchronized void onPlatformAdClicked(String spaceId, PlatformAdSpace platformAdSpace) {
        AdListenerManager.getInstance().onPlatformAdClicked(spaceId, platformAdSpace);
    }

    @Override
    public synchronized void onPlatformAdClosed(String spaceId, PlatformAdSpace platformAdSpace) {
        setDisplaying(false);
        handler.removeCallbacks(invalidate);
        AdListenerManager.getInstance().onPlatformAdClosed(spaceId, platformAdSpace);
    }

    @Override
    public synchronized void onPlatformUserEarnedReward(String spaceId, PlatformAdSpace platformAdSpace, ForRewardItem forRewardItem) {
        AdListenerManager.getInstance().onPlatformUserEarnedReward(spaceId, platformAdSpace, forRewardItem);
    }

    @Override
    public boolean equals(Object o) {
        // This returns true iff o is a PlatformBaseAd
        // wrapping an equal ad
        if (o == null || !(o instanceof PlatformBaseAd))
            return false;
        PlatformBaseAd other = (PlatformBaseAd) o;
        return ad.equals(other.ad);
    }

    @Override
    public int hashCode() {
        // Built from id plus pos id; for example, id "7" and pos id "12" hash the string "712".
        return (ad.getId() + ad.getPos_id()).hashCode();
    }

    @Override
    public void hideBanner(String spaceId) {
        hideBanner();
    }
    public void  hideBanner(){}
    @Override
    public void onApplicationPause() {

    }

    @Override
    public void onApplicationResume() {

    }

    @Override
    public void onActivityDestroy(Activity activity) {

    }
    @Override
    public void onApplicationExit() {

    }


    /**
     * 设置 广告状态 是否在展示
     */
    private void setDisplaying(boolean displaying) {
        this.isDisplaying = displaying;
        for (String id : adSpaceIdList) {
            try {
                if  (ForAdPool.getInstance().getAdSpaceById(id) != null) {
                    ForAdPool.getInstance().getAdSpaceById(id).setDisplaying(displaying);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isDisplaying) {// 展示中，注册生命周期监听
            ForadsApplication.getInstance().addLifecycleCallback(this);
        } else {  // 未展示，取消监听
            ForadsApplication.getInstance().removeLifecycleCallback(this);
        }
    }

    /**
     * Does nothing without an activity; placement comes from the banner position of
     * currentAdSpaceId.
     */
    protected void addView2Content(View view, Activity mActivity) {
        if (mActivity == null) return;
        try {
            // The value of the space's banner position is used as the layout parameters for the
            // added view.
            BannerPosition bannerAdPosition = ForAdPool.getInstance().getBannerPositionByAdSpaceId(currentAdSpaceId);
            LogUtil.print("addView2Content: " + bannerAdPosition);
            mActivity.addContentView(view, bannerAdPosition.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected String getViewTag(){
        // For example, pos id "123" gives "FT_BANNER__123".
        return BANNER_VIEW_TAG_HEAD + "__" +ad.getPos_id();
    }

    /**
     * Searches the tree depth-first, removes banner-tagged views whose tag differs from this
     * unit's, and returns whether this unit's own banner was found anywhere below.
     */
    protected boolean removeOtherBannerView(View viewGroup) {
        Boolean isFinded = false;
        if (!(viewGroup instanceof ViewGroup)) return isFinded;
        ViewGroup container = (ViewGroup) viewGroup;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            Object bannerViewTag = child.getTag();
            if (bannerViewTag != null && String.valueOf(bannerViewTag).contains(BANNER_VIEW_TAG_HEAD)) {
                LogUtil.print("BannerViewTag : " + bannerViewTag);
                if (String.valueOf(bannerViewTag).equals(getViewTag())) {
                    isFinded = true;
                } else {
                    LogUtil.print("BannerViewTag : 移除无效BannerView：" + bannerViewTag);
                    try{
                        // The next child shifts into index i, so i steps back to visit it.
                        container.removeView(child);
                        i--;
                        // For "FT_BANNER__123" this yields "123", which is used to look up the
                        // banner ad so its displaying flag can be cleared.
                        String platFormPosId = bannerViewTag.toString().split("__")[1];
                        PlatformBaseAd needBeRemoveAd =  PlatformAdPool.getInstance().getAdByPlatFormPosId(platFormPosId, AdType.BANNERAD);
                        if(needBeRemoveAd != null){
                            needBeRemoveAd.isDisplaying = false;
                        }
                    }catch (Exception e){

                    }

                }
            }
            // A match found deeper in the tree or earlier in the loop keeps the result true.
            if (!removeOtherBannerView(child) && !isFinded) {
                isFinded = false;
            } else {
                isFinded = true;
            }
        }
        return isFinded;
    }

    /**
     * Removes the first view found whose tag equals this unit's tag and stops scanning that
     * container; otherwise it recurses and reports whether a nested removal happened.
     */
    protected boolean removeCurrentFromView(View viewGroup){
        Boolean isFinded = false;
        if (!(viewGroup instanceof ViewGroup)) return isFinded;
        ViewGroup container = (ViewGroup) viewGroup;

        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);

            Object bannerViewTag = child.getTag();
            if ( bannerViewTag != null &&  String.valueOf(bannerViewTag).equals(getViewTag())) {
                LogUtil.print("BannerViewTag : " + bannerViewTag);
                container.removeView(child);
                return true;
            }
            if (!isFinded && !removeCurrentFromView(child)) {
                isFinded = false;
            } else {
                isFinded = true;
            }
        }
        return isFinded;
    }

    /**
     * In each container, the first banner-tagged child it removes ends that container's scan with
     * true; otherwise it recurses into each child and reports whether any removal happened below.
     */
    protected boolean removeAllFromView(View viewGroup){
        Boolean isFinded = false;
        if (!(viewGroup instanceof ViewGroup)) return isFinded;
        ViewGroup container = (ViewGroup) viewGroup;

        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);

            Object bannerViewTag = child.getTag();
            if ( bannerViewTag != null &&  String.valueOf(bannerViewTag).contains(BANNER_VIEW_TAG_HEAD)) {
                LogUtil.print("remove view >> BannerViewTag : " + bannerViewTag);
                try {
                    container.removeView(child);
                    String platFormPosId = bannerViewTag.toString().split("__")[1];
                    PlatformBaseAd needBeRemoveAd =  PlatformAdPool.getInstance().getAdByPlatFormPosId(platFormPosId, AdType.BANNERAD);
                    if(needBeRemoveAd != null){
                        needBeRemoveAd.isDisplaying = false;
                    }
                }catch (Exception e){

                }

                return true;
            }
            if (!isFinded && !removeAllFromView(child)) {
                isFinded = false;
            } else {
                isFinded = true;
            }
        }
        return isFinded;
    }


    public static String PLATFORM_AD_ACTION = "PLATFORM_AD_ACTION";
    public static String PLATFORM_AD_EXTRA = "PLATFORM_AD_EXTRA";


    /**
     *   发送 渠道广告 响应事件
     */

    public static void sendPlatformAction(String action, PlatformAdSpace ad) {
        try {
            JSONObject actionObj = new JSONObject();
            actionObj.put("action", action);
            actionObj.put("ad", new JSONObject(ad.toString()));
            String message =  actionObj.toString();
            Intent intent = new Intent(PLATFORM_AD_ACTION);
            intent.putExtra(PLATFORM_AD_EXTRA, message);
            ApplicationContext.mActivity.sendBroadcast(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Depth-first search for any descendant whose tag string equals tag exactly, returning true at
     * the first match.
     */
    protected Boolean hasChildTag(View viewGroup, String tag){
        Boolean isFinded = false;
        if (!(viewGroup instanceof ViewGroup)) return isFinded;
        ViewGroup container = (ViewGroup) viewGroup;
        for (int i = 0; i < container.getChildCount(); i++) {

            View child = container.getChildAt(i);
            Object bannerViewTag = child.getTag();
            if (bannerViewTag != null &&String.valueOf(child.getTag()).equals(tag))
            {
                Log.i("已存在", String.valueOf(child.getTag()));
                return true;
            }
            if (!isFinded && !hasChildTag(child,tag)) {
                isFinded = false;
            }else{
                isFinded = true;
            }
        }
        return isFinded;
    }


}
