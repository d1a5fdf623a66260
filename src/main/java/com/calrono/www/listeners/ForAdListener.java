/*
 * Callbacks are handed one ForAd per event; the two failure events add a ForError, while the
 * reward event carries only the ForRewardItem and no ForAd.
 */
package com.calrono.www.listeners;

import com.calrono.www.ForError;
import com.calrono.www.ads.forAds.ForAd;
import com.calrono.www.platforms.ForRewardItem;

/**
 * Ad space events as the host receives them.
 */
public interface ForAdListener {
    void onAdClosed(ForAd ad);

    void onAdFailedToLoad(ForAd ad, ForError error);

    void onAdFailedToDisplay(ForAd ad, ForError error);

    void onAdDisplayed(ForAd ad);

    void onAdLoaded(ForAd ad);

    void onAdClicked(ForAd ad);

    void onUserEarnedReward(ForRewardItem forRewardItem);
}
