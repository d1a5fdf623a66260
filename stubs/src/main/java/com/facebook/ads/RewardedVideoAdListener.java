// Stand-in for the Facebook Audience Network SDK's rewarded video callbacks (see RewardedVideoAd).
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
