/*
 * Describes an ad placement for a host Activity and serializes it to a JSON string. Its size
 * fields are derived, not set. getW, getH and setAspectRatio each read the screen through
 * DisplayUtil and fix one side, then derive the other from the class-wide aspect ratio.
 * getOrientation chooses which side is fixed. getAdSpaceInfo only reads the stored fields, so w, h
 * and ort must be computed by those calls first or they go out as their defaults.
 */
package com.selvotro.www.models;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.selvotro.www.utils.LogUtil;
import com.ftcomm.www.utils.DisplayUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 广告位
 */
public class AdSpace {

    // 视频播放比例
    private static float aspectRatio = 1.7777778f;
    private static float screenRatio = 0.8f;

    // 是否是沉浸式
    protected static boolean isFullScreen = true;

    protected int w;
    protected int h;
    protected String type;
    protected String ort; // 屏幕方向：0-表示竖屏；1-表示横屏
    protected String id;
    protected String reward_time; // 视频激励时间
    protected String close_time; // 角标关闭时间
    protected Activity mActivity;

    public AdSpace(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Stores the ratio in the static field, so it changes the later sizes of every AdSpace, then
     * recomputes this one and returns this for chaining. Example in portrait at width 1080: h =
     * (int)(1080 * 1.7777778) = 1920.
     */
    public AdSpace setAspectRatio(float aspectRatio) {
        LogUtil.print("setAspectRatio=" + aspectRatio);
        AdSpace.aspectRatio = aspectRatio;
        if (isLandScape()) {
            this.h = DisplayUtil.getScreenRelatedHeightPixels(this.mActivity);
            // Landscape divides instead: a height of 1080 gives (int)(1080 / 1.7777778) = 607,
            // truncated toward zero.
            this.w = (int) (h / aspectRatio);
        } else {
            this.w = DisplayUtil.getScreenRelatedWidthPixels(this.mActivity);
            this.h = (int) (w * aspectRatio);
        }
        return this;
    }

    /**
     * 获得视频宽度
     */
    public int getW() {
        // Recomputes both fields on every call so the result follows the current screen; getH does
        // the same, so calling either getter leaves w and h consistent for getAdSpaceInfo.
        if (isLandScape()) {
            this.h = DisplayUtil.getScreenRelatedHeightPixels(this.mActivity);
            this.w = (int) (h / aspectRatio);
        } else {
            this.w = DisplayUtil.getScreenRelatedWidthPixels(this.mActivity);
            this.h = (int) (w * aspectRatio);
        }
        return w;
    }

    /**
     * 获得视频高度
     */
    public int getH() {
        if (isLandScape()) {
            this.h = DisplayUtil.getScreenRelatedHeightPixels(this.mActivity);
            this.w = (int) (h / aspectRatio);
        } else {
            this.w = DisplayUtil.getScreenRelatedWidthPixels(this.mActivity);
            this.h = (int) (w * aspectRatio);
        }
        return h;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Resolves ort lazily from the Activity configuration and keeps it; once set it is returned as
     * is, so a later rotation does not change it. An undefined orientation counts as landscape,
     * and any other unmatched value leaves ort empty, which isLandScape reads as portrait. Returns
     * null when there is no Activity.
     */
    public String getOrientation() {
        if (mActivity == null) {
            return null;
        }
        if (TextUtils.isEmpty(this.ort)) {
            if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    || mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_UNDEFINED) {
                this.ort = "1";
            } else if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.ort = "0";
            }
        }
        return ort;
    }

    protected boolean isLandScape() {
        // The literal comes first so a null orientation gives false, the portrait branch.
        return "1".equalsIgnoreCase(getOrientation());
    }

    public String getReward_time() {
        return reward_time;
    }

    public void setReward_time(String reward_time) {
        this.reward_time = reward_time;
    }

    public String getClose_time() {
        return close_time;
    }

    public void setClose_time(String close_time) {
        this.close_time = close_time;
    }

    /**
     * JSONObject.put drops a key whose value is null, so type, ort, id, reward_time and close_time
     * appear only when set. w and h are always sent as decimal strings and are 0 before any size
     * computation. If a put throws, the object built so far is returned.
     */
    public String getAdSpaceInfo() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", this.type);
            obj.put("ort", this.ort);
            obj.put("id", this.id);
            obj.put("w", this.w + "");
            obj.put("h", this.h + "");
            obj.put("reward_time", this.reward_time);
            obj.put("close_time", this.close_time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

}
