// Stand-in for the AppLovin SDK's AppLovinAdClickListener callbacks (see AppLovinAdService and com.applovin.adview).
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
