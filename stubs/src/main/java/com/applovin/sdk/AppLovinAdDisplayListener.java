// Stand-in for the AppLovin SDK's AppLovinAdDisplayListener callbacks (see AppLovinAdService and com.applovin.adview).
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);
    void adHidden(AppLovinAd ad);
}
