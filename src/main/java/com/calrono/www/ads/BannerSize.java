package com.calrono.www.ads;

/**
 * Banner heights of the deprecated loadBanner calls.
 */
public enum BannerSize {
    /**
     * Kept for the deprecated signature only; loadBanner ignores the value passed.
     */
    BANNER_50,
    BANNER_90,
    RECTANGLE_HEIGHT_250
}
