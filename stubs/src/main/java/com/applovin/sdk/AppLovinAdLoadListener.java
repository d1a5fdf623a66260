// Stand-in for the AppLovin SDK's AppLovinAdLoadListener callbacks (see AppLovinAdService and com.applovin.adview).
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);
    void failedToReceiveAd(int errorCode);
}
