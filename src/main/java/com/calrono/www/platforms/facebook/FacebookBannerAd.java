/*
 * Wraps an Audience Network AdView as a banner in the base ad flow. display posts to the UI
 * thread, attaches the view to the activity's content, makes it visible and reports the display to
 * the base class. hideBanner and onApplicationExit tear the view down on the UI thread, and report
 * a close only if the view was visible. The inner listener maps SDK callbacks to the base class's
 * load-failure, loaded and clicked notifications, and packs each error's code and message into
 * JSON.
 */
package com.calrono.www.platforms.facebook;

import android.app.Activity;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.calrono.www.ForError;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.utils.LogUtil;

import org.json.JSONObject;

public class FacebookBannerAd extends PlatformBaseAd {
    private AdView adView;
    private AdSize size;

    public FacebookBannerAd(PlatformAdSpace ad) {
        super(ad);
    }

    @Override
    protected void display(final Activity activity) {
        // Views must only be touched on the Android main thread, so attaching and showing are
        // posted there whatever thread display is called from.
        ApplicationContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isLoaded()) {
                    addView2Content(adView, activity);
                    adView.setVisibility(View.VISIBLE);
                    LogUtil.print(this.getClass().getSimpleName()+">> banner.isActivated()="+adView.isActivated());
                    // The displayed event is sent only after the view has been attached and set to
                    // VISIBLE.
                    onPlatformAdDisplayed(currentAdSpaceId,ad);
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public void hideBanner() {
        super.hideBanner();
        // After the base hide, the exit teardown also runs, so hiding a banner destroys the AdView
        // rather than only hiding it.
        onApplicationExit();
    }

    @Override
    public void onApplicationExit() {
        ApplicationContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check makes repeated teardowns harmless: the first run destroys and
                // clears the field, and later posted runs find null and do nothing.
                if (adView != null) {
                    // A close is reported only for a visible banner, so a banner that is already
                    // gone or was never shown is destroyed without a closed event.
                    if (adView.getVisibility() == View.VISIBLE) {
                        adView.setVisibility(View.GONE);
                        onPlatformAdClosed(currentAdSpaceId, ad);
                    }
                    adView.destroy();
                    adView = null;
                }
            }
        });
    }

    @Override
    public void load() {
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * Callback parameters named ad shadow the outer field, so the outer ad space is reached
     * through FacebookBannerAd.this.ad.
     */
    class bannerListener implements AdListener {
        @Override
        public void onError(Ad ad, AdError adError) {
            LogUtil.print(this.getClass().getSimpleName()+">> onError");
            JSONObject jsonObject = new JSONObject();
            // JSONObject.put declares a checked exception; catching it here means the failure is
            // still reported with whatever fields were stored.
            try {
                jsonObject.put("code", adError.getErrorCode());
                jsonObject.put("message", adError.getErrorMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
            onPlatformAdFailedToLoad(currentAdSpaceId, FacebookBannerAd.this.ad,
                    ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(jsonObject));
        }

        @Override
        public void onAdLoaded(Ad ad) {
            LogUtil.print(this.getClass().getSimpleName()+">> onAdLoaded");
            onPlatformAdLoaded(currentAdSpaceId,FacebookBannerAd.this.ad);
        }

        @Override
        public void onAdClicked(Ad ad) {
            LogUtil.print(this.getClass().getSimpleName()+">> onAdClicked");
            onPlatformAdClicked(currentAdSpaceId,FacebookBannerAd.this.ad);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Impressions are only logged and trigger no base-class callback.
            LogUtil.print(this.getClass().getSimpleName()+">> onLoggingImpression");
        }
    }

}
