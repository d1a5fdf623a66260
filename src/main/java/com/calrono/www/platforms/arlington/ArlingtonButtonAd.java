/*
 * Adapts the SELVOTRO SDK's button ad type to the PlatformBaseAd contract. load asks the SDK to
 * cache an ad for the placement's pos_id, and the SDK answers through the FTAdListener callbacks
 * on this same object. On success the SDK Ad is kept in ftad, and its image URL is copied onto the
 * shared PlatformAdSpace before the base class is told the ad loaded. Display, click and close
 * events come from the host through the onPlatform* overrides, which notify the base class first
 * and then forward to ftad, so those overrides rely on a prior successful load.
 */
package com.calrono.www.platforms.arlington;

import android.app.Activity;

import com.calrono.www.ForError;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.utils.LogUtil;
import com.selvotro.www.ADTyp;
import com.selvotro.www.SELVOTRO;
import com.selvotro.www.logical.FTAdListener;
import com.selvotro.www.models.Ad;

import org.json.JSONException;
import org.json.JSONObject;

public class ArlingtonButtonAd extends PlatformBaseAd implements FTAdListener {

    /**
     * SDK ad from the last load callback; set only in onAdLoaded and read by the three onPlatform*
     * overrides.
     */
    private Ad ftad;

    public ArlingtonButtonAd(PlatformAdSpace ad) {
        super(ad);
    }

    @Override
    public void load() {

        try {
            // Only exceptions thrown synchronously by this call reach the catch below; SDK results
            // arrive later through onAdLoaded or onAdLoadFailed.
            SELVOTRO.getApi().cacheAd(this.ad.getPos_id(), ADTyp.BUTTON, this);
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject object = null;
            try {
                // If building the JSON throws, object stays null and the failure is still
                // reported, with a null platform message.
                object = new JSONObject().put("code", -1).put("message", e.getMessage());
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            onPlatformAdFailedToLoad(currentAdSpaceId, ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(object));
        }

    }

    @Override
    public boolean isValid() {
        return false;
    }

    /**
     * Loaded while the SDK holds the ad; the host renders it (isValid stays false, so the SDK
     * never displays it).
     */
    @Override
    public boolean isLoaded() {
        return SELVOTRO.getApi().isCached(this.ad.getPos_id());
    }

    @Override
    protected void display(Activity activity) {

    }

    @Override
    public synchronized void onPlatformAdClosed(String nowAdSpaceID, PlatformAdSpace ad) {
        super.onPlatformAdClosed(nowAdSpaceID, ad);
        ftad.onClosed();
    }

    @Override
    public synchronized void onPlatformAdDisplayed(String nowAdSpaceID, PlatformAdSpace ad) {
        super.onPlatformAdDisplayed(nowAdSpaceID, ad);
        ftad.onDisplay();
    }

    @Override
    public synchronized void onPlatformAdClicked(String nowAdSpaceID, PlatformAdSpace ad) {
        super.onPlatformAdClicked(nowAdSpaceID, ad);
        ftad.onClick();
    }

    @Override
    public void onAdLoaded(Ad ftad) {
        this.ftad = ftad;
        LogUtil.print(getClass().getSimpleName() + ">> onAdLoaded");
        // The image URL is the only field copied out of the SDK ad; the host reads it from the
        // PlatformAdSpace once the base class reports the load.
        ad.setButtonUrl(this.ftad.getImg().getUrl());
        onPlatformAdLoaded(currentAdSpaceId, ad);
    }

    @Override
    public void onAdLoadFailed(String adSpaceId, String msg) {

        LogUtil.print(getClass().getSimpleName() + ">> onAdLoadFailed");

        JSONObject object = new JSONObject();
        try {
            object.put("code", "-1");
            object.put("message", msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        onPlatformAdFailedToLoad(currentAdSpaceId, ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(object));

    }

    /**
     * SDK-side display, click and close callbacks are ignored here; for this type those events
     * arrive through the onPlatform* overrides above.
     */
    @Override
    public void onAdDisplayed(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onAdClosed(Ad ad) {

    }

    @Override
    public void onUserEarnedReward(Ad ad) {

    }
}
