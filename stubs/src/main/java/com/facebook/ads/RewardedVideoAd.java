// Stand-in for the Facebook Audience Network SDK's rewarded video (shared flow in FullScreenAd).
// The video counts as watched to the end as soon as its screen shows.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenAd {

    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    /**
     * As in InterstitialAd, the bid is ignored here, whereas the SDK loads the ad its bid payload
     * describes.
     */
    public void loadAd(RewardedVideoLoadAdConfig config) {
        listener = config.listener;
        load();
    }

    @Override
    void onScreenShown() {
        listener.onLoggingImpression(this);
        ((RewardedVideoAdListener) listener).onRewardedVideoCompleted();
    }

    @Override
    void onScreenClosed() {
        ((RewardedVideoAdListener) listener).onRewardedVideoClosed();
    }

    public static class RewardedVideoLoadAdConfig {
        final RewardedVideoAdListener listener;
        final String bid;

        RewardedVideoLoadAdConfig(RewardedVideoAdListener listener, String bid) {
            this.listener = listener;
            this.bid = bid;
        }
    }

    public class RewardedVideoAdLoadConfigBuilder {
        private RewardedVideoAdListener listener;
        private String bid;

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedVideoAdLoadConfigBuilder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(listener, bid);
        }
    }
}
