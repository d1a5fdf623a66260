// Stand-in for the AppLovin SDK's AppLovinAdVideoPlaybackListener callbacks (see AppLovinAdService and com.applovin.adview).
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
    void videoPlaybackBegan(AppLovinAd ad);
    void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched);
}
