/*
 * Banner adapter for the Vungle platform that keeps one view and shows it through the base class
 * helpers; load and exit do nothing here, isValid() reports true and isLoaded() reports false.
 */
package com.calrono.www.platforms.vungle;

import android.app.Activity;
import android.view.View;

import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.utils.LogUtil;

public class VungleBannerAd extends PlatformBaseAd{
    private View adView;
    public VungleBannerAd(PlatformAdSpace platformAdSpace) {
        super(platformAdSpace);
    }

    @Override
    public void onApplicationExit() {

    }

    @Override
    public void hideBanner() {
        super.hideBanner();

    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public void load() {
    }

    @Override
    public void display(final Activity activity) {
        // View work runs on the UI thread; the view is attached only when isLoaded() is true and
        // adView is set, and an already visible view returns early so the displayed callback is
        // not sent twice.
        ApplicationContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isLoaded() && adView!=null) {
                    if (adView.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    addView2Content(adView,activity);
                    adView.setVisibility(View.VISIBLE);
                    LogUtil.print(getClass().getSimpleName()+">> banner.isActivated()="+adView.isActivated());
                    onPlatformAdDisplayed(currentAdSpaceId,ad);
                }
            }
        });
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
