/*
 * Drives an Audience Network rewarded video through the base ad lifecycle. load replaces any
 * previous SDK object and requests an ad, with the bid payload for bid spaces, and display shows
 * it on the UI thread after checking that it is loaded and not invalidated. SDK callbacks report
 * loaded and clicked events, treat an impression as the displayed event, turn video completion
 * into a ForRewardItem reward, and split errors by code into display or load failures. A close is
 * reported from onActivityDestroy when an activity whose class name contains "com.facebook.ads" is
 * destroyed while isDisplaying is set.
 */
package com.calrono.www.platforms.facebook;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.calrono.www.ForError;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.ads.platformAds.PlatformBidAdSpace;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.platforms.ForRewardItem;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.utils.LogUtil;

import org.json.JSONObject;

public class FacebookRewardedAd extends PlatformBaseAd implements RewardedVideoAdListener {
    private RewardedVideoAd rewardedVideoAd;

    public FacebookRewardedAd(PlatformAdSpace ad) {
        super(ad);
    }

    @Override
    public boolean isLoaded() {
        if (rewardedVideoAd==null) {
            return false;
        }
        // A video that is currently showing, as tracked by the base class's isDisplaying, is not
        // reported as loaded.
        return rewardedVideoAd.isAdLoaded() && !isDisplaying;
    }

    @Override
    public boolean isValid() {
        if (rewardedVideoAd == null) {
            return false;
        }
        // Validity only means an SDK object exists that the SDK has not invalidated; load
        // completion is not checked.
        return !rewardedVideoAd.isAdInvalidated();
    }

    @Override
    public void load() {
        LogUtil.print(getClass().getSimpleName()+" load start");
        // The previous SDK object is destroyed before a new one replaces it, so only one is ever
        // held.
        if (rewardedVideoAd!=null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd=null;
        }
        // The ad is built with whatever activity ApplicationContext.mActivity holds at the moment
        // load runs.
        rewardedVideoAd = new RewardedVideoAd(ApplicationContext.mActivity, ad.getPos_id());
        RewardedVideoAd.RewardedVideoAdLoadConfigBuilder builder = rewardedVideoAd.buildLoadAdConfig().withAdListener(this);
        // Bid spaces pass their bid payload into the load config; other spaces load by placement
        // id alone.
        if (ad instanceof PlatformBidAdSpace) {
            LogUtil.print("Bid 广告："+ad.getPos_id());
            builder.withBid(((PlatformBidAdSpace)ad).getBid_payload());
        } else {
            LogUtil.print("非Bid 广告："+ad.getPos_id());
        }
        if (rewardedVideoAd != null) {
            rewardedVideoAd.loadAd(builder.build());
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
        // Loaded is checked first: an unloaded or missing ad gives NO_AD_VALID, and a loaded but
        // invalidated one gives PLATFORM_AD_INVALIDATED.
        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
            if (rewardedVideoAd.isAdInvalidated()) {
                onPlatformAdFailedToDisplay(currentAdSpaceId,ad,ForError.PLATFORM_AD_INVALIDATED);
            } else {
                // show() runs on the UI thread; the displayed event is reported later from
                // onLoggingImpression.
                ApplicationContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rewardedVideoAd.show();
                    }
                });
            }
        } else {
            onPlatformAdFailedToDisplay(currentAdSpaceId,ad,ForError.NO_AD_VALID);
        }
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        // The ternary keeps the log line from dereferencing a null activity.
        LogUtil.print(getClass().getSimpleName()+">> destroy "+(activity==null?"":activity.getLocalClassName())+" posid = "+ad.getPos_id());
        if (activity != null) {
            try {
                // Only a destroyed SDK activity seen while isDisplaying is set counts as a close.
                // The SDK object is then destroyed and nulled, so isLoaded and isValid return
                // false until load runs again.
                if (activity.getLocalClassName().contains("com.facebook.ads") && isDisplaying) {
                    if (rewardedVideoAd != null) {
                        rewardedVideoAd.destroy();
                        rewardedVideoAd = null;
                    }
                    onPlatformAdClosed(currentAdSpaceId, ad);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        LogUtil.print(this.getClass().getSimpleName()+">> onError");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", adError.getErrorCode());
            jsonObject.put("message", adError.getErrorMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Error code 7001 is routed to the display-failure callback and every other code to the
        // load-failure callback; both use PLATFORM_INTERNAL_ERROR with the JSON. For example, an
        // error with code 7001 reaches onPlatformAdFailedToDisplay.
        if (7001 == adError.getErrorCode()) {
            onPlatformAdFailedToDisplay(currentAdSpaceId,FacebookRewardedAd.this.ad,
                    ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(jsonObject));
        } else {
            onPlatformAdFailedToLoad(currentAdSpaceId,FacebookRewardedAd.this.ad,
                    ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(jsonObject));
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        LogUtil.print(this.getClass().getSimpleName()+">> onAdLoaded");
        // FacebookRewardedAd.this.ad names the ad space field, because the callback parameter ad
        // shadows it.
        onPlatformAdLoaded(currentAdSpaceId,FacebookRewardedAd.this.ad);
    }

    @Override
    public void onAdClicked(Ad ad) {
        LogUtil.print(this.getClass().getSimpleName()+">> onAdClicked");
        onPlatformAdClicked(currentAdSpaceId,FacebookRewardedAd.this.ad);
    }

    @Override
    public void onRewardedVideoCompleted() {
        LogUtil.print(this.getClass().getSimpleName()+">> onRewardedVideoCompleted");
        // The reward item carries the ad space's platform name, its platform placement id and
        // currentAdSpaceId; no amount is set here.
        ForRewardItem forRewardItem = new ForRewardItem();
        forRewardItem.setPlatform(ad.getPlatform().toString());
        forRewardItem.setPlatformPosId(ad.getPos_id());
        forRewardItem.setForPosId(currentAdSpaceId);
        onPlatformUserEarnedReward(currentAdSpaceId,ad,forRewardItem);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        LogUtil.print(this.getClass().getSimpleName()+">> onLoggingImpression");
        // The displayed event is tied to the SDK's impression callback rather than to the show()
        // call.
        onPlatformAdDisplayed(currentAdSpaceId,FacebookRewardedAd.this.ad);
    }

    @Override
    public void onRewardedVideoClosed() {
        // Closing the video is only logged; the close event comes from onActivityDestroy.
        LogUtil.print(this.getClass().getSimpleName()+">> onRewardedVideoClosed");
    }
}
