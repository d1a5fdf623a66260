/*
 * Seven platform-level events, each naming the executing ad space id and the PlatformAdSpace;
 * failures add a ForError, the reward a ForRewardItem. The IronSource listeners invoke these with
 * a PlatformBaseAd's current ad space id and ad.
 */
package com.calrono.www.listeners;

import com.calrono.www.ForError;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.platforms.ForRewardItem;

/**
 * Events of one platform ad, with the id of the ad space it runs for.
 */
public interface PlatformAdListener {
    void onPlatformAdLoaded(String execAdSpaceId, PlatformAdSpace platformAdSpace);

    void onPlatformAdFailedToLoad(String execAdSpaceId, PlatformAdSpace platformAdSpace, ForError error);

    void onPlatformAdDisplayed(String execAdSpaceId, PlatformAdSpace platformAdSpace);

    void onPlatformAdFailedToDisplay(String execAdSpaceId, PlatformAdSpace platformAdSpace, ForError error);

    void onPlatformAdClicked(String execAdSpaceId, PlatformAdSpace platformAdSpace);

    void onPlatformAdClosed(String execAdSpaceId, PlatformAdSpace platformAdSpace);

    void onPlatformUserEarnedReward(String execAdSpaceId, PlatformAdSpace platformAdSpace, ForRewardItem forRewardItem);
}
