/*
 * Holds the configuration and runtime state of one channel ad position. Numeric settings are
 * stored as strings and parsed on read, and the getters fill in defaults when they are empty.
 * Position id plus adType forms the PlatformAdPool key that isAvailable and the event callbacks
 * use to reach the loaded platform ad. Equality and hashing use the raw id and pos_id
 * concatenation, which ForBidAdSpace relies on when it de-duplicates the waterfall.
 */
package com.calrono.www.ads.platformAds;

import android.text.TextUtils;

import com.calrono.www.ads.AdType;
import com.calrono.www.ads.forAds.NativeAd;
import com.calrono.www.platforms.ForRewardItem;
import com.calrono.www.platforms.Platform;
import com.calrono.www.platforms.PlatformBaseAd;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;

public class PlatformAdSpace {

    protected String id;//渠道Id
    protected String pos_id;//渠道广告位
    protected Platform platform;//渠道
    protected String time_out;
    protected PlatformAdState state;//广告资源状态信息

    protected AdType adType;//广告类型
    protected ForRewardItem rewardItem;//广告奖励
    protected NativeAd nativeAd;//自渲染广告对象

    protected String buttonUrl;

    protected boolean isClicked = false;
    protected String exec_flag;
    protected String loadResultJson;
    protected String rule_id;
    protected String loadId;

    /**
     * Private and stored as a string; getDoubleEcpm parses it for waterfall ordering.
     */
    private String ecpm;
    protected long start_time, end_time;//广告位加载时间, 单位 s
    protected String group_id;
    protected String type;
    protected String fail_interval;
    protected String cache_time;//广告缓存时间
    /**
     * Epoch milliseconds, and 0 until setLoadNoFillTime runs.
     */
    protected long loadNoFillTime;//广告无填充的时间戳
    protected boolean testNofill;

    /**
     * 获取渠道Id
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * 获取渠道广告位
     */
    public String getPos_id() {
        // An empty pos_id yields a synthetic key built from platform and adType, so the pool key
        // and lookups still work.
        if (TextUtils.isEmpty(pos_id)) {
            return getPlatform() + "_" + adType;
        }
        return pos_id;
    }

    public boolean isNoPosId(){
        return TextUtils.isEmpty(pos_id);
    }

    public String getLoadResultJson(){
        return loadResultJson;
    }

    public void setLoadResultJson(String loadResultJson){
        this.loadResultJson = loadResultJson;
    }

    public String getTime_out() {
        // The default is written back to the field, so later reads return it directly.
        if (TextUtils.isEmpty(time_out)){
            time_out = "60000";
        }
        return time_out;
    }

    public boolean isExpired(){
        return PlatformAdState.EXPIRED == state;
    }

    public boolean isClicked() { return this.isClicked; }

    public void setClicked(boolean isClicked){
        this.isClicked = isClicked;
    }


    public boolean isAvailable(){
        // Same key as the pool was filled with: the synthetic one when pos_id is empty.
        PlatformBaseAd baseAd = PlatformAdPool.getInstance().getAdByPlatFormPosId(getPos_id(), adType);
        // Available means the pooled ad exists, its inner ad is non-null, it reports loaded, and
        // that inner ad is not EXPIRED.
        return baseAd != null && baseAd.getAd() != null && baseAd.isLoaded() && PlatformAdState.EXPIRED != baseAd.getAd().getState();
    }

    public String getLoadId() {
        return loadId;
    }

    public void setLoadId(String loadId) {
        this.loadId = loadId;
    }

    /**
     * 开始加载广告时间，【单位 s】
     */
    public void loadStart(){
        start_time = System.currentTimeMillis() / 1000;
    }

    /**
     * 获取自渲染广告对象
     */
    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * 获取渠道
     */
    public Platform getPlatform() {
        // The platform is resolved from id once and cached; a later setId does not refresh it.
        if (platform == null) {
            platform = Platform.getPlatformById(id);
        }
        return platform;
    }

