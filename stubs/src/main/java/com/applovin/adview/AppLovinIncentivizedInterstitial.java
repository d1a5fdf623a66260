// Stand-in for the AppLovin SDK's rewarded ad: no ad server is reached. preload() fills it
// through the stand-in ad service for its zone; show() reports it displayed, played, the reward
// verified (one "coins") and the ad hidden, on the main thread.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinIncentivizedInterstitial {

    private final String zoneId;
    private final AppLovinSdk sdk;
    private AppLovinAd preloaded;

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial(null, AppLovinSdk.getInstance(context));
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, sdk);
    }

    public void preload(final AppLovinAdLoadListener listener) {
        AppLovinAdLoadListener keep = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                preloaded = ad;
                listener.adReceived(ad);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                listener.failedToReceiveAd(errorCode);
            }
        };
        sdk.getAdService().loadNextAdForZoneId(zoneId, keep);
    }

    public boolean isAdReadyToDisplay() {
        return preloaded != null;
    }

    public void show(Activity activity, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        AppLovinAd ad = preloaded;
        preloaded = null;
        show(ad, activity, rewardListener, playbackListener, displayListener, clickListener);
    }

    /**
     * clickListener is never called here, so no clicks are reported.
     */
    public void show(final AppLovinAd ad, Activity activity, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener, final AppLovinAdDisplayListener displayListener,
                     AppLovinAdClickListener clickListener) {
        if (ad == null) {
            return;
        }
        displayListener.adDisplayed(ad);
        playbackListener.videoPlaybackBegan(ad);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always verifies a fixed reward and a full, completed playback; the SDK can
                // instead report the reward rejected, over quota or failed validation, and a
                // partial view.
                Map<String, String> reward = new HashMap<>();
                reward.put("currency", "coins");
                reward.put("amount", "1");
                rewardListener.userRewardVerified(ad, reward);
                playbackListener.videoPlaybackEnded(ad, 100, true);
                displayListener.adHidden(ad);
            }
        });
    }
}
