/*
 * Contract for a per-platform ad manager: SDK availability checks, setup with a Platform, consent
 * state, ad creation, bidding token and lifecycle callbacks.
 */
package com.calrono.www.platforms;

import android.content.Context;

import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.context.ForadsApplication;

public interface IPlatformManagerApi extends ForadsApplication.LifecycleCallback {
    boolean isSdkValid();

    boolean isEnable();

    PlatformBaseAd createAd(PlatformAdSpace platformAdSpace);

    void init();

    boolean isInit();

    void setPlatForm(Platform platform);

    void setGdprState();

    void setCcpaState();

    boolean supporBidding();

    String getBidderToken(Context context);

    String getSDKVersion();
}
