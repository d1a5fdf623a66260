/*
 * Wraps one ironSource banner behind the shared platform-ad base class. load builds a fresh hidden
 * banner layout on the UI thread and starts its request, and the SDK's BannerListener callbacks
 * are forwarded to the base class's loaded, failed, clicked and displayed hooks. The banner field
 * is the only handle on the live layout. onApplicationExit, also reached through hideBanner,
 * destroys that layout and clears the field, and load calls it first when an older layout still
 * exists. display attaches the layout to the activity only when isLoaded() reports true.
 */
package com.calrono.www.platforms.ironsource;

import android.app.Activity;
import android.view.View;

import com.calrono.www.ForError;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.utils.LogUtil;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import org.json.JSONObject;

/**
 * @des ironSource banner广告类
 */
public class IronSourceBannerAd extends PlatformBaseAd implements BannerListener {

    /**
     * Current banner layout; null before the first load and again after onApplicationExit has
     * destroyed it.
     */
    private IronSourceBannerLayout banner;
    /**
     * Size used when creating the layout; load resets it to the standard banner size on every
     * call.
     */
    private ISBannerSize size;

    public IronSourceBannerAd(PlatformAdSpace platformAdSpace) {
        super(platformAdSpace);
    }

    @Override
    public void load() {
        size = ISBannerSize.BANNER;

        ApplicationContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An earlier layout is torn down first so that a repeated load does not keep the
                // old banner registered with the SDK.
                if (banner != null) {
                    onApplicationExit();
                }
                banner = IronSource.createBanner(ApplicationContext.mActivity, size);
                banner.setBannerListener(IronSourceBannerAd.this);
                // Created hidden. Only display makes it visible, and onApplicationExit uses
                // VISIBLE to decide whether a close must be reported.
                banner.setVisibility(View.GONE);

                LogUtil.print(getClass().getSimpleName() + ">>  IronSource.loadBanner(banner);" + banner.isActivated());
                // Spaces without a placement id load with the SDK's default placement; otherwise
                // the space's pos id names the placement.
                if (ad.isNoPosId()) {
                    IronSource.loadBanner(banner);
                } else {
                    IronSource.loadBanner(banner, ad.getPos_id());
                }
            }
        });

    }

    @Override
    protected void display(Activity activity) {
        ApplicationContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view is attached, shown and reported as displayed only when isLoaded(), as
                // defined in this class, returns true.
                if (isLoaded()) {
                    addView2Content(banner, activity);
                    banner.setVisibility(View.VISIBLE);
                    LogUtil.print(getClass().getSimpleName() + ">> banner.isActivated()=" + banner.isActivated());
                    onPlatformAdDisplayed(currentAdSpaceId, ad);
                }
            }
        });
    }

    @Override
    public void hideBanner() {
        // The base class's hide handling runs first, then the layout is destroyed, so showing a
        // banner again needs a new load.
        super.hideBanner();
        onApplicationExit();
    }

    @Override
    public void onApplicationExit() {
        ApplicationContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check makes repeated calls do nothing once the layout has been
                // released.
                if (banner != null) {
                    // A close is reported only for a banner that was on screen; a hidden, merely
                    // loaded one is destroyed without a close event.
                    if (banner.getVisibility() == View.VISIBLE) {
                        banner.setVisibility(View.GONE);
                        onPlatformAdClosed(currentAdSpaceId, ad);
                    }
                    IronSource.destroyBanner(banner);
                    // Clearing the field tells load that no layout is alive, so it will not try to
                    // destroy this one again.
                    banner = null;
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void onBannerAdLoaded() {
        LogUtil.print(getClass().getSimpleName() + ">> onBannerAdLoaded");
        onPlatformAdLoaded(currentAdSpaceId, ad);
    }

    @Override
    public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
        LogUtil.print(getClass().getSimpleName() + ">> onBannerAdLoadFailed");

        LogUtil.print(getClass().getSimpleName() + ">> onBannerAdLoadFailed>>\n" + ironSourceError);

        // Error details are wrapped as JSON under the keys code and message and attached to the
        // platform-internal error. If a put throws, the JSON that is sent holds only what was
        // added before the failure.
        JSONObject errorJson = new JSONObject();

        try {
            errorJson.put("code",ironSourceError.getErrorCode());
            errorJson.put("message",ironSourceError.getErrorMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }

        onPlatformAdFailedToLoad(currentAdSpaceId, ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(errorJson));
    }

    @Override
    public void onBannerAdClicked() {
        LogUtil.print(getClass().getSimpleName() + ">> onBannerAdClicked");
        onPlatformAdClicked(currentAdSpaceId, ad);
    }

    @Override
    public void onBannerAdScreenPresented() {
        LogUtil.print(getClass().getSimpleName() + ">> onBannerAdScreenPresented");
        // A full-screen presentation opened from the banner is reported as a display event,
        // separate from the one that display sends.
        onPlatformAdDisplayed(currentAdSpaceId, ad);
    }

    @Override
    public void onBannerAdScreenDismissed() {
        // Dismissal is only logged; no close is reported here.
        LogUtil.print(getClass().getSimpleName() + ">> onBannerAdScreenDismissed");
    }

    @Override
    public void onBannerAdLeftApplication() {

    }
}
