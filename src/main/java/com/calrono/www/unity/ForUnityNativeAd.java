package com.calrono.www.unity;

/**
 * Native ad for the game, with the ad's own JSON text for the game to render.
 */
public class ForUnityNativeAd extends ForUnityAd {
    /**
     * Serialized as a quoted JSON string inside the outer JSON, not as a nested object.
     */
    private String nativeAd;

    public void setNativeAd(String nativeAd) {
        this.nativeAd = nativeAd;
    }
}
