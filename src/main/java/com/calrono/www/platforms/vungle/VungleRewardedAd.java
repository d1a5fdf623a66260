/*
 * Rewarded-video adapter with the same load, queue-before-init and play flow as the interstitial
 * adapter, reporting to the base class callbacks. It differs in how a finished play is handled:
 * the three-argument end callback reports a click, then a reward built into a ForRewardItem, then
 * a close. The SDK's separate click and reward callbacks do nothing. Load and play errors are
 * turned into a JSON code and message and passed on as platform internal errors.
 */
package com.calrono.www.platforms.vungle;

import android.app.Activity;

import com.calrono.www.ForError;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.platforms.ForRewardItem;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.utils.LogUtil;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import org.json.JSONException;
import org.json.JSONObject;

public class VungleRewardedAd extends PlatformBaseAd{
    private MyLoadListener loadListener = new MyLoadListener();
    private MyDisplayListener displayListener= new MyDisplayListener();
    public VungleRewardedAd(PlatformAdSpace platformAdSpace) {
        super(platformAdSpace);
    }

    @Override
    public boolean isLoaded() {

        // Playable only when the SDK is initialized and the placement can be played.
        return Vungle.isInitialized() && Vungle.canPlayAd(ad.getPos_id());
    }

    @Override
    public void load() {
        if (Vungle.isInitialized()){
            Vungle.loadAd(ad.getPos_id(),loadListener);
        } else {
            // Before init the ad is parked for the init callback in VungleManager to reload or
            // fail.
            VungleManager.getInstance().needLoadAds.add(this);
            LogUtil.sendMessageReceiver("vungle not intialized. wait...");
        }
    }

    @Override
    public void display(Activity activity) {
        try {
            // If the ad cannot be played, display() reports a display failure.
            if (Vungle.isInitialized() && Vungle.canPlayAd(ad.getPos_id()))
                Vungle.playAd(ad.getPos_id(),null,displayListener);
            else
                onPlatformAdFailedToDisplay(currentAdSpaceId,ad,ForError.NO_AD_VALID);
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions from playing are reported with code "-1" as a string plus the exception
            // message.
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
            onPlatformAdDisplayed(currentAdSpaceId,ad);
        }

        /**
         * Closing is reported from the three-argument onAdEnd, so this one stays empty.
         */
        @Override
        public void onAdEnd(String s) {
        }

        @Override
        public void onAdEnd(String s, boolean completed, boolean b1) {
            // The third flag is treated as a click; for a finished, clicked video the order is
            // click, reward, close, and close is sent even when neither flag is set.
            if (b1) {
                onPlatformAdClicked(currentAdSpaceId, ad);
            }
            if(completed) {//是否完成视频播放
                // The reward item ties together the space id, the platform placement id and the
                // platform name from ad.getPlatform().
                ForRewardItem forRewardItem = new ForRewardItem();
                forRewardItem.setForPosId(currentAdSpaceId);
                forRewardItem.setPlatformPosId(ad.getPos_id());
                forRewardItem.setPlatform(ad.getPlatform().toString());
                onPlatformUserEarnedReward(currentAdSpaceId,ad,forRewardItem);
            }
            onPlatformAdClosed(currentAdSpaceId,ad);
        }

        /**
         * Clicks and rewards come from onAdEnd, so this and the next two callbacks are left empty.
         */
        @Override
        public void onAdClick(String s) {

        }

        @Override
        public void onAdRewarded(String s) {

        }

        @Override
        public void onAdLeftApplication(String s) {

        }

        @Override
        public void onError(String s, VungleException e) {
            JSONObject platformMessage = new JSONObject();
            // A null exception still yields a display failure, carrying an empty JSON message.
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
    }

    class MyLoadListener implements LoadAdCallback{

        @Override
        public void onAdLoad(String placementId) {
            LogUtil.print(VungleRewardedAd.this.getClass().getSimpleName()+ ">> onAdLoad="+ placementId);
            onPlatformAdLoaded(currentAdSpaceId,ad);
        }

        @Override
        public void onError(String placementId, VungleException exception) {
            JSONObject platformMessage = new JSONObject();
            if (exception!=null) {
                try {
                    platformMessage.put("code", exception.getExceptionCode());
                    platformMessage.put("message", exception.getLocalizedMessage());
                } catch (Exception e1) {
                    // If reading the exception fails, code 204 and the failure's own text replace
                    // whatever was already put.
                    try {
                        platformMessage.put("code", 204);
                        platformMessage.put("message", e1.getLocalizedMessage());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            onPlatformAdFailedToLoad(currentAdSpaceId,ad,ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(platformMessage));
        }
    }
}
