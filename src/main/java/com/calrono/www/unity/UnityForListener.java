package com.calrono.www.unity;

/**
 * Ad events for the game, each as the JSON text of a ForUnityAd (or of the reward item).
 */
public interface UnityForListener {
    void onAdClosed(String ad);

    void onAdFailedToLoad(String ad);

    void onAdFailedToDisplay(String ad);

    void onAdLoaded(String ad);

    void onAdClicked(String ad);

    /**
     * The argument is the reward item's JSON, not that of a ForUnityAd.
     */
    void onUserEarnedReward(String rewardItem);

    void onAdDisplayed(String ad);
}
