/*
 * Wraps one AdColony rewarded ad. It follows the interstitial wrapper: it loads directly once
 * AdColonyManager is initialized, and otherwise queues itself in needLoadAds for replay. A single
 * listener instance handles both the request and lifecycle callbacks and the reward callback. The
 * constructor registers that listener with the SDK through a static call. When a reward arrives,
 * it is turned into a ForRewardItem and reported through the base-class reward callback.
 */
package com.calrono.www.platforms.adcolony;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.calrono.www.ForError;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.platforms.ForRewardItem;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.utils.LogUtil;

import org.json.JSONObject;

public class AdColonyRewardedAd extends PlatformBaseAd {

    AdColonyInterstitial adColonyInterstitial;
    /**
     * A default AdColonyAdOptions, created once and passed with every request from this ad.
     */
    AdColonyAdOptions options = new AdColonyAdOptions();
    /**
     * Created at field initialization, so it already exists when the constructor registers it as
     * the reward listener.
     */
    MyAdColonyRewardListener listener = new MyAdColonyRewardListener();

    public AdColonyRewardedAd(PlatformAdSpace platformAdSpace) {
        super(platformAdSpace);
        // The reward listener is set through a static SDK call, at the SDK level and not per
        // request. The per-request listener is passed separately in load.
        AdColony.setRewardListener(listener);
    }

    @Override
    public boolean isLoaded() {
        // Returns true only while a filled interstitial is stored and not expired. onExpiring sets
        // the field to null, which makes this false.
        return (adColonyInterstitial != null && !adColonyInterstitial.isExpired());
    }

    @Override
    public boolean isValid() {
        return isLoaded();
    }

    @Override
    public void load() {
        if (AdColonyManager.getInstance().isInit()) {
            // The same listener object takes both the fill callbacks and the reward, so no new
            // listener is created on each load.
            AdColony.requestInterstitial(ad.getPos_id(), listener, options);
        } else {
            // The manager replays this load after configuring AdColony, and by then isInit is
            // true.
            AdColonyManager.getInstance().needLoadAds.add(this);
        }
    }

    @Override
    public void display(Activity activity) {
        // If there is no valid ad, nothing is shown and no event is reported.
        if (isValid()) {
            adColonyInterstitial.show();
        }
    }

    @Override
    public void onApplicationExit() {
        if (adColonyInterstitial != null) {
            adColonyInterstitial.destroy();
        }
    }

    class MyAdColonyRewardListener extends AdColonyInterstitialListener implements AdColonyRewardListener {
        @Override
        public void onRequestFilled(AdColonyInterstitial interstitial) {
            LogUtil.print(getClass().getSimpleName() + ">> onRequestFilled");
            // Must be stored before the loaded callback, so that display works as soon as the
            // caller is told the ad is ready.
            adColonyInterstitial = interstitial;
            onPlatformAdLoaded(currentAdSpaceId, ad);
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            LogUtil.print(getClass().getSimpleName() + ">> onRequestNotFilled");
            super.onRequestNotFilled(zone);

            // The SDK gives no failure detail here, so the generic internal error carries an empty
            // JSON object.
            JSONObject jsonObject = new JSONObject();
            onPlatformAdFailedToLoad(currentAdSpaceId, ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(jsonObject));
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            LogUtil.print(getClass().getSimpleName() + ">> onOpened");
            super.onOpened(ad);

            // The SDK parameter shadows the field named ad, so the outer reference reports the
            // ad-space ad.
            onPlatformAdDisplayed(currentAdSpaceId, AdColonyRewardedAd.this.ad);
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            LogUtil.print(getClass().getSimpleName() + ">> onClosed");
            super.onClosed(ad);

            onPlatformAdClosed(currentAdSpaceId, AdColonyRewardedAd.this.ad);
        }

        @Override
        public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {
            LogUtil.print(getClass().getSimpleName() + ">> onIAPEvent");
            super.onIAPEvent(ad, product_id, engagement_type);
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            LogUtil.print(getClass().getSimpleName() + ">> onExpiring");
            super.onExpiring(ad);
            if (adColonyInterstitial != null) {
                // The expired ad is destroyed and set to null, so isValid fails until the next
                // fill.
                adColonyInterstitial.destroy();
                adColonyInterstitial = null;
            }
        }

        @Override
        public void onLeftApplication(AdColonyInterstitial ad) {
            LogUtil.print(getClass().getSimpleName() + ">> onAdLeftApplication");
            super.onLeftApplication(ad);
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            LogUtil.print(getClass().getSimpleName() + ">> onClicked");
            super.onClicked(ad);

            onPlatformAdClicked(currentAdSpaceId, AdColonyRewardedAd.this.ad);
        }

        @Override
        public void onReward(AdColonyReward reward) {
            LogUtil.print(getClass().getSimpleName() + ">> onReward");
            // In this method no parameter is named ad, so ad refers to the outer ad-space ad.
            ForRewardItem item = new ForRewardItem();
            item.setForPosId(currentAdSpaceId);
            item.setPlatform(ad.getPlatform().toString());
            // The platform position comes from the reward's zone id, and the type comes from the
            // reward name.
            item.setPlatformPosId(reward.getZoneID());
            item.setRewardType(reward.getRewardName());
            // The amount becomes a string through concatenation with an empty string. For example,
            // an amount of 10 becomes "10".
            item.setRewardAmount(reward.getRewardAmount() + "");

            onPlatformUserEarnedReward(currentAdSpaceId, ad, item);
        }
    }
}
