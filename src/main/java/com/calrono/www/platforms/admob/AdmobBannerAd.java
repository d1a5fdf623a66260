/*
 * Wraps a Google Mobile Ads AdView as one banner slot of the SDK's ad pool, keeping a single view
 * in the adView field that load and display both create on first use and then reuse. Both post
 * their work to the UI thread, read the ad-space config by currentAdSpaceId to choose the banner
 * size, and request the ad with the shared AdmobManager.request, which AdmobManager.init must have
 * built first. MyAdmobListener turns SDK callbacks into PlatformBaseAd events and sets the
 * isloaded flag, which isLoaded reads for auto-refreshing spaces. The pause, resume and exit hooks
 * pass app lifecycle to the view, and exit destroys it so the next call builds a new one.
 */
package com.calrono.www.platforms.admob;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.calrono.www.ForError;
import com.calrono.www.ads.forAds.AdSpace;
import com.calrono.www.ads.forAds.ForAdPool;
import com.calrono.www.ads.platformAds.BannerAdType;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.http.ForEventHttpAgency;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.utils.LogUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.json.JSONObject;

/**
 * BannerAd 展示
 * 涉及到view 要在主 线程操作
 */
public class AdmobBannerAd extends PlatformBaseAd {
    public static String TAG = AdmobBannerAd.class.getSimpleName();
    /**
     * The one banner view for this slot; null until the first load or display, and set back to
     * null on exit or after a failed refresh of an off-screen view.
     */
    private AdView adView;

    /**
     * Written by the listener on each load success or failure; isLoaded only consults it when the
     * ad space auto-refreshes.
     */
    private boolean isloaded = false;

    public AdmobBannerAd(PlatformAdSpace platformAdSpace) {
        super(platformAdSpace);
    }

    @Override
    public boolean isValid() {
        // Always true whatever the load state; readiness is decided by isLoaded instead.
        return true;
    }

