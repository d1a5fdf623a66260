/*
 * Runs a SELVOTRO rewarded video through the PlatformBaseAd lifecycle, with the same structure as
 * the interstitial adapter but with a video ad type and a reward callback. load copies the AdSpace
 * close and reward timings into the SDK for this pos_id, then caches the video with this object as
 * listener; display asks the SDK to show it. SDK callbacks are logged and relayed to the base
 * class with the placement in this.ad. A reward event is turned into a ForRewardItem that names
 * the platform, the platform pos_id and the framework ad space id.
 */
package com.calrono.www.platforms.arlington;

import android.app.Activity;
import android.text.TextUtils;

import com.calrono.www.ForError;
import com.calrono.www.ads.forAds.AdSpace;
import com.calrono.www.ads.forAds.ForAdPool;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.platforms.ForRewardItem;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.utils.LogUtil;
import com.selvotro.www.ADTyp;
import com.selvotro.www.SELVOTRO;
import com.selvotro.www.logical.FTAdListener;
import com.selvotro.www.models.Ad;

import org.json.JSONException;
import org.json.JSONObject;

public class ArlingtonRewardedAd extends PlatformBaseAd implements FTAdListener {

    public ArlingtonRewardedAd(PlatformAdSpace ad) {
        super(ad);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isLoaded() {
        if (ad == null) return false;
        // Loaded means cached in the SDK and not flagged as displaying, so a video on screen is
        // not reported ready for another display.
        return SELVOTRO.getApi().isCached(this.ad.getPos_id()) && !isDisplaying;
    }

    @Override
    public void load() {
        if (ad == null) return;
        try {
            // A missing AdSpace skips the timing setup but still caches the video.
            AdSpace as = ForAdPool.getInstance().getAdSpaceById(currentAdSpaceId);
            if (as != null){
                SELVOTRO.getApi().setAdCloseTime(ad.getPos_id(), TextUtils.isEmpty(as.getClose_time()) ? 0 : Integer.parseInt(as.getClose_time()));
                // reward_time follows the same rule as close_time: empty gives 0, "30" gives 30,
                // and anything parseInt rejects aborts the load through the catch below, so
                // cacheAd is never reached.
                SELVOTRO.getApi().setAdRewardTime(ad.getPos_id(), TextUtils.isEmpty(as.getReward_time()) ? 0 : Integer.parseInt(as.getReward_time()));
            }

            // Results arrive later through onAdLoaded or onAdLoadFailed on this object; only
            // synchronous exceptions land in the catch.
            SELVOTRO.getApi().cacheAd(this.ad.getPos_id(), ADTyp.REWARED_VIDEO, this);
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject object = null;
            try {
                object = new JSONObject().put("code", -1).put("message", e.getMessage());
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            onPlatformAdFailedToLoad(currentAdSpaceId, ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(object));
        }
    }

    @Override
    public void display(Activity activity) {
        if (ad == null) return;
        try {
            SELVOTRO.getApi().showAd(this.ad.getPos_id(), ADTyp.REWARED_VIDEO);
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject object = null;
            try {
                object = new JSONObject().put("code", -1).put("message", e.getMessage());
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            onPlatformAdFailedToLoad(currentAdSpaceId, ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(object));
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        LogUtil.print(getClass().getSimpleName() + ">> onAdLoaded");
        // this.ad, not the parameter, is reported; nothing from the SDK Ad is kept by this class.
        onPlatformAdLoaded(currentAdSpaceId, this.ad);
    }

    @Override
    public void onAdLoadFailed(String adSpaceId, String msg) {
        LogUtil.print(getClass().getSimpleName() + ">> onAdLoadFailed");

        LogUtil.print(getClass().getSimpleName() + ">> onAdLoadFailed>>\n" + msg);

        JSONObject object = new JSONObject();
        try {
            // SDK failure reports carry the string code "-102", distinct from the integer -1 used
            // for exceptions caught in load and display.
            object.put("code", "-102");
            object.put("message", msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        onPlatformAdFailedToLoad(currentAdSpaceId, ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(object));
    }

    @Override
    public void onAdDisplayed(Ad ad) {
        LogUtil.print(getClass().getSimpleName() + ">> onAdDisplayed");
        onPlatformAdDisplayed(currentAdSpaceId, this.ad);
    }

    @Override
    public void onAdClicked(Ad ad) {
        LogUtil.print(getClass().getSimpleName() + ">> onAdClicked");
        onPlatformAdClicked(currentAdSpaceId, this.ad);
    }

    @Override
    public void onAdClosed(Ad ad) {
        LogUtil.print(getClass().getSimpleName() + ">> onAdClosed");
        onPlatformAdClosed(currentAdSpaceId, this.ad);
    }

    @Override
    public void onUserEarnedReward(Ad ad) {
        LogUtil.print(getClass().getSimpleName() + ">> onUserEarnedReward");
        ForRewardItem item = new ForRewardItem();
        // The reward item holds identifiers only: no amount or type is read from the SDK Ad, and
        // currentAdSpaceId ties the reward to the framework placement that requested it.
        item.setPlatform(this.ad.getPlatform().toString());
        item.setPlatformPosId(this.ad.getPos_id());
        item.setForPosId(currentAdSpaceId);
        onPlatformUserEarnedReward(currentAdSpaceId, this.ad, item);
    }
}
