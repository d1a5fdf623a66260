// Stand-in for the AppLovin SDK's ad sizes, in dp; -1 fills the screen.
package com.applovin.sdk;

public class AppLovinAdSize {

    public static final AppLovinAdSize MREC = new AppLovinAdSize(300, 250);
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize(-1, -1);

    public final int width;
    public final int height;

    private AppLovinAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
