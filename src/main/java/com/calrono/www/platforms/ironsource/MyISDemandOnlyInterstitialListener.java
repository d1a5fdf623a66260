/*
 * Turns IronSource demand-only interstitial callbacks, which carry only an instance id, into the
 * SDK's platform ad events. The mapping is one to one: ready becomes loaded, opened becomes
 * displayed, show failure becomes failed to display, and load failure, close and click keep their
 * names. An instance id with no interstitial in the pool yields null, and the event is then only
 * logged.
 */
package com.calrono.www.platforms.ironsource;

import com.calrono.www.ForError;
import com.calrono.www.ads.AdType;
import com.calrono.www.ads.platformAds.PlatformAdPool;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.utils.LogUtil;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;

import org.json.JSONObject;

/**
 * The one demand-only interstitial listener the SDK holds: each callback finds the ad of its
 * instance id in the pool and reports the event for it.
 */
public class MyISDemandOnlyInterstitialListener implements ISDemandOnlyInterstitialListener {

    private PlatformBaseAd getAd(String instanceId, String event) {
        LogUtil.print("IronSourceInterstitialAd >> " + event + " instanceId=" + instanceId);
        // Passes INTERSTITIALAD along with the instance id; the rewarded listener passes
        // REWARDEDAD for the same kind of lookup.
        return PlatformAdPool.getInstance().getAdByPlatFormPosId(instanceId, AdType.INTERSTITIALAD);
    }

    /**
     * Package-private so the rewarded listener builds its errors the same way: the IronSource code
     * and message go into a JSON object attached to PLATFORM_INTERNAL_ERROR.
     */
    static ForError toForError(IronSourceError ironSourceError) {
        JSONObject errorJson = new JSONObject();
        try {
            errorJson.put("code", ironSourceError.getErrorCode());
            errorJson.put("message", ironSourceError.getErrorMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(errorJson);
    }

    @Override
    public void onInterstitialAdReady(String instanceId) {
        PlatformBaseAd pb = getAd(instanceId, "onInterstitialAdReady");
        if (pb != null) {
            // The ad's current ad space id is read when the callback arrives, so the event goes to
            // the space the ad serves now.
            pb.onPlatformAdLoaded(pb.getCurrentAdSpaceId(), pb.getAd());
        }
    }

    @Override
    public void onInterstitialAdLoadFailed(String instanceId, IronSourceError ironSourceError) {
        PlatformBaseAd pb = getAd(instanceId, "onInterstitialAdLoadFailed " + ironSourceError);
        if (pb != null) {
            pb.onPlatformAdFailedToLoad(pb.getCurrentAdSpaceId(), pb.getAd(), toForError(ironSourceError));
        }
    }

    @Override
    public void onInterstitialAdOpened(String instanceId) {
        PlatformBaseAd pb = getAd(instanceId, "onInterstitialAdOpened");
        if (pb != null) {
            pb.onPlatformAdDisplayed(pb.getCurrentAdSpaceId(), pb.getAd());
        }
    }

    @Override
    public void onInterstitialAdClosed(String instanceId) {
        PlatformBaseAd pb = getAd(instanceId, "onInterstitialAdClosed");
        if (pb != null) {
            pb.onPlatformAdClosed(pb.getCurrentAdSpaceId(), pb.getAd());
        }
    }

    @Override
    public void onInterstitialAdShowFailed(String instanceId, IronSourceError ironSourceError) {
        PlatformBaseAd pb = getAd(instanceId, "onInterstitialAdShowFailed " + ironSourceError);
        if (pb != null) {
            pb.onPlatformAdFailedToDisplay(pb.getCurrentAdSpaceId(), pb.getAd(), toForError(ironSourceError));
        }
    }

    @Override
    public void onInterstitialAdClicked(String instanceId) {
        PlatformBaseAd pb = getAd(instanceId, "onInterstitialAdClicked");
        if (pb != null) {
            pb.onPlatformAdClicked(pb.getCurrentAdSpaceId(), pb.getAd());
        }
    }
}
