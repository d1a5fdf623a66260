// Stand-in for an AppLovin ad: what the stand-in ad service fills, for a zone or none.
package com.applovin.sdk;

public class AppLovinAd {

    private final String zoneId;
    final AppLovinAdSize size;

    public AppLovinAd(String zoneId, AppLovinAdSize size) {
        this.zoneId = zoneId;
        this.size = size;
    }

    public String getZoneId() {
        return zoneId;
    }
}
