package com.calrono.www.listeners;

/**
 * Receives the banner height; 0 when it could not be found.
 */
public interface IGetBannerHeightListener {
    void onBannerHeightCallback(int height);
}
