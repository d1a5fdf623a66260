/*
 * Loads and shows an AppLovin full-screen interstitial and reports its lifecycle to the shared ad
 * pipeline. load asks the SDK ad service for an ad on the UI thread, using a bid token, the
 * default interstitial size or a zone id taken from the ad space. The service answers through
 * adReceived or failedToReceiveAd on this object. adReceived keeps the ad in currentAd, which
 * isLoaded checks and display hands to the interstitial dialog. The dialog then reports click,
 * display, hide and video events back here, and adHidden clears the ad it hid, so a new load is
 * needed before the next show.
 */
package com.calrono.www.platforms.applovin;

import android.app.Activity;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.calrono.www.ForError;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.ads.platformAds.PlatformBidAdSpace;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.utils.LogUtil;

import org.json.JSONObject;

public class ApplovinInterstitialAd extends PlatformBaseAd implements
        AppLovinAdDisplayListener,
        AppLovinAdClickListener,
        AppLovinAdVideoPlaybackListener,
        AppLovinAdLoadListener
        {

    public ApplovinInterstitialAd(PlatformAdSpace ad) {
        super(ad);
    }
    /**
     * Field initializers run after super(ad) and read ApplicationContext.mActivity, so it must be
     * set before any instance is created; one dialog is built per instance and reused for every
     * show.
     */
    private AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create( AppLovinSdk.getInstance(ApplicationContext.mActivity), ApplicationContext.mActivity );
    /**
     * Latest ad from the ad service: null until a load succeeds, and null again after a failed
     * load or the matching hide.
     */
    private AppLovinAd currentAd;
            /**
             * The same SDK ad service serves all three load paths.
             */
            private AppLovinAdService loadedAdService = AppLovinSdk.getInstance(ApplicationContext.mActivity).getAdService();

            @Override
            public boolean isLoaded() {
                // A received ad that is currently on screen counts as not loaded, so the pipeline
                // will not pick it again while it shows.
                return currentAd != null && !this.isDisplaying;
            }

            @Override
            public boolean isValid() {
                return isLoaded();
            }


            @Override
            public void load() {
                ApplicationContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Bid spaces are checked first, so a bid space loads by its bid payload
                        // token even if it also has no pos id.
                        if ( ad instanceof PlatformBidAdSpace)
                        {
                            loadedAdService.loadNextAdForAdToken(((PlatformBidAdSpace) ApplovinInterstitialAd.this.ad). getBid_payload(), ApplovinInterstitialAd.this);
                        }
                        else if(ad.isNoPosId())
                        {
                            // Without a pos id the ad service picks an ad by interstitial size
                            // alone.
                            loadedAdService.loadNextAd(AppLovinAdSize.INTERSTITIAL,ApplovinInterstitialAd.this);
                        }
                        else
                        {
                            // Otherwise the pos id is used as the zone id.
                            loadedAdService.loadNextAdForZoneId( ad.getPos_id(), ApplovinInterstitialAd.this );
                        }
                    }
                });
            }

            @Override
            public void display( Activity activity ) {
                try {
                    // A null currentAd shows nothing and sends no callback; exceptions from the
                    // dialog are printed and not reported to the pipeline.
                    if (currentAd != null) {
                        // Listeners are set on every show so the dialog's events reach this
                        // object.
                        interstitialAd.setAdClickListener( ApplovinInterstitialAd.this );
                        interstitialAd.setAdDisplayListener( ApplovinInterstitialAd.this );
                        interstitialAd.setAdVideoPlaybackListener( ApplovinInterstitialAd.this );
                        interstitialAd.showAndRender( currentAd );
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void adClicked( final AppLovinAd ad ) {
                LogUtil.print( "ApplovinInterstitialAd >> adClicked id="+this.ad.getPos_id() );
                // The SDK parameter shadows the field, so this.ad is the pipeline's ad space.
                onPlatformAdClicked(currentAdSpaceId,this.ad);
            }

            @Override
            public void adDisplayed( final AppLovinAd ad ) {
                LogUtil.print( "ApplovinInterstitialAd >> adDisplayed id="+this.ad.getPos_id() );
                onPlatformAdDisplayed(currentAdSpaceId,this.ad);
            }

            @Override
            public void adHidden( final AppLovinAd ad ) {
                LogUtil.print( "ApplovinInterstitialAd >> adHidden id="+this.ad.getPos_id() );
                // Closed is reported for every hide, before the stored ad is checked.
                onPlatformAdClosed(currentAdSpaceId,this.ad);
                // The stored ad is cleared only when it is the hidden ad; one loaded while the
                // hidden ad was on screen is kept, unless this is a bid space.
                if ( ad.equals( currentAd ) )
                {
                    currentAd = null;
                }
                if (this.ad instanceof PlatformBidAdSpace) {
                    currentAd = null;
                }
            }

            @Override
            public void adReceived( final AppLovinAd ad ) {
                // A later ad replaces any earlier one still stored, so only the newest ad is
                // shown.
                currentAd = ad;
                LogUtil.print( "ApplovinInterstitialAd >> adReceived id="+this.ad.getPos_id() );
                onPlatformAdLoaded(currentAdSpaceId,this.ad);
            }

            @Override
            public void failedToReceiveAd( final int errorCode ) {
                // A failed load drops any ad still held, so isLoaded becomes false even if an
                // earlier ad was kept after a hide.
                currentAd = null;
                LogUtil.print( "ApplovinInterstitialAd >> failedToReceiveAd id="+this.ad.getPos_id() );
                JSONObject message = new JSONObject();
                try {
                    // Known AppLovin codes get a name as the message, so -7 gives
                    // {"code":-7,"message":"INVALID_ZONE."}; an unlisted code is sent with the
                    // code alone, and all are reported as PLATFORM_INTERNAL_ERROR.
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
                onPlatformAdFailedToLoad(currentAdSpaceId,this.ad,ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(message));
            }

            /**
             * Playback start is only logged.
             */
            @Override
            public void videoPlaybackBegan( final AppLovinAd ad ) {
                LogUtil.print( "ApplovinInterstitialAd >> videoPlaybackBegan id="+this.ad.getPos_id() );

            }

            /**
             * Playback end is only logged; percentViewed and fullyWatched are not passed to the
             * pipeline.
             */
            @Override
            public void videoPlaybackEnded( final AppLovinAd ad, final double percentViewed, final boolean fullyWatched ) {
                LogUtil.print( "ApplovinInterstitialAd >> videoPlaybackEnded id="+this.ad.getPos_id() );

            }


}
