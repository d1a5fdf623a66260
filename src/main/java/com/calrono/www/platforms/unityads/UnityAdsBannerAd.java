/*
 * Wraps a Unity banner as a platform ad. load waits for the Unity SDK to finish initializing, then
 * asks UnityBanners on the UI thread to load a bottom-centred banner for the ad's pos id. The
 * loaded view arrives through onUnityBannerLoaded and is kept hidden in bannerView; display
 * attaches it to the activity and makes it visible when isLoaded allows. bannerView is the shared
 * state: load, hideBanner and onApplicationExit all tear it down through onApplicationExit, which
 * reports a close only for a visible view before destroying the Unity banner. No-fill, SDK errors
 * and clicks go to the base class callbacks.
 */
package com.calrono.www.platforms.unityads;

import android.app.Activity;
import android.view.View;

import com.calrono.www.ForError;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.utils.LogUtil;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.banners.view.BannerPosition;

import org.json.JSONObject;

public class UnityAdsBannerAd extends PlatformBaseAd implements IUnityBannerListener{
     /**
      * Set by onUnityBannerLoaded and cleared to null by onApplicationExit; display and teardown
      * both test it for null before use.
      */
     private View bannerView;

    public UnityAdsBannerAd(PlatformAdSpace adSpace) {
        super(adSpace);
        // Registers this instance through the static UnityBanners listener setter, so banner
        // callbacks reach the handlers below.
        UnityBanners.setBannerListener(this);
    }

    @Override
    public void load() {
        // 等待 UnityAds 初始化完成，最多等待 5 次
        int initCount = 0;
        // Each attempt sleeps 500 ms, so the calling thread blocks for at most about 2.5 s; after
        // that the load goes ahead whether or not initialization finished.
        while (!UnityAds.isInitialized() && initCount < 5){
            LogUtil.print(getClass().getSimpleName()+">> initializing, wait ...");
            initCount++;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        LogUtil.print(getClass().getSimpleName()+">> init finished");
        ApplicationContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A view left from an earlier load is closed, if visible, and destroyed before a
                // new banner is requested.
                if (null != bannerView){
                    onApplicationExit();
                }
                // The position is set before loadBanner, so the new banner is anchored at the
                // bottom centre.
                UnityBanners.setBannerPosition(BannerPosition.BOTTOM_CENTER);
                UnityBanners.loadBanner(ApplicationContext.mActivity,ad.getPos_id());
                LogUtil.print(UnityAdsBannerAd.this.getClass().getSimpleName() + ">> banner.load() start");
            }
        });

    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    protected void display(final Activity activity) {
        ApplicationContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isLoaded()){
                    // Only a stored view that is not yet visible is attached, so a repeated
                    // display call neither adds the same view twice nor reports a second display.
                    if (null != bannerView && bannerView.getVisibility() != View.VISIBLE){
                        // 添加视图到activity
                        addView2Content(bannerView,activity);
                        bannerView.setVisibility(View.VISIBLE);
                        LogUtil.print(getClass().getSimpleName() + ">> banner.isActivated()=" + bannerView.isActivated());
                        onPlatformAdDisplayed(currentAdSpaceId,ad);
                    }
                }
            }
        });
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void hideBanner() {
        super.hideBanner();
        // After the base class hides the banner it is also destroyed, so showing it again needs a
        // fresh load.
        onApplicationExit();
    }

    @Override
    public void onApplicationExit() {
        ApplicationContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != bannerView){
                    // A close is reported only for a banner that was on screen; a loaded but never
                    // shown banner is destroyed without any event.
                    if (bannerView.getVisibility() == View.VISIBLE){
                        bannerView.setVisibility(View.GONE);
                        // 关闭广告
                        onPlatformAdClosed(currentAdSpaceId,ad);
                    }
                    UnityBanners.destroy();
                    bannerView = null;
                }
            }
        });
    }

    @Override
    public void onUnityBannerLoaded(String placementId, View view) {
        LogUtil.print(getClass().getSimpleName() + ">> onUnityBannerLoaded");
        // 播放加载流程
        onPlatformAdLoaded(currentAdSpaceId,ad);
        bannerView = view;
        // Kept hidden until display shows it; display and onApplicationExit use this visibility to
        // tell a shown banner from a merely loaded one.
        bannerView.setVisibility(View.GONE);
    }

    @Override
    public void onUnityBannerUnloaded(String placementId) {
        LogUtil.print(getClass().getSimpleName() + ">> onUnityBannerUnloaded");
        JSONObject jsonObject = new JSONObject();
        try {
            // Unloading is reported as a failed load with code "1", apart from the "-1" used for
            // SDK errors below.
            jsonObject.put("code","1");
            jsonObject.put("message","Unity Banner no fill");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 播放加载失败流程
        onPlatformAdFailedToLoad(currentAdSpaceId,ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(jsonObject));
    }

    @Override
    public void onUnityBannerError(String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code","-1");
            jsonObject.put("message",message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 播放加载失败流程
        onPlatformAdFailedToLoad(currentAdSpaceId,ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(jsonObject));
    }

    @Override
    public void onUnityBannerShow(String placementId) {
        // Only logged; the displayed event is sent from display instead.
        LogUtil.print(getClass().getSimpleName() + ">> onUnityBannerShow");
    }

    @Override
    public void onUnityBannerClick(String placementId) {
        LogUtil.print(getClass().getSimpleName() + ">> onUnityBannerClick");
        // 点击事件
        onPlatformAdClicked(currentAdSpaceId,ad);
    }

    @Override
    public void onUnityBannerHide(String placementId) {
        LogUtil.print(getClass().getSimpleName() + ">> onUnityBannerHide");
    }
}
