// Stand-in for the Facebook Audience Network SDK's interstitial (shared flow in FullScreenAd).
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAd {

    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    /**
     * The bid is ignored: this stub fills on the placement id alone, while the SDK loads the ad
     * the bid payload names.
     */
    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        load();
    }

    @Override
    void onScreenShown() {
        ((InterstitialAdListener) listener).onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
    }

    @Override
    void onScreenClosed() {
        ((InterstitialAdListener) listener).onInterstitialDismissed(this);
    }

    public static class InterstitialLoadAdConfig {
        final InterstitialAdListener listener;
        final String bid;

        InterstitialLoadAdConfig(InterstitialAdListener listener, String bid) {
            this.listener = listener;
            this.bid = bid;
        }
    }

    public class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;
        private String bid;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialAdLoadConfigBuilder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener, bid);
        }
    }
}
