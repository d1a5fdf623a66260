/*
 * Turns IronSource demand-only rewarded video callbacks into the SDK's platform ad events, in the
 * same way as the interstitial listener but looking up REWARDEDAD ads. Load and show failures
 * reuse that listener's toForError, so both ad types report errors in one shape. The extra
 * rewarded callback builds a ForRewardItem before forwarding it with the ad's current ad space id.
 */
package com.calrono.www.platforms.ironsource;

import com.calrono.www.ads.AdType;
import com.calrono.www.ads.platformAds.PlatformAdPool;
import com.calrono.www.platforms.ForRewardItem;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.utils.LogUtil;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

/**
 * The one demand-only rewarded video listener the SDK holds: each callback finds the ad of its
 * instance id in the pool and reports the event for it.
 */
public class MyISDemandOnlyRewardedVideoListener implements ISDemandOnlyRewardedVideoListener {

    private PlatformBaseAd getAd(String instanceId, String event) {
        LogUtil.print("IronSourceRewardedAd >> " + event + " instanceId=" + instanceId);
        // An instance id with no rewarded ad in the pool yields null, and the callback then only
        // logs.
        return PlatformAdPool.getInstance().getAdByPlatFormPosId(instanceId, AdType.REWARDEDAD);
    }

    @Override
    public void onRewardedVideoAdLoadSuccess(String instanceId) {
        PlatformBaseAd pb = getAd(instanceId, "onRewardedVideoAdLoadSuccess");
        if (pb != null) {
            // Reported with the ad's current ad space id, read when the callback arrives.
            pb.onPlatformAdLoaded(pb.getCurrentAdSpaceId(), pb.getAd());
        }
    }

    @Override
    public void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError ironSourceError) {
        PlatformBaseAd pb = getAd(instanceId, "onRewardedVideoAdLoadFailed " + ironSourceError);
        if (pb != null) {
            pb.onPlatformAdFailedToLoad(pb.getCurrentAdSpaceId(), pb.getAd(),
                    MyISDemandOnlyInterstitialListener.toForError(ironSourceError));
        }
    }

    @Override
    public void onRewardedVideoAdOpened(String instanceId) {
        PlatformBaseAd pb = getAd(instanceId, "onRewardedVideoAdOpened");
        if (pb != null) {
            pb.onPlatformAdDisplayed(pb.getCurrentAdSpaceId(), pb.getAd());
        }
    }

    @Override
    public void onRewardedVideoAdClosed(String instanceId) {
        PlatformBaseAd pb = getAd(instanceId, "onRewardedVideoAdClosed");
        if (pb != null) {
            // Closing is reported on its own; the reward comes only through
            // onRewardedVideoAdRewarded.
            pb.onPlatformAdClosed(pb.getCurrentAdSpaceId(), pb.getAd());
        }
    }

    @Override
    public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError ironSourceError) {
        PlatformBaseAd pb = getAd(instanceId, "onRewardedVideoAdShowFailed " + ironSourceError);
        if (pb != null) {
            pb.onPlatformAdFailedToDisplay(pb.getCurrentAdSpaceId(), pb.getAd(),
                    MyISDemandOnlyInterstitialListener.toForError(ironSourceError));
        }
    }

    @Override
    public void onRewardedVideoAdClicked(String instanceId) {
        PlatformBaseAd pb = getAd(instanceId, "onRewardedVideoAdClicked");
        if (pb != null) {
            pb.onPlatformAdClicked(pb.getCurrentAdSpaceId(), pb.getAd());
        }
    }

    @Override
    public void onRewardedVideoAdRewarded(String instanceId) {
        PlatformBaseAd pb = getAd(instanceId, "onRewardedVideoAdRewarded");
        if (pb != null) {
            // Only the ad space id, platform name and instance id are filled; reward type and
            // amount stay null, so getRewardAmount on this item returns 0.
            ForRewardItem forRewardItem = new ForRewardItem();
            forRewardItem.setForPosId(pb.getCurrentAdSpaceId());
            forRewardItem.setPlatform(pb.getAd().getPlatform().toString());
            // The instance id serves as the platform position id, the same key used to find the
            // ad.
            forRewardItem.setPlatformPosId(instanceId);
            pb.onPlatformUserEarnedReward(pb.getCurrentAdSpaceId(), pb.getAd(), forRewardItem);
        }
    }
}
