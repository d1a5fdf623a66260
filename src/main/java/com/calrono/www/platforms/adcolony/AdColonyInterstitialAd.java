/*
 * Wraps one AdColony interstitial for the ad layer. load asks the SDK for an ad when
 * AdColonyManager reports it is initialized. Otherwise the ad adds itself to the manager's
 * needLoadAds queue, and the manager calls load again once AdColony is configured. The inner
 * listener keeps the filled interstitial and passes SDK events on to the base-class callbacks,
 * using currentAdSpaceId and the ad-space ad. Expiry clears the stored interstitial, so isLoaded
 * turns false until another load is filled.
 */
package com.calrono.www.platforms.adcolony;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.calrono.www.ForError;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.utils.LogUtil;

import org.json.JSONObject;

public class AdColonyInterstitialAd extends PlatformBaseAd {

    AdColonyInterstitial adColonyInterstitial;
    boolean isLoaded;

    public AdColonyInterstitialAd(PlatformAdSpace platformAdSpace) {
        super(platformAdSpace);
    }

    @Override
    public boolean isLoaded() {
        // A stored interstitial counts only while the SDK says it has not expired. After
        // onExpiring sets the field to null, this also returns false.
        return (adColonyInterstitial != null && !adColonyInterstitial.isExpired());
    }

    @Override
    public boolean isValid() {
        return isLoaded();
    }

    @Override
    public void load() {
        if (AdColonyManager.getInstance().isInit()) {
            // The request is keyed by the ad's pos_id, which is used as the AdColony zone id. Each
            // call makes a new listener, and the fill comes back asynchronously through
            // onRequestFilled.
            AdColony.requestInterstitial(ad.getPos_id(), new MyAdColonyInterstitialListener());
        } else {
            // The queue is replayed and cleared by AdColonyManager.init after configure. Calling
            // load twice before init puts this ad in the queue twice.
            AdColonyManager.getInstance().needLoadAds.add(this);
        }
    }

    @Override
    public void display(Activity activity) {
        // If no valid interstitial exists, display returns quietly and no callback fires.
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

    class MyAdColonyInterstitialListener extends AdColonyInterstitialListener {
        @Override
        public void onRequestFilled(AdColonyInterstitial interstitial) {
            LogUtil.print(getClass().getSimpleName() + ">> onRequestFilled");
            // Keeping the interstitial here is what makes isLoaded and display work. It has to be
            // stored before the loaded callback, so a caller that shows the ad at once finds it
            // ready.
            adColonyInterstitial = interstitial;

            onPlatformAdLoaded(currentAdSpaceId, ad);
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            LogUtil.print(getClass().getSimpleName() + ">> onRequestNotFilled");
            super.onRequestNotFilled(zone);

            // No detail comes from the SDK for a missed fill, so an empty JSON object is attached
            // to the generic internal error.
            JSONObject jsonObject = new JSONObject();
            onPlatformAdFailedToLoad(currentAdSpaceId, ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(jsonObject));
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            LogUtil.print(getClass().getSimpleName() + ">> onOpened");
            super.onOpened(ad);

            // The parameter named ad shadows the outer field, so the outer class reference is
            // needed to report the ad-space ad and not the SDK interstitial.
            onPlatformAdDisplayed(currentAdSpaceId, AdColonyInterstitialAd.this.ad);

        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            LogUtil.print(getClass().getSimpleName() + ">> onClosed");
            super.onClosed(ad);

            onPlatformAdClosed(currentAdSpaceId, AdColonyInterstitialAd.this.ad);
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
                // The interstitial is destroyed and set to null, so later isLoaded and display
                // calls treat the slot as empty.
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

            onPlatformAdClicked(currentAdSpaceId, AdColonyInterstitialAd.this.ad);
        }

    }
}
