/*
 * Wraps a Google Mobile Ads InterstitialAd for one ad space, building a new instance on the UI
 * thread on each load and reporting its lifecycle through PlatformBaseAd callbacks. isLoaded
 * blocks the calling thread on a one-count latch until a posted UI-thread task has read the ad's
 * loaded state into a field, and it then reports ready only while no display is in progress.
 * display shows the current instance on the activity's UI thread, and MyAdmobListener maps open,
 * close, click and load results to the base events. Load requests use the shared
 * AdmobManager.request, so AdmobManager.init has to run before load.
 */
package com.calrono.www.platforms.admob;

import android.app.Activity;

import com.calrono.www.ForError;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.utils.LogUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class AdmobInterstitialAd extends PlatformBaseAd {

    /**
     * Replaced with a new instance on every load; null until the first load runs.
     */
    private InterstitialAd mInterstitialAd;

    public AdmobInterstitialAd(PlatformAdSpace platformAdSpace) {
        super(platformAdSpace);
    }


    @Override
    public boolean isValid() {
        // Valid means loaded and not currently displaying, as decided by isLoaded.
        return isLoaded();
    }

    /**
     * Scratch value written on the UI thread and read after the latch; countDown before await
     * returning makes the UI thread's write visible to the waiting caller.
     */
    boolean isLoaded;

    @Override
    public boolean isLoaded() {
        // One count: await returns only after the posted task has written isLoaded and counted
        // down.
        CountDownLatch countDownLatch = new CountDownLatch(1);

        ApplicationContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd == null) {
                    isLoaded = false;
                } else {
                    isLoaded = mInterstitialAd.isLoaded();
                }
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (isLoaded) {
            // isDisplaying comes from the base class; an ad being shown is reported as not ready
            // so it isn't shown twice.
            if (!isDisplaying) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void load() {
        ApplicationContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each load drops the previous instance and builds a new one with its own
                    // listener, so only the latest request's ad can be shown.
                    mInterstitialAd = null;
                    mInterstitialAd = new InterstitialAd(ApplicationContext.mActivity);
                    mInterstitialAd.setAdUnitId(ad.getPos_id());

                    mInterstitialAd.setAdListener(new MyAdmobListener());
                    mInterstitialAd.loadAd(AdmobManager.request);
                } catch (Exception e) {
                    JSONObject errorJSON = new JSONObject();
                    try {
                        // Failures while creating or requesting are reported with code -100 and
                        // the exception message in place of an SDK code.
                        errorJSON.put("code", -100);
                        errorJSON.put("message", e.getMessage());
                    } catch (Exception exception) {
                    }

                    onPlatformAdFailedToLoad(currentAdSpaceId, ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(errorJSON));
                }
            }
        });
    }

    @Override
    public void display(Activity activity) {
        // Checked on the caller's thread: if no load has ever run, a NO_AD_VALID display failure
        // is sent and nothing is posted.
        if (mInterstitialAd == null) {
            onPlatformAdFailedToDisplay(currentAdSpaceId, ad, ForError.NO_AD_VALID);
            return;
        }

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Errors thrown by show are turned into a PLATFORM_INTERNAL_ERROR display
                    // failure.
                    mInterstitialAd.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    onPlatformAdFailedToDisplay(currentAdSpaceId, ad, ForError.PLATFORM_INTERNAL_ERROR);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    //                                   组件                                  //
    ///////////////////////////////////////////////////////////////////////////
    class MyAdmobListener extends AdListener {
        @Override
        public void onAdLoaded() {
            onPlatformAdLoaded(currentAdSpaceId, ad);
        }

        @Override
        public void onAdFailedToLoad(int code) {
            // Same code-to-message mapping as the banner; codes outside the four known ones carry
            // only the code.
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
            onPlatformAdFailedToLoad(currentAdSpaceId, ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(errorJson));

        }

        @Override
        public void onAdOpened() {
            // For interstitials opening the full-screen ad counts as the display event, whereas
            // the banner reports opening as a click.
            onPlatformAdDisplayed(currentAdSpaceId, ad);
        }

        @Override
        public void onAdLeftApplication() {
            LogUtil.print(getClass().getSimpleName() + ">> onAdLeftApplication");
        }

        @Override
        public void onAdClosed() {
            LogUtil.print(getClass().getSimpleName() + ">> onAdClosed");
            // Close is forwarded so the base class can react when the ad is dismissed.
            onPlatformAdClosed(currentAdSpaceId, ad);
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            onPlatformAdClicked(currentAdSpaceId, ad);
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            LogUtil.print(getClass().getSimpleName() + ">> onAdImpression");
        }
    }
}
