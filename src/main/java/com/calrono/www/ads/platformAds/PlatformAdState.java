package com.calrono.www.ads.platformAds;

/**
 * State of one platform ad space.
 */
public enum PlatformAdState {
    LOADING,
    LOADED,
    FAILED_TOLOAD,
    /**
     * The show event reports the platform ad found in this state.
     */
    DISPLAYED,
    FAILED_TODISPLAY,
    CLOSED,
    EXPIRED,
    RESET
}
