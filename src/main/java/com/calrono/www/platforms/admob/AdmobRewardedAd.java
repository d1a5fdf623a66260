/*
 * Wraps an AdMob rewarded ad behind the PlatformBaseAd contract so the shared ad pipeline can
 * load, query and show it. load builds a new RewardedAd on the UI thread and requests it with
 * AdmobManager.request. The outcome comes back through MyAdmobLoadListener as onPlatformAdLoaded
 * or onPlatformAdFailedToLoad. display shows the loaded ad through MyAdmobShowListener, which
 * turns open, close, reward and show-failure events into the base class callbacks. Calls on
 * rewardedAd run inside ApplicationContext.runOnUiThread, except the null check at the start of
 * display.
 */
package com.calrono.www.platforms.admob;

import android.app.Activity;
import android.util.Log;

import com.calrono.www.ForError;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.platforms.ForRewardItem;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.utils.LogUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class AdmobRewardedAd extends PlatformBaseAd {
    /**
     * Replaced on every load and null until the first load has run on the UI thread.
     */
    private RewardedAd rewardedAd;
    /**
     * Written by the UI-thread runnable in isLoaded and read back by the waiting thread once the
     * latch opens.
     */
    private boolean isLoaded;
    public AdmobRewardedAd(PlatformAdSpace ad) {
        super(ad);
    }
    @Override
    public boolean isLoaded() {
        // A count of one means the waiting thread resumes right after the runnable has set
        // isLoaded once.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // The rewarded ad state is read on the UI thread; wait for the result here
        ApplicationContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(rewardedAd == null){
                    isLoaded = false;
                }else{
                    isLoaded = rewardedAd.isLoaded();
                }
                countDownLatch.countDown();
            }
        });
        try {
            // Blocks the caller until the posted runnable has counted down.
            countDownLatch.await();
        } catch (InterruptedException e) {
            // On interrupt the method carries on and returns whatever isLoaded last held, which
            // may come from an earlier call.
            e.printStackTrace();
        }
        // An ad that is loaded but currently on screen (isDisplaying from the base class) counts
        // as not loaded, so the pipeline will not pick it again while it shows.
        return isLoaded && !this.isDisplaying;
    }

    @Override
    public boolean isValid() {
        // Validity is the same as loaded and not displaying; no separate expiry check is made
        // here.
        return isLoaded();
    }

    @Override
    public void load() {
        ApplicationContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Clearing the field first means each load builds a fresh RewardedAd for the
                    // current pos id instead of reusing an earlier one.
                    rewardedAd = null;
                    if(rewardedAd == null){
                        rewardedAd = new RewardedAd(ApplicationContext.mActivity, AdmobRewardedAd.this.ad.getPos_id());
                    }
                    // The result arrives later on MyAdmobLoadListener; load returns before the
                    // request finishes.
                    rewardedAd.loadAd(AdmobManager.request,new MyAdmobLoadListener());
                } catch (Exception e) {
                    // A failure while building or requesting is reported as a load failure with
                    // code -100 and the exception message; a JSON error while building the message
                    // is ignored and the report is still sent.
                    JSONObject message = new JSONObject();
                    try {
                        message.put("code",-100);
                        message.put("message",e.getMessage());
                    }catch (Exception ex){
                    }
                    onPlatformAdFailedToLoad(currentAdSpaceId,ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(message));
                }
            }
        });
    }

    @Override
    public void display(final Activity activity) {
        // A null ad fails at once; a non-null ad that is not yet loaded fails on the UI thread.
        if(rewardedAd == null){
            onPlatformAdFailedToDisplay(currentAdSpaceId,ad,ForError.NO_AD_VALID);
            return;
        }
        ApplicationContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread because the ad may have been replaced, or may
                // still be loading, since the null check in display ran.
                if (rewardedAd != null && rewardedAd.isLoaded()) {
                    try {
                        // The ad is shown on ApplicationContext.mActivity; the activity argument
                        // is not used here.
                        rewardedAd.show(ApplicationContext.mActivity, new MyAdmobShowListener());
                    }catch (Exception e){
                        e.printStackTrace();
                        onPlatformAdFailedToDisplay(currentAdSpaceId,AdmobRewardedAd.this.ad,ForError.PLATFORM_INTERNAL_ERROR);
                    }
                } else {
                    Log.d("TAG", "The rewarded ad wasn't loaded yet.");
                    onPlatformAdFailedToDisplay(currentAdSpaceId,AdmobRewardedAd.this.ad,ForError.NO_AD_VALID);
                }
            }
        });
    }
    class MyAdmobShowListener extends RewardedAdCallback{

        @Override
        public void onRewardedAdOpened() {
            // Opening is what the pipeline treats as the displayed event.
            onPlatformAdDisplayed(currentAdSpaceId,ad);
        }

        @Override
        public void onRewardedAdClosed() {
            onPlatformAdClosed(currentAdSpaceId,ad);
        }

        @Override
        public void onUserEarnedReward(final RewardItem rewardItem) {
            LogUtil.print(getClass().getSimpleName() +">> onUserEarnedReward"+ rewardItem.toString());
            // Copies the space id, platform, pos id and reward data into the platform-neutral
            // reward object; the amount becomes a string, so an amount of 10 is stored as "10".
            ForRewardItem forRewardItem = new ForRewardItem();
            forRewardItem.setForPosId(currentAdSpaceId);
            forRewardItem.setPlatform(ad.getPlatform().toString());
            forRewardItem.setPlatformPosId(ad.getPos_id());
            forRewardItem.setRewardType(rewardItem.getType());
            forRewardItem.setRewardAmount(rewardItem.getAmount() + "");
            onPlatformUserEarnedReward(currentAdSpaceId,ad,forRewardItem);
        }

        @Override
        public void onRewardedAdFailedToShow(int errorCode) {
            JSONObject message = new JSONObject();
            try {
                // Codes 0 to 3 get a readable message; any other code is sent with the code alone,
                // and every case is reported as PLATFORM_INTERNAL_ERROR.
                message.put("code",errorCode);
                if(errorCode==0){
                    message.put("message","Something happened internally.");
                }else if(errorCode==1){
                    message.put("message","The rewarded ad has already been shown.");
                }else if(errorCode==2){
                    message.put("message","The rewarded ad is not ready.");
                }else if(errorCode==3){
                    message.put("message","The app is not in the foreground.");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            onPlatformAdFailedToDisplay(currentAdSpaceId,ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(message));
        }
    }

    class MyAdmobLoadListener extends RewardedAdLoadCallback{

        @Override
        public void onRewardedAdLoaded() {
            onPlatformAdLoaded(currentAdSpaceId,ad);
        }

        @Override
        public void onRewardedAdFailedToLoad(int errorCode) {
            JSONObject message = new JSONObject();
            try {
                // Four known AdRequest error codes get a readable message; other codes carry only
                // the code, and all load failures are reported as PLATFORM_INTERNAL_ERROR with
                // this detail attached.
                message.put("code",errorCode);
                if(errorCode==AdRequest.ERROR_CODE_INTERNAL_ERROR){
                    message.put("message","Something happened internally; for instance, an invalid response was received from the ad server.");
                }else if(errorCode==AdRequest.ERROR_CODE_INVALID_REQUEST){
                    message.put("message","The ad request was invalid; for instance, the ad unit ID was incorrect.");
                }else if(errorCode==AdRequest.ERROR_CODE_NETWORK_ERROR){
                    message.put("message","The ad request was unsuccessful due to network connectivity.");
                }else if(errorCode==AdRequest.ERROR_CODE_NO_FILL){
                    message.put("message","The ad request was successful, but no ad was returned due to lack of ad inventory.");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            onPlatformAdFailedToLoad(currentAdSpaceId,ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(message));
        }
    }
}
