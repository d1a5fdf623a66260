/*
 * Holds one ad position's configuration, its platform ad spaces and its load and display flags.
 * The configuration fields are filled from serialized config, and Gson turns the object back into
 * JSON. Refresh time and banner type are read from the group_info map, which is replaced by an
 * empty map when null, so a missing key falls back to a default. Lookups walk the platforms list
 * in order and return the first platform space that has a given state or has been clicked.
 * getForUnityAd wraps the result, or no result, in an object shaped for the position's ad type.
 */
package com.calrono.www.ads.forAds;

import android.text.TextUtils;

import com.calrono.www.ForError;
import com.calrono.www.ads.AdState;
import com.calrono.www.ads.AdType;
import com.calrono.www.ads.BaseLoadTask;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.ads.platformAds.PlatformAdState;
import com.calrono.www.unity.ForUnityAd;
import com.calrono.www.unity.ForUnityButtonAd;
import com.calrono.www.unity.ForUnityNativeAd;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ForAd {

    public CopyOnWriteArrayList<PlatformAdSpace> getPlatforms() {
        return platforms;
    }

    public void setPlatforms(CopyOnWriteArrayList<PlatformAdSpace> platforms) {
        this.platforms = platforms;
    }

    protected String id;//广告位id

    protected String ad_type;    //广告位类型
    protected String rule_id;    //规则id
    protected String group_id;   //组id
    protected HashMap< String, String> group_info;   //组信息
    /**
     * Only "2" selects fan-out when AdSpace.loadAd builds its task; any other value, including
     * null, loads as a waterfall, although getRequest_type_name reports "unknown" for values other
     * than "1" and "2".
     */
    protected String request_type;//请求类型 1 wf  2 fanout

    /**
     * Gson skips transient fields, so toString and toJSONObject never serialize the load task.
     */
    transient protected BaseLoadTask loadTask;

    /**
     * A CopyOnWriteArrayList iterator works on a snapshot, so the for-each loops below are not
     * disturbed by a concurrent add or remove.
     */
    protected CopyOnWriteArrayList<PlatformAdSpace> platforms;

    //同一次load的唯一标识符loadId
    protected String loadId;

    //广告当前状态
    protected AdState adState;

    //发起时间
    protected long start_time;

    //返回时间
    protected long end_time;

    protected ForError error;

    protected String requestUuid;
    protected String pre_load;
    protected String next_load;

    //视频广告奖励的时间
    protected String reward_time = "0";
    //视频广告关闭时间
    protected String close_time = "0";
    //onDisplay上报后 是否需要请求新的广告
    protected String show_request = "1";

    /**
     * ForAdPool creates invalid placeholders by calling setValid(false); AdSpace.loadAd sets
     * isloading, and resetAdSpace clears it so the next load can pass its check.
     */
    protected boolean displaying = false;
    protected boolean isHide = false;
    protected boolean isValid = true;
    protected boolean isloading = false;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public boolean isDisplaying() {
        return displaying;
    }

    public void setDisplaying(boolean displaying) {
        this.displaying = displaying;
    }

    public String getAd_type() {
        return ad_type;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }

    public ForError getError() {
        return error;
    }

    public void setError(ForError error) {
        this.error = error;
    }

    /**
     * Serializes with Gson and parses the text back; a JSONException is printed and null is
     * returned.
     */
    public JSONObject toJSONObject() {
        JSONObject result = null;
        try {
            Gson gson = new Gson();
            result = new JSONObject(gson.toJson(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getShow_request() {
        return show_request;
    }

    /**
     * Both conditions must hold: for group_info {"refresh_type":"2","second":"30"} this returns
     * true, while "second":"0", or no "second" key, gives false.
     */
    public boolean isAutoRefreshBanner() {
        if (group_info == null) {
            group_info = new HashMap<>();
        }
        return "2".equals(group_info.get("refresh_type")) && getAutoRefreshBannerTime() != 0;
    }

    /**
     * Milliseconds from the "second" string: "15" gives 15 * 1000 = 15000, and an empty or missing
     * value gives 0. A value that is not a number is printed and also gives 0.
     */
    public int getAutoRefreshBannerTime() {
        if (group_info == null) {
            group_info = new HashMap<>();
        }
        String second = group_info.get("second");
        if (TextUtils.isEmpty(second)) {
            second = "0";
        }
        int result = 0;
        try {
            result = Integer.parseInt(second);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result * 1000;
    }

    /**
     * Falls back to "1" when group_info has no "ad_type" entry or that entry is empty.
     */
    public String getBannerType() {
        if (group_info == null) {
            group_info = new HashMap<>();
        }
        String type = group_info.get("ad_type");
        if (TextUtils.isEmpty(type)) {
            type = "1";
        }
        return type;
    }

    public String getRequestUuid() {
        return requestUuid;
    }

    public void setRequestUuid(String requestUuid) {
        this.requestUuid = requestUuid;
    }

    public void setIsloading(boolean value) {
        isloading = value;
    }

    public String getPre_load() {
        return pre_load;
    }

    public String getNext_load() {
        return next_load;
    }

    public String getLoadId() {
        return loadId;
    }

    public void setLoadId(String loadId) {
        this.loadId = loadId;
    }

    /**
     * A banner always counts as loaded. Any other type counts as loaded when at least one non-null
     * platform space is available. A null ad_type, an empty list or any exception gives false.
     */
    public boolean isLoaded() {
        try {
            if (ad_type == null) {
                return false;
            }

            if (ad_type.equalsIgnoreCase(AdType.BANNERAD.getId())) {
                return true;
            } else {
                if (platforms == null || platforms.size() < 1) {
                    return false;
                }

                try {
                    for (PlatformAdSpace space : platforms) {
                        if (space != null && space.isAvailable()) {
                            return true;
                        }
                    }
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public AdState getAdState() {
        return adState;
    }

    public void setAdState(AdState adState) {
        this.adState = adState;
    }

    public long getStart_time() {
        return start_time;
    }

    /**
     * Seconds since the epoch, not milliseconds; loadEnd uses the same unit, so end_time -
     * start_time is a duration in seconds.
     */
    public void loadStart() {
        start_time = System.currentTimeMillis() / 1000;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void loadEnd() {
        end_time = System.currentTimeMillis() / 1000;
    }

    public String getReward_time() {
        return reward_time;
    }

    public String getClose_time() {
        return close_time;
    }


    /**
     * Returns null unless ad_type is "5"; otherwise returns the first platform space in the LOADED
     * state.
     */
    public PlatformAdSpace getNativeAd() {
        if (!"5".equalsIgnoreCase(ad_type)) return null;
        return getPlatformAdByState(PlatformAdState.LOADED);
    }

    /**
     * Returns null unless ad_type is "2"; otherwise returns the first platform space in the given
     * state.
     */
    public PlatformAdSpace getButtonAdByState(PlatformAdState state) {
        if (!"2".equalsIgnoreCase(ad_type)) return null;
        return getPlatformAdByState(state);
    }


    public PlatformAdSpace getButtonAdClicked() {
        if (!"2".equalsIgnoreCase(ad_type)) return null;
        return getPlatformAdClicked();
    }

    /**
     * Compares states by reference and returns the first match in list order. An empty list, no
     * match or an exception during the loop all give null.
     */
    public PlatformAdSpace getPlatformAdByState(PlatformAdState state){
        if (platforms == null) return null;
        try {
            for (PlatformAdSpace space : platforms) {
                if (state == space.getState()) {
                    return space;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public PlatformAdSpace getPlatformAdClicked(){
        if (platforms == null) return null;
        try {
            for (PlatformAdSpace space : platforms) {
                if (space.isClicked()) {
                    return space;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }


    public ForUnityAd getForUnityAdByState(PlatformAdState state) {
        return getForUnityAd(getPlatformAdByState(state));
    }

    public ForUnityAd getForUnityAdClicked() {
        return getForUnityAd(getPlatformAdClicked());
    }

    /**
     * Builds a button, native or plain Unity object by ad_type. The type and position id are
     * always set, so a null space still gives an object, with no platform fields. The native
     * payload is the toString form of the platform's native ad, or null when there is none.
     */
    private ForUnityAd getForUnityAd(PlatformAdSpace space){

        if (ad_type.equalsIgnoreCase(AdType.BUTTONAD.getId())) {
            ForUnityButtonAd unityAd = new ForUnityButtonAd();
            if (space != null) {
                unityAd.setPlatformId(space.getPos_id());
                unityAd.setPlatformDesc(space.getPlatform().getName());
                unityAd.setButtonImageUrl(space.getButtonUrl());
            }
            unityAd.setAdType(ad_type);
            unityAd.setPositionId(id);
            return unityAd;

        } else if (ad_type.equalsIgnoreCase(AdType.NATIVEAD.getId())) {
            ForUnityNativeAd unityAd = new ForUnityNativeAd();
            if (space != null) {
                unityAd.setPlatformId(space.getPos_id());
                unityAd.setPlatformDesc(space.getPlatform().getName());
                unityAd.setNativeAd(space.getNativeAd() == null ? null : space.getNativeAd().toString());
            }
            unityAd.setAdType(ad_type);
            unityAd.setPositionId(id);
            return unityAd;
        } else {
            ForUnityAd unityAd = new ForUnityAd();
            if (space != null) {
                unityAd.setPlatformId(space.getPos_id());
                unityAd.setPlatformDesc(space.getPlatform().getName());
            }
            unityAd.setAdType(ad_type);
            unityAd.setPositionId(id);
            return unityAd;
        }
    }


    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Equal only to another AdSpace whose id joined with ad_type gives the same string; hashCode
     * hashes the same joined string, so the two agree.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AdSpace)) return false;
        AdSpace that = (AdSpace) o;
        return (this.id + this.ad_type).equals(that.id + that.ad_type);
    }

    @Override
    public int hashCode() {
        return (this.id + this.ad_type).hashCode();
    }

    /**
     * Clears the loading flag so a later AdSpace.loadAd can start again, and resets each platform
     * space. adState and displaying are left as they are.
     */
    public void resetAdSpace() {

        isloading = false;

        if (getPlatforms() != null && getPlatforms().size() > 0) {
            try {
                for (PlatformAdSpace platformAdSpace : getPlatforms()) {
                    platformAdSpace.resetAdSpace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public String getRule_id() {
        return rule_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getRequest_type_name() {
        if ("2".equals(request_type)) {
            return "FanOutLoad";
        } else if ("1".equals(request_type)) {
            return "WaterFallLoad";
        }
        return "unknown";
    }

    /**
     * Copies this position's ad_type onto each platform space and sets its type to "0". ForAdPool
     * runs this before merging new config, so that displayAd's pool lookup by pos_id and ad type
     * uses the position's type.
     */
    public void resetPlatformAdType() {
        if (platforms == null || platforms.isEmpty()) return;

        try {
            for (PlatformAdSpace space : platforms) {
                space.setAdType(ad_type);
                space.setType("0");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isHide() {
        return isHide;
    }

    public void setHide(boolean hide) {
        isHide = hide;
    }
}
