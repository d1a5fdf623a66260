// Stand-in for the IronSource SDK (demand-only mode and banners): no ad service is reached.
// Loads of an instance are filled on the main thread once the SDK was initialised; a show reports
// the ad opened, (for rewarded video) rewarded, and closed. Consent and meta data are kept for
// tests to read.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class IronSource {

    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL }

    public static final Map<String, String> metaData = new ConcurrentHashMap<>();
    public static Boolean consent;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static volatile String appKey;
    private static volatile List<AD_UNIT> adUnits;
    private static boolean adaptersDebug;
    private static boolean paused;
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedVideoListener;
    private static final Set<String> readyInterstitials = ConcurrentHashMap.newKeySet();
    private static final Set<String> readyRewardedVideos = ConcurrentHashMap.newKeySet();

    public static void initISDemandOnly(Activity activity, String key, AD_UNIT... units) {
        appKey = key;
        adUnits = Arrays.asList(units);
    }

    public static void setAdaptersDebug(boolean enabled) {
        adaptersDebug = enabled;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void setConsent(boolean consentGiven) {
        consent = consentGiven;
    }

    /**
     * Unlike the SDK's bidding token, this is a random UUID, new on each call, and it is null
     * until initISDemandOnly has set a key.
     */
    public static String getISDemandOnlyBiddingData() {
        return appKey == null ? null : UUID.randomUUID().toString();
    }

    public static void onResume(Activity activity) {
        paused = false;
    }

    public static void onPause(Activity activity) {
        paused = true;
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        loadBanner(banner, "DefaultBanner");
    }

    public static void loadBanner(final IronSourceBannerLayout banner, final String placementName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (appKey == null) {
                    banner.listener.onBannerAdLoadFailed(new IronSourceError(508, "Init has not finished"));
                } else if (!banner.destroyed) {
                    banner.fill(placementName);
                    banner.listener.onBannerAdLoaded();
                }
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroyed = true;
        banner.removeAllViews();
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    /**
     * The adm markup is ignored, so this is a plain instance load under the same ad unit check,
     * whereas the SDK loads the ad that the markup describes.
     */
    public static void loadISDemandOnlyInterstitialWithAdm(String instanceId, String adm) {
        loadISDemandOnlyInterstitial(instanceId);
    }

    public static void loadISDemandOnlyInterstitial(final String instanceId) {
        final boolean canLoad = adUnits != null && adUnits.contains(AD_UNIT.INTERSTITIAL);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!canLoad) {
                    interstitialListener.onInterstitialAdLoadFailed(instanceId, new IronSourceError(508, "Init has not finished"));
                    return;
                }
                readyInterstitials.add(instanceId);
                interstitialListener.onInterstitialAdReady(instanceId);
            }
        });
    }

    public static void showISDemandOnlyInterstitial(final String instanceId) {
        if (!readyInterstitials.remove(instanceId)) {
            interstitialListener.onInterstitialAdShowFailed(instanceId, new IronSourceError(509, "No ads to show"));
            return;
        }
        interstitialListener.onInterstitialAdOpened(instanceId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                interstitialListener.onInterstitialAdClosed(instanceId);
            }
        });
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return readyRewardedVideos.contains(instanceId);
    }

    /**
     * As with interstitials, adm is ignored and the load goes by instance id alone, whereas the
     * SDK loads the ad that the markup describes.
     */
    public static void loadISDemandOnlyRewardedVideoWithAdm(String instanceId, String adm) {
        loadISDemandOnlyRewardedVideo(instanceId);
    }

    public static void loadISDemandOnlyRewardedVideo(final String instanceId) {
        final boolean canLoad = adUnits != null && adUnits.contains(AD_UNIT.REWARDED_VIDEO);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!canLoad) {
                    rewardedVideoListener.onRewardedVideoAdLoadFailed(instanceId, new IronSourceError(508, "Init has not finished"));
                    return;
                }
                readyRewardedVideos.add(instanceId);
                rewardedVideoListener.onRewardedVideoAdLoadSuccess(instanceId);
            }
        });
    }

    public static void showISDemandOnlyRewardedVideo(final String instanceId) {
        if (!readyRewardedVideos.remove(instanceId)) {
            rewardedVideoListener.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(509, "No ads to show"));
            return;
        }
        rewardedVideoListener.onRewardedVideoAdOpened(instanceId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                rewardedVideoListener.onRewardedVideoAdRewarded(instanceId);
                rewardedVideoListener.onRewardedVideoAdClosed(instanceId);
            }
        });
    }
}