    @Override
    public void load() {
        ApplicationContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Reusing the existing view and skipping the request while one is in flight
                    // keeps repeated load calls from stacking requests on the same view.
                    if (adView != null) {
                        if (!adView.isLoading()) {
                            adView.loadAd(AdmobManager.request);
                        }
                        return;
                    }

                    AdSpace adSpace = ForAdPool.getInstance()
                            .getAdSpaceById(currentAdSpaceId);

                    // Without ad-space config the banner type is unknown, so no view is built and
                    // nothing is requested.
                    if (adSpace == null) {
                        return;
                    }


                    adView = new AdView(ApplicationContext.mActivity);
                    adView.setTag(getViewTag());

                    adView.setAdUnitId(ad.getPos_id());
                    adView.setAdListener(new MyAdmobListener());

                    AdSize size = null;

                    // ADAPTIVE takes a width-based size from getAdSize, SMART_BANNER the fixed
                    // smart constant, and any other type, including an unknown one, the standard
                    // 320x50 BANNER.
                    if (adSpace.getBannerType().equals(BannerAdType.ADAPTIVE.getId())) {
                        size = getAdSize(ApplicationContext.mActivity);
                    } else if (adSpace.getBannerType().equals(BannerAdType.SMART_BANNER.getId())) {
                        size = AdSize.SMART_BANNER;
                    } else {
                        size = AdSize.BANNER;
                    }

                    adView.setAdSize(size);

                    // The view stays hidden until display makes it visible, so loading never puts
                    // a banner on screen.
                    adView.setVisibility(View.GONE);

                    adView.loadAd(AdmobManager.request);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected synchronized void display(Activity activity) {
        if (activity == null) {
            LogUtil.print("activity 不能为null");
            return;
        }
        ApplicationContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Same creation steps as load, so display also works when load was never
                    // called.
                    if (adView == null) {
                        AdSpace adSpace = ForAdPool.getInstance().getAdSpaceById(currentAdSpaceId);
                        if (adSpace == null) {
                            return;
                        }
                        adView = new AdView(ApplicationContext.mActivity);
                        adView.setTag(getViewTag());
                        adView.setAdUnitId(ad.getPos_id());
                        adView.setAdListener(new MyAdmobListener());

                        AdSize size = null;

                        if (adSpace.getBannerType().equals(BannerAdType.ADAPTIVE.getId())) {
                            size = getAdSize(ApplicationContext.mActivity);
                        } else if (adSpace.getBannerType().equals(BannerAdType.SMART_BANNER.getId())) {
                            size = AdSize.SMART_BANNER;
                        } else {
                            size = AdSize.BANNER;
                        }

                        adView.setAdSize(size);

                        adView.setVisibility(View.GONE);

                        adView.loadAd(AdmobManager.request);
                    }


                    // A banner already on screen is left alone and no second display event is
                    // reported; refreshed impressions are reported by onPlatformAdLoaded instead.
                    if (adView != null && adView.isShown()) {
                        LogUtil.sendErrorMessage(adView.getTag() + " 正在展示,刷新view");
                        return;
                    }

                    // For spaces without auto-refresh this is true as soon as the view exists, so
                    // a view created just above is attached and shown at once and its ad fills in
                    // when the request completes.
                    if (isLoaded()) {
                        View decorView = activity.getWindow().getDecorView();
                        // The view is only added to the activity when removeOtherBannerView
                        // returns false.
                        if (!removeOtherBannerView(decorView)) {
                            addView2Content(adView, activity);
                        }

                        if (adView != null) {
                            adView.setVisibility(View.VISIBLE);
                        }
                        // Reported each time this branch makes the view visible.
                        onPlatformAdDisplayed(currentAdSpaceId, ad);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {

        // Missing config counts as not loaded; auto-refresh spaces follow the listener's flag, so
        // a failed refresh turns this false; other spaces count any existing view as loaded.
        AdSpace adSpace = ForAdPool.getInstance().getAdSpaceById(currentAdSpaceId);
        if (adSpace == null) {
            return false;
        }

        if (adSpace.isAutoRefreshBanner()) {
            return isloaded;
        }

        if (adView != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void hideBanner() {
        // Only hides the view and keeps it, so a later display can show it again; the close event
        // is sent only when a view exists.
        ApplicationContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                    onPlatformAdClosed(currentAdSpaceId, ad);
                }
            }
        });
    }

    @Override
    public void onApplicationExit() {
        if (adView != null) {
            // Destroying releases the SDK view, and nulling it makes the next load or display
            // build a new one.
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void onApplicationPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onApplicationResume() {
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * 返回自适应的 banner 尺寸
     */
    public static AdSize getAdSize(Activity activity) {
        // Without an activity the width can't be measured, so the fixed BANNER size is used.
        if (activity == null) {
            LogUtil.print("activity 不能为null");
            return AdSize.BANNER;
        }
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels are divided by density to get dp and truncated; for example 1080 px at density
        // 2.75 gives 392.7, cast to 392 dp.
        int adWidth = (int) (widthPixels / density);

        // 根据宽度返回自适应的广告尺寸
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    @Override
    public synchronized void onPlatformAdFailedToLoad(String spaceId, PlatformAdSpace platformAdSpace, ForError error) {
        // The space id passed in is used here, not currentAdSpaceId.
        AdSpace adSpace = ForAdPool.getInstance().getAdSpaceById(spaceId);
        if (adSpace == null) {
            return;
        }
        if (adSpace.isAutoRefreshBanner()) {
            // For auto-refresh spaces a failed view that is not on screen is detached, destroyed
            // and dropped so the next load starts fresh; a view still shown is kept with its
            // current creative.
            if (adView != null && !adView.isShown()) {
                if (displayActivity != null) {
                    View viewGroup = displayActivity.getWindow().getDecorView();
                    removeCurrentFromView(viewGroup);
                }
                adView.setVisibility(View.GONE);
                adView.destroy();
                adView = null;
            }
        }
        // Base failure handling runs in every case, including when the view was kept.
        super.onPlatformAdFailedToLoad(spaceId, platformAdSpace, error);
    }

    @Override
    public synchronized void onPlatformAdLoaded(String spaceId, PlatformAdSpace platformAdSpace) {
        try {
            if (adView != null) {
                // A load finishing while the view is on screen is a refresh of a visible banner;
                // display returns early for shown views, so the show event for it is sent here.
                if (adView.isShown()) {
                    //展示次数上报
                    ForEventHttpAgency.getInstance().sendEvent_show(currentAdSpaceId, platformAdSpace);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPlatformAdLoaded(spaceId, platformAdSpace);
    }

    ///////////////////////////////////////////////////////////////////////////
    //                                   组件                                  //
    ///////////////////////////////////////////////////////////////////////////
    class MyAdmobListener extends AdListener {
        @Override
        public void onAdLoaded() {
            LogUtil.print(getClass().getSimpleName() + ">> onAdLoaded");
            // The flag is set before forwarding so isLoaded is already true inside the forwarded
            // callbacks.
            isloaded = true;

            onPlatformAdLoaded(currentAdSpaceId, ad);
        }

        @Override
        public void onAdFailedToLoad(int code) {
            LogUtil.print(getClass().getSimpleName() + ">> onAdFailedToLoad | isShown = " + adView.isShown());
            isloaded = false;

            // The code is always recorded; a message is added only for the four known SDK codes,
            // so other codes carry the code alone.
            JSONObject errorJson = new JSONObject();
            try {
                errorJson.put("code", code);
                if (code == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    errorJson.put("message", "Something happened internally; for instance, an invalid response was received from the ad server.");
                } else if (code == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    errorJson.put("message", "The ad request was invalid; for instance, the ad unit ID was incorrect.");
                } else if (code == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    errorJson.put("message", "The ad request was unsuccessful due to network connectivity.");
                } else if (code == AdRequest.ERROR_CODE_NO_FILL) {
                    errorJson.put("message", "The ad request was successful, but no ad was returned due to lack of ad inventory.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every SDK load failure is reported as PLATFORM_INTERNAL_ERROR with the code and
            // message JSON attached.
            onPlatformAdFailedToLoad(currentAdSpaceId, ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(errorJson));
        }

        @Override
        public void onAdOpened() {
            LogUtil.print(getClass().getSimpleName() + ">> onAdOpened");

            // For a banner, opening the ad's overlay is what gets reported as a click; onAdClicked
            // below only logs.
            onPlatformAdClicked(currentAdSpaceId, ad);
        }

        @Override
        public void onAdLeftApplication() {
            // Log-only callbacks; nothing is forwarded to the base class from here on.
            LogUtil.print(getClass().getSimpleName() + ">> onAdLeftApplication");
        }

        @Override
        public void onAdClosed() {
            LogUtil.print(getClass().getSimpleName() + ">> onAdClosed");
        }

        @Override
        public void onAdClicked() {
            LogUtil.print(getClass().getSimpleName() + ">> onAdClicked");
            super.onAdClicked();
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            LogUtil.print(getClass().getSimpleName() + ">> onAdImpression");
        }
    }
}
