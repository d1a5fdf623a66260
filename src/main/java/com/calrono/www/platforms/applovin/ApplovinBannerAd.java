/*
 * Shows an AppLovin medium rectangle (MREC) banner inside an activity's content and reports its
 * lifecycle to the shared ad pipeline. load builds a new AppLovinAdView on the UI thread,
 * registers this object as its click, display, view-event and load listener, and starts loading
 * with the view hidden. display attaches the view through addView2Content and makes it visible.
 * onApplicationExit hides, destroys and drops the view, and both hideBanner and the next load go
 * through it. The SDK then calls the listener methods here, which forward loads, clicks, displays
 * and failures to the base class callbacks.
 */
package com.calrono.www.platforms.applovin;

import android.app.Activity;
import android.view.View;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.calrono.www.ForError;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.utils.LogUtil;

import org.json.JSONObject;

public class ApplovinBannerAd extends PlatformBaseAd implements
        AppLovinAdDisplayListener,
        AppLovinAdClickListener,
        AppLovinAdViewEventListener,
        AppLovinAdLoadListener
        {
    /**
     * Current banner view: null before the first load and after onApplicationExit has destroyed
     * it.
     */
    private AppLovinAdView adView;
    /**
     * Set by load, which always builds the banner at MREC size.
     */
    private AppLovinAdSize size;
    public ApplovinBannerAd(PlatformAdSpace ad) {
        super(ad);
        ApplicationContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public boolean isValid() {
        // Always valid; readiness is judged through isLoaded instead.
        return true;
    }


    @Override
    public void load() {
        size = AppLovinAdSize.MREC;
        ApplicationContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(adView != null){
                    // An existing view is handed to onApplicationExit so it is hidden, destroyed
                    // and, if it was visible, reported as closed before a new one takes its place.
                    onApplicationExit();
                }
                // Without a pos id the view is built from size alone; otherwise the pos id is
                // passed in as well.
                if(ad.isNoPosId()){
                    adView = new AppLovinAdView(size, ApplicationContext.mActivity);
                }else{
                    adView = new AppLovinAdView(size,ad.getPos_id(), ApplicationContext.mActivity);
                }
                // Set ad listeners
                adView.setAdClickListener(ApplovinBannerAd.this);
                adView.setAdDisplayListener(ApplovinBannerAd.this);
                adView.setAdViewEventListener(ApplovinBannerAd.this);
                // Load the ad!
                adView.setAdLoadListener(ApplovinBannerAd.this);
                // Kept hidden while loading so it is not seen until display makes it visible.
                adView.setVisibility(View.GONE);
                adView.loadNextAd();
            }
        });
    }
    @Override
    protected void display(final Activity activity) {
        ApplicationContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Display goes ahead only when isLoaded allows it; otherwise nothing is attached
                // and no callback is sent.
                if(isLoaded()){
                    // The view is added to the activity passed in, not to
                    // ApplicationContext.mActivity.
                    addView2Content(adView,activity);
                    adView.setVisibility(View.VISIBLE);
                    LogUtil.print(getClass().getSimpleName() +">> adView.isActivated()="+adView.isActivated());
                    onPlatformAdDisplayed(currentAdSpaceId,ad);
                }
            }
        });
    }
    @Override
    public void hideBanner() {
        super.hideBanner();
        // Once the view is torn down, the next display needs a new load.
        onApplicationExit();
    }

    @Override
    public void onApplicationExit() {
        ApplicationContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    // Closed is reported only for a visible view; a banner that loaded but was
                    // never shown is destroyed without a callback.
                    if(adView.getVisibility() == View.VISIBLE){
                        adView.setVisibility(View.GONE);
                        onPlatformAdClosed(currentAdSpaceId,ad);
                    }
                    adView.destroy();
                    // Cleared so that pause, resume and later exits find no view.
                    adView = null;
                }
            }
        });
    }

    @Override
    public void onApplicationPause() {
        // Runs on the calling thread rather than through runOnUiThread; a null view, not yet
        // loaded or already destroyed, is skipped.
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

    @Override
    public void adClicked(final AppLovinAd ad) {
        LogUtil.print(getClass().getSimpleName() + ">> adClicked");
        // The SDK ad parameter shadows the field, so this.ad is the pipeline's ad space.
        onPlatformAdClicked(currentAdSpaceId,this.ad);
    }

    @Override
    public void adDisplayed(final AppLovinAd ad) {
        LogUtil.print(getClass().getSimpleName() +">> adDisplayed");
        // The SDK may report display while the view is still hidden during load, so only a visible
        // view counts as displayed.
        if(adView.getVisibility() == View.VISIBLE) {
            onPlatformAdDisplayed(currentAdSpaceId, this.ad);
        }
    }

    @Override
    public void adHidden(final AppLovinAd ad) {
        LogUtil.print(getClass().getSimpleName() +">> adHidden");
    }

    @Override
    public void adReceived(final AppLovinAd ad) {
        LogUtil.print(getClass().getSimpleName() +">> adReceived");
        // Receiving an ad is the loaded event; the view stays hidden until display.
        onPlatformAdLoaded(currentAdSpaceId,this.ad);
    }

    @Override
    public void failedToReceiveAd(final int errorCode) {
        LogUtil.print(getClass().getSimpleName() +">> failedToReceiveAd");
        JSONObject message = new JSONObject();
        try {
            // Known AppLovin codes get a name as the message, so -103 gives
            // {"code":-103,"message":"NO_NETWORK."}; an unlisted code is sent with the code alone.
            message.put("code",errorCode);
            if(errorCode == -22){
                message.put("message","SDK_DISABLED.");
            }else if(errorCode == -102){
                message.put("message","FETCH_AD_TIMEOUT.");
            }else if(errorCode == -103){
                message.put("message","NO_NETWORK.");
            }else if(errorCode == 204){
                message.put("message","NO_FILL.");
            }else if(errorCode == -6){
                message.put("message","TUNABLE_TO_RENDER_AD.");
            }else if(errorCode == -7){
                message.put("message","INVALID_ZONE.");
            }else if(errorCode == -8){
                message.put("message","INVALID_AD_TOKEN.");
            }else if(errorCode == -1){
                message.put("message","UNSPECIFIED_ERROR.");
            }else if(errorCode == -300){
                message.put("message","INCENTIVIZED_NO_AD_PRELOADED.");
            }else if(errorCode == -400){
                message.put("message","INCENTIVIZED_UNKNOWN_SERVER_ERROR.");
            }else if(errorCode == -500){
                message.put("message","INCENTIVIZED_SERVER_TIMEOUT.");
            }else if(errorCode == -600){
                message.put("message","INCENTIVIZED_USER_CLOSED_VIDEO.");
            }else if(errorCode == -800){
                message.put("message","INVALID_RESPONSE.");
            }else if(errorCode == -900){
                message.put("message","INVALID_URL.");
            }else if(errorCode == -700){
                message.put("message","IUNABLE_TO_PREPARE_NATIVE_AD.");
            }else if(errorCode == -702){
                message.put("message","NATIVE_AD_IMPRESSION_ALREADY_TRACKED.");
            }else if(errorCode == -200){
                message.put("message","UNABLE_TO_PRECACHE_RESOURCES.");
            }else if(errorCode == -201){
                message.put("message","UNABLE_TO_PRECACHE_IMAGE_RESOURCES.");
            }else if(errorCode == -202){
                message.put("message","UNABLE_TO_PRECACHE_VIDEO_RESOURCES.");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Here ad is the field, since the parameter is an int, so the failure is reported for the
        // pipeline's ad space.
        onPlatformAdFailedToLoad(currentAdSpaceId,ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(message));
    }

    @Override
    public void adOpenedFullscreen(final AppLovinAd ad, final AppLovinAdView adView) {
        LogUtil.print(getClass().getSimpleName() +">> adOpenedFullscreen");
    }

    @Override
    public void adClosedFullscreen(final AppLovinAd ad, final AppLovinAdView adView) {
        LogUtil.print(getClass().getSimpleName() +">> adClosedFullscreen");
    }

    @Override
    public void adLeftApplication(final AppLovinAd ad, final AppLovinAdView adView) {
        LogUtil.print(getClass().getSimpleName() +">> adLeftApplication");
    }

    @Override
    public void adFailedToDisplay(final AppLovinAd ad, final AppLovinAdView adView, final AppLovinAdViewDisplayErrorCode code) {
        LogUtil.print(getClass().getSimpleName() +">> adFailedToDisplay");
        // The AppLovin display error code is not passed on; every display failure is reported as
        // PLATFORM_INTERNAL_ERROR.
        onPlatformAdFailedToDisplay(currentAdSpaceId,this.ad,ForError.PLATFORM_INTERNAL_ERROR);
    }
}
