// Stand-in for the AppLovin SDK's interstitial screen: nothing is drawn. showAndRender() reports
// the ad displayed, its video played through, and the ad hidden again on the main thread.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinInterstitialAdDialog {

    /**
     * The click listener is kept but never called in this stub, unlike the SDK, which calls
     * adClicked when the user taps the ad.
     */
    private AppLovinAdClickListener clickListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdVideoPlaybackListener playbackListener;

    public void setAdClickListener(AppLovinAdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener displayListener) {
        this.displayListener = displayListener;
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    public void showAndRender(final AppLovinAd ad) {
        final AppLovinAdDisplayListener display = displayListener;
        final AppLovinAdVideoPlaybackListener playback = playbackListener;
        display.adDisplayed(ad);
        playback.videoPlaybackBegan(ad);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                playback.videoPlaybackEnded(ad, 100, true);
                display.adHidden(ad);
            }
        });
    }
}
