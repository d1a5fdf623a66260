/*
 * Drives an Audience Network interstitial through the base ad lifecycle. load discards any
 * previous SDK object, builds a new one with this instance as listener, adds the bid payload for
 * bid spaces, and starts loading. SDK callbacks then report loaded, failed, displayed and clicked
 * events to the base class. display shows the ad on the UI thread only when it is loaded and not
 * invalidated; otherwise it reports a display failure. A close is reported from onActivityDestroy
 * when an activity whose class name contains "com.facebook" is destroyed while isDisplaying is
 * set; onInterstitialDismissed only logs.
 */
package com.calrono.www.platforms.facebook;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.calrono.www.ForError;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.ads.platformAds.PlatformBidAdSpace;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.utils.LogUtil;

import org.json.JSONObject;

public class FacebookInterstitialAd extends PlatformBaseAd implements InterstitialAdListener {
    private InterstitialAd interstitialAd;

    public FacebookInterstitialAd(PlatformAdSpace ad) {
        super(ad);
    }

    @Override
    public boolean isLoaded() {
        // The field is null before the first load and after onActivityDestroy tears it down, and
        // both cases count as not loaded.
        if (interstitialAd == null) {
            return false;
        }
        // isDisplaying comes from the base class, so an ad that is currently showing is not
        // reported as ready again.
        return interstitialAd.isAdLoaded() && !isDisplaying;
    }

    @Override
    public boolean isValid() {
        if (interstitialAd == null) {
            return false;
        }
        // Validity only asks whether an SDK object exists and the SDK has not invalidated it; it
        // does not check whether loading finished.
        return !interstitialAd.isAdInvalidated();
    }

    @Override
    public void load() {
        LogUtil.print(getClass().getSimpleName()+" load start");
        // Each load starts from a fresh SDK object, and the old one is destroyed first so it is
        // not left holding a listener pointing at this instance.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        // The object is created with the application context, so loading needs no current
        // activity.
        interstitialAd = new InterstitialAd(ApplicationContext.appContext, ad.getPos_id());
        InterstitialAd.InterstitialAdLoadConfigBuilder builder = interstitialAd.buildLoadAdConfig().withAdListener(this);
        // For bid spaces the bid payload goes into the load config; other spaces load by placement
        // id alone.
        if (ad instanceof PlatformBidAdSpace) {
            LogUtil.print("Bid 广告：" + ad.getPos_id());
            builder.withBid(((PlatformBidAdSpace)ad).getBid_payload());
        } else {
            LogUtil.print("非Bid 广告：" + ad.getPos_id());
        }
        if (interstitialAd != null) {
            interstitialAd.loadAd(builder.build());
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", 1002);
                jsonObject.put("message", "Platform ad object is null");
            } catch (Exception e) {
                e.printStackTrace();
            }
            onPlatformAdFailedToLoad(currentAdSpaceId,ad,
                    ForError.INVALID_REQUEST.setPlatformMessage(jsonObject));
        }
    }

    @Override
    public void display(Activity activity) {
        // Loaded is checked before invalidation. A missing or unloaded ad reports NO_AD_VALID, and
        // a loaded but invalidated one reports PLATFORM_AD_INVALIDATED.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            if (interstitialAd.isAdInvalidated()) {
                onPlatformAdFailedToDisplay(currentAdSpaceId,ad, ForError.PLATFORM_AD_INVALIDATED);
            } else {
                // show() is posted to the UI thread; the displayed event arrives later through
                // onInterstitialDisplayed.
                ApplicationContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.show();
                    }
                });
            }
        } else {
            onPlatformAdFailedToDisplay(currentAdSpaceId,ad, ForError.NO_AD_VALID);
        }
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        LogUtil.print(getClass().getSimpleName() +" onActivityDestroy activity="+activity
                +" | ad_posid="+ad.getPos_id());
        if (activity!=null) {
            try {
                // A destroyed SDK activity counts as the ad closing only while isDisplaying is
                // set. The SDK object is then destroyed and nulled, so isLoaded and isValid return
                // false until the next load. The try block keeps a failure here from breaking the
                // activity's teardown.
                if (activity.getLocalClassName().contains("com.facebook") && isDisplaying) {
                    if (interstitialAd != null) {
                        interstitialAd.destroy();
                        interstitialAd = null;
                    }
                    onPlatformAdClosed(currentAdSpaceId,ad);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        LogUtil.print(this.getClass().getSimpleName()+">> onInterstitialDisplayed");
        // this.ad is the ad space field; the parameter with the same name is the SDK ad.
        onPlatformAdDisplayed(currentAdSpaceId,this.ad);
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        LogUtil.print(this.getClass().getSimpleName()+">> onInterstitialDismissed");
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        LogUtil.print(this.getClass().getSimpleName()+">> onError");
        // Every SDK error is reported as a load failure with PLATFORM_INTERNAL_ERROR, carrying the
        // SDK's code and message as JSON.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", adError.getErrorCode());
            jsonObject.put("message", adError.getErrorMessage());
        }catch (Exception e) {
            e.printStackTrace();
        }
        onPlatformAdFailedToLoad(currentAdSpaceId,this.ad,
                ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(jsonObject));
    }

    @Override
    public void onAdLoaded(Ad ad) {
        LogUtil.print(this.getClass().getSimpleName()+">> onAdLoaded");
        onPlatformAdLoaded(currentAdSpaceId,this.ad);
    }

    @Override
    public void onAdClicked(Ad ad) {
        LogUtil.print(this.getClass().getSimpleName()+">> onAdClicked");
        onPlatformAdClicked(currentAdSpaceId,this.ad);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Impressions are only logged; the displayed event comes from onInterstitialDisplayed.
        LogUtil.print(this.getClass().getSimpleName()+">> onLoggingImpression");
    }
}
