/*
 * Drives a SELVOTRO interstitial through the PlatformBaseAd lifecycle. load first pushes the close
 * and reward timings configured on the matching AdSpace from ForAdPool into the SDK for this
 * pos_id, then asks the SDK to cache an interstitial with this object as listener; display asks
 * the SDK to show the cached one. Each SDK callback is logged and relayed to the matching
 * onPlatform* method of the base class, passing the placement held in this.ad rather than the
 * SDK's Ad argument. Whether the ad counts as loaded is read live from the SDK cache, not stored
 * here.
 */
package com.calrono.www.platforms.arlington;

import android.app.Activity;
import android.text.TextUtils;

import com.calrono.www.ForError;
import com.calrono.www.ads.forAds.AdSpace;
import com.calrono.www.ads.forAds.ForAdPool;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.utils.LogUtil;
import com.selvotro.www.ADTyp;
import com.selvotro.www.SELVOTRO;
import com.selvotro.www.logical.FTAdListener;
import com.selvotro.www.models.Ad;

import org.json.JSONException;
import org.json.JSONObject;

public class ArlingtonInterstitialAd extends PlatformBaseAd implements FTAdListener {

    public ArlingtonInterstitialAd(PlatformAdSpace ad) {
        super(ad);
    }

    @Override
    public boolean isValid() {
        // Returning true marks this ad as one the SDK shows itself through display, unlike the
        // button and native types, which return false.
        return true;
    }

    @Override
    public boolean isLoaded() {
        if (ad == null) return false;
        // A cached ad counts as loaded only while isDisplaying is false, so an ad on screen is not
        // offered for a second display.
        return SELVOTRO.getApi().isCached(this.ad.getPos_id()) && !isDisplaying;
    }

    @Override
    public void load() {
        if (ad == null) return;
        try {
            // Timing config is optional: if no AdSpace matches currentAdSpaceId, the SDK timings
            // are left as they are and caching still proceeds.
            AdSpace as = ForAdPool.getInstance().getAdSpaceById(currentAdSpaceId);
            if (as != null){
                // An empty or null close_time maps to 0; a non-numeric value makes parseInt throw
                // NumberFormatException, which the catch turns into a load failure before cacheAd
                // runs. Example: "5" sets 5, "" sets 0, "5s" fails the load.
                SELVOTRO.getApi().setAdCloseTime(ad.getPos_id(), TextUtils.isEmpty(as.getClose_time()) ? 0 : Integer.parseInt(as.getClose_time()));
                SELVOTRO.getApi().setAdRewardTime(ad.getPos_id(), TextUtils.isEmpty(as.getReward_time()) ? 0 : Integer.parseInt(as.getReward_time()));
            }
            SELVOTRO.getApi().cacheAd(this.ad.getPos_id(), ADTyp.INTERSTITIAL, this);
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
            SELVOTRO.getApi().showAd(this.ad.getPos_id(), ADTyp.INTERSTITIAL);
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
        // The SDK's Ad parameter shadows the field, so this.ad is needed to report the framework
        // placement rather than the SDK model.
        onPlatformAdLoaded(currentAdSpaceId, this.ad);
    }

    @Override
    public void onAdLoadFailed(String adSpaceId, String msg) {
        LogUtil.print(getClass().getSimpleName() + ">> onAdLoadFailed");

        LogUtil.print(getClass().getSimpleName() + ">> onAdLoadFailed>>\n" + msg);

        JSONObject object = new JSONObject();
        try {
            // Asynchronous SDK load failures carry the string code "-102", while exceptions caught
            // in load and display carry the integer -1.
            object.put("code", "-102");
            object.put("message", msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The SDK's adSpaceId argument is not forwarded; currentAdSpaceId identifies the failed
        // request, and the bare ad here is the field.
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

    /**
     * Reward events from the SDK are dropped for this type; only ArlingtonRewardedAd forwards
     * them.
     */
    @Override
    public void onUserEarnedReward(Ad ad) {

    }
}
