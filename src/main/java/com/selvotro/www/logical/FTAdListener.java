/*
 * Callbacks a client implements to hear about load, load failure, display, click, close and reward
 * events for an ad.
 */
package com.selvotro.www.logical;

import com.selvotro.www.models.Ad;

public interface FTAdListener {
    void onAdLoaded(final Ad ad);

    void onAdLoadFailed(String adSpaceId, final String msg);

    void onAdDisplayed(final Ad ad);

    void onAdClicked(final Ad ad);

    void onAdClosed(final Ad ad);

    void onUserEarnedReward(final Ad ad);

}
