/*
 * Interstitial adapter that loads and plays the Vungle placement named by the ad's pos_id and
 * reports each outcome to the base class callbacks. If the SDK is already initialized, load()
 * calls it at once; otherwise the ad parks itself in the manager's needLoadAds list so the
 * manager's init callback can call load() again. One load listener and one play listener are
 * created per instance and reused on every call, and both report using the currentAdSpaceId and ad
 * held by the base class.
 */
package com.calrono.www.platforms.vungle;

import android.app.Activity;

import com.calrono.www.ForError;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.utils.LogUtil;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import org.json.JSONObject;

public class VungleInterstitialAd extends PlatformBaseAd {
    private MyLoadListener loadListener = new MyLoadListener();
    private MyDisplayListener displayListener= new MyDisplayListener();
    public VungleInterstitialAd(PlatformAdSpace platformAdSpace) {
        super(platformAdSpace);
    }

    @Override
    public boolean isLoaded() {

        // Loaded means the SDK is initialized and reports the placement as playable; no local flag
        // is kept.
        return Vungle.isInitialized() && Vungle.canPlayAd(ad.getPos_id());
    }

    @Override
    public void load() {
        if (Vungle.isInitialized()){
            Vungle.loadAd(ad.getPos_id(),loadListener);
        } else {
            // Queued ads are reloaded by the onSuccess in VungleManager.init or failed by its
            // onError; calling load() twice before init adds this ad to the list twice.
            VungleManager.getInstance().needLoadAds.add(this);
            LogUtil.sendMessageReceiver("vungle not intialized. wait...");
        }
    }

    @Override
    public void display(Activity activity) {
        try {
            // When the ad cannot be played, a display failure is reported, as it is for a thrown
            // exception.
            if (Vungle.isInitialized() && Vungle.canPlayAd(ad.getPos_id()))
                Vungle.playAd(ad.getPos_id(),null,displayListener);
            else
                onPlatformAdFailedToDisplay(currentAdSpaceId,ad,ForError.NO_AD_VALID);
        } catch (Exception e) {
            e.printStackTrace();
            // A thrown exception becomes a display failure whose JSON holds code "-1" as a string
            // and the exception's message.
            JSONObject platformMessage = new JSONObject();
            try {
                platformMessage.put("code","-1");
                platformMessage.put("message",e.getMessage());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            onPlatformAdFailedToDisplay(currentAdSpaceId,ad,ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(platformMessage));
        }


    }

    @Override
    public boolean isValid() {
        return true;
    }

    class MyDisplayListener implements PlayAdCallback{

        @Override
        public void onAdStart(String s) {
            LogUtil.print("VungleInterstitialAd >>MyDisplayListener onAdStart");
            // Display is reported when playback starts, not when play is requested.
            onPlatformAdDisplayed(currentAdSpaceId,ad);
        }

        /**
         * The three-argument end callback stays empty; closing is reported from the
         * single-argument onAdEnd below.
         */
        @Override
        public void onAdEnd(String s, boolean b, boolean b1) {

        }

        @Override
        public void onAdClick(String s) {
            LogUtil.print("VungleInterstitialAd >>MyDisplayListener onAdClick");
            onPlatformAdClicked(currentAdSpaceId,ad);
        }

        /**
         * Reward and leave-application events are only logged for this ad type.
         */
        @Override
        public void onAdRewarded(String s) {
            LogUtil.print("VungleInterstitialAd >>MyDisplayListener onAdRewarded");
        }

        @Override
        public void onAdLeftApplication(String s) {
            LogUtil.print("VungleInterstitialAd >>MyDisplayListener onAdLeftApplication");
        }

        @Override
        public void onError(String s, VungleException e) {
            LogUtil.print("VungleInterstitialAd >>MyDisplayListener onError");
            JSONObject platformMessage = new JSONObject();
            // With a null exception the failure is still reported, carrying an empty JSON object.
            if (e!=null) {
                try {
                    platformMessage.put("code", e.getExceptionCode());
                    platformMessage.put("message", e.getLocalizedMessage());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            onPlatformAdFailedToDisplay(currentAdSpaceId,ad,ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(platformMessage));
        }

        @Override
        public void onAdEnd(String s) {
            LogUtil.print("VungleInterstitialAd >>MyDisplayListener onAdEnd");
            onPlatformAdClosed(currentAdSpaceId,ad);
        }
    }

    class MyLoadListener implements LoadAdCallback{

        @Override
        public void onAdLoad(String placementId) {
            LogUtil.print("VungleInterstitialAd >> onAdLoad");
            onPlatformAdLoaded(currentAdSpaceId,ad);
        }

        @Override
        public void onError(String placementId, VungleException exception) {
            LogUtil.print("VungleInterstitialAd >> onError");
            JSONObject platformMessage = new JSONObject();
            if (exception!=null) {
                // Code 2 and an empty message are kept if getExceptionCode throws; if it succeeds
                // but getLocalizedMessage throws, the real code is kept and the message becomes
                // the second exception's text.
                int errorCode=2;
                String errorMsg="";
                try {
                    errorCode = exception.getExceptionCode();
                    errorMsg = exception.getLocalizedMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMsg = e.getLocalizedMessage();
                }
                try {
                    platformMessage.put("code", errorCode);
                    platformMessage.put("message", errorMsg);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            // Every load error, including one with a null exception and so an empty JSON object,
            // ends in exactly one load-failed callback.
            onPlatformAdFailedToLoad(currentAdSpaceId,ad,ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(platformMessage));

        }
    }
}