    /**
     * 获取广告类型
     */
    public AdType getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        AdType[] types = AdType.values();
        for (int index = 0; index < types.length; index ++) {
            AdType type = types[index];
            // Case-sensitive exact match on the AdType id; an unknown or null value becomes
            // UNKOWN.
            if (type.getId().equals(adType)) {
                this.adType = type;
                return ;
            }
        }
        this.adType = AdType.UNKOWN;
    }


    public String getButtonUrl() {
        return buttonUrl;
    }

    public void setButtonUrl(String buttonUrl) {
        this.buttonUrl = buttonUrl;
    }

    /**
     * 获取广告加载标识
     */
    public String getExec_flag() {
        return exec_flag;
    }


    public void setExec_flag(String exec_flag){
        this.exec_flag = exec_flag;
    }


    /**
     * 获取广告加载失败间隔时间，【单位 ms】
     * 失败后，该间隔之后可再次加载
     */
    public long getFail_interval() {
        try {
            // An empty value is replaced by 60000 and stored. A non-numeric value returns 60000
            // but stays in the field, so it is parsed and fails again on every call.
            if (TextUtils.isEmpty(fail_interval)){
                fail_interval = "60000";
            }
            return Long.parseLong(fail_interval);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 60 * 1000;
        }

    }

    public void setType(String type){
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * 广告缓存时间，【单位 ms】
     */
    public long getCache_time(){
        if (TextUtils.isEmpty(cache_time)){
            // 7200000 ms is 2 hours, the same as the fallback below.
            cache_time = "7200000";
        }

        try {
            return Long.parseLong(cache_time);
        }catch (NumberFormatException e) {
            e.printStackTrace();
            return 2 * 60 * 60 * 1000;
        }
    }

    /**
     * 广告无填充，记录当前时间
     */
    public void setLoadNoFillTime(){
        loadNoFillTime = System.currentTimeMillis();
    }

    /**
     * 广告无填充，记录时间节点.
     */
    public long getLoadNoFillTime(){
        return loadNoFillTime;
    }

    /**
     * 是否bidding广告
     */
    public boolean isBiddingAd(){
        // False here; PlatformBidAdSpace overrides it to true.
        return false;
    }

    /**
     * 获取广告奖励
     */
    public ForRewardItem getRewardItem() {
        return rewardItem;
    }

    public void setRewardItem(ForRewardItem rewardItem) {
        this.rewardItem = rewardItem;
    }

    /**
     * 该广告位是否有奖励
     */
    public boolean isEarnedRewardItem() {
        return rewardItem != null;
    }

    public boolean isClosed(){
        return PlatformAdState.CLOSED == state;
    }


    public String getEcpm(){
        if (TextUtils.isEmpty(ecpm)){
            return "0";
        }
        return ecpm;
    }

    public Double getDoubleEcpm(){
        // Unlike getEcpm, this stores "0" back into the field. A non-numeric ecpm throws
        // NumberFormatException to the caller.
        if (TextUtils.isEmpty(ecpm)){
            ecpm = "0";
        }
        return Double.parseDouble(ecpm);
    }

    public void setEcpm(String ecpm){
        this.ecpm = ecpm;
    }

    public boolean isTestNofill() {
        return testNofill;
    }

    public void setTestNofill(boolean testNofill) {
        this.testNofill = testNofill;
    }

    public String toString(){
        GsonBuilder builder = new GsonBuilder();
        // Unlike PlatformAdPool.toJSONObject, private fields such as ecpm are included here.
        builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
        Gson gson = builder.create();
        return gson.toJson(this);
    }

    public PlatformAdState getState() {
        return state;
    }

    public void setState(PlatformAdState state) {
        this.state = state;
        // end_time is stamped only when loading finishes, either failed or loaded.
        if (PlatformAdState.FAILED_TOLOAD == state || PlatformAdState.LOADED == state){
            end_time = System.currentTimeMillis() / 1000;
        }
    }

    public boolean equals(Object obj) {
        PlatformAdSpace platformAdSpace = (PlatformAdSpace) obj;
        // Compared on the raw id and pos_id strings, not on getPos_id; a null part concatenates as
        // "null".
        return (id + pos_id).equals(platformAdSpace.id + platformAdSpace.pos_id);
    }

    public int hashCode() {
        return (id + pos_id).hashCode();
    }

    //重置广告位状态，重新返回RESET
    public void resetAdSpace(){
        // A space that is on screen is left as it is, so resetting cannot clear an ad that is
        // showing.
        if (state == PlatformAdState.DISPLAYED){
            return ;
        }
        setExec_flag("");
        start_time = 0L;
        end_time = 0L;
        state = PlatformAdState.RESET;
    }

    public void onClicked(){
        //回调广告被点击
        PlatformBaseAd platformBaseAd = PlatformAdPool.getInstance().getAdByPlatFormPosId(getPos_id(), adType);
        platformBaseAd.onPlatformAdClicked(platformBaseAd.getCurrentAdSpaceId(), platformBaseAd.getAd());
    }

    public void onDisplayed(){
        //回调广告显示
        PlatformBaseAd platformBaseAd = PlatformAdPool.getInstance().getAdByPlatFormPosId(getPos_id(), adType);
        platformBaseAd.onPlatformAdDisplayed(platformBaseAd.getCurrentAdSpaceId(), platformBaseAd.getAd());
    }

    public void onClosed(){
        //回调广告关闭
        PlatformBaseAd platformBaseAd = PlatformAdPool.getInstance().getAdByPlatFormPosId(getPos_id(), adType);
        platformBaseAd.onPlatformAdClosed(platformBaseAd.getCurrentAdSpaceId(), platformBaseAd.getAd());
    }

}
