// Stand-in for the Unity Ads SDK's banners: no ad service is reached. loadBanner() gives the
// listener a plain placeholder banner view (320x50 dp, laid out at the set position) on the main
// thread, or an error before the SDK is initialised or while an earlier banner is still held
// (one banner at a time); destroy() takes the view down.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.view.BannerPosition;

import standin.AdPlaceholder;

public class UnityBanners {

    private static IUnityBannerListener listener;
    private static BannerPosition position = BannerPosition.BOTTOM_CENTER;
    private static View bannerView;

    public static void setBannerListener(IUnityBannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void setBannerPosition(BannerPosition bannerPosition) {
        position = bannerPosition;
    }

    public static void loadBanner(final Activity activity, final String placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!UnityAds.isInitialized()) {
                    listener.onUnityBannerError("Unity Ads is not initialized");
                    return;
                }
                if (bannerView != null) {
                    listener.onUnityBannerError("A banner is already loaded, destroy it first");
                    return;
                }
                float density = activity.getResources().getDisplayMetrics().density;
                TextView banner = AdPlaceholder.banner(activity, placementId);
                banner.setLayoutParams(new FrameLayout.LayoutParams((int) (320 * density), (int) (50 * density), position.gravity));
                bannerView = banner;
                listener.onUnityBannerLoaded(placementId, banner);
            }
        });
    }

    public static void destroy() {
        if (bannerView != null && bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        bannerView = null;
    }
}
