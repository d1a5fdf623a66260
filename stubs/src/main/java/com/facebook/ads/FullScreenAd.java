// Part of the Facebook Audience Network stand-in: what its interstitial and rewarded video share.
// A load is filled on the main thread; show() opens AudienceNetworkActivity, which reports the ad
// shown and, once that screen is gone, closed.
package com.facebook.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

abstract class FullScreenAd implements Ad {

    private final Context context;
    final String placementId;
    AdListener listener;
    private volatile boolean loaded;
    private volatile boolean destroyed;

    FullScreenAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    listener.onError(FullScreenAd.this, new AdError(1001, "No fill"));
                    return;
                }
                loaded = true;
                listener.onAdLoaded(FullScreenAd.this);
            }
        });
    }

    /**
     * Returns nothing here; the SDK's show() returns whether the ad was shown.
     */
    public void show() {
        if (!loaded || destroyed) {
            return;
        }
        loaded = false;
        AudienceNetworkActivity.showing = this;
        context.startActivity(new Intent(context, AudienceNetworkActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    abstract void onScreenShown();

    abstract void onScreenClosed();
}
