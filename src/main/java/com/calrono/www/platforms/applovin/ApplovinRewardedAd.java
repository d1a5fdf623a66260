/*
 * Adapts an AppLovin incentivized interstitial to the framework's rewarded-ad contract, acting as
 * its own load, reward, click, display and playback listener. load runs on the UI thread and
 * either loads the ad named by a bid payload or preloads the zone. adReceived stores the result in
 * currentAd, and failedToReceiveAd clears it and reports a coded error. display shows the stored
 * ad for bid spaces and the preloaded zone otherwise. Display, click, close and verified-reward
 * events are forwarded to the base class under currentAdSpaceId, while failed reward validations
 * are only logged.
 */
package com.calrono.www.platforms.applovin;

import android.app.Activity;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.calrono.www.ForError;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.ads.platformAds.PlatformBidAdSpace;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.platforms.ForRewardItem;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.utils.LogUtil;

import java.util.Map;

import org.json.JSONObject;

public class ApplovinRewardedAd extends PlatformBaseAd implements AppLovinAdLoadListener, AppLovinAdRewardListener, AppLovinAdClickListener, AppLovinAdDisplayListener, AppLovinAdVideoPlaybackListener
{
    /**
     * Uses the default zone when the space has no position id, otherwise the zone named by pos_id.
     * Bid spaces do not use it for showing.
     */
    private AppLovinIncentivizedInterstitial incentivizedInterstitial;

    /**
     * Set by adReceived and cleared by failed loads and by adHidden; isLoaded depends on it.
     */
    private AppLovinAd currentAd;   // the only one unshown ad

    public ApplovinRewardedAd(PlatformAdSpace ad)
    {
        super(ad);

        if (ad.isNoPosId())
        {
            //AppLovin 使用 “defaultzone” for 激励zone
            incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(ApplicationContext.mActivity);//defaultzone
        }
        else
        {
            //create a incentivized zone
            incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(this.ad.getPos_id(), AppLovinSdk.getInstance(ApplicationContext.mActivity));
        }
    }

    @Override
    public boolean isLoaded()
    {
        // An ad counts as loaded only while one is stored and isDisplaying, inherited from the
        // base class, is false.
        return currentAd != null && !isDisplaying;
    }

    @Override
    public boolean isValid()
    {
        return isLoaded();
    }

    @Override
    public void load()
    {
        // The result comes back to this object through adReceived or failedToReceiveAd.
        ApplicationContext.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (ad instanceof PlatformBidAdSpace)
                {
                    // Bid spaces load the specific ad identified by the stored bid payload instead
                    // of the next ad from a zone.
                    AppLovinSdk.getInstance(ApplicationContext.appContext).getAdService().loadNextAdForAdToken(((PlatformBidAdSpace) ad).getBid_payload(), ApplovinRewardedAd.this);
                }
                else
                {
                    incentivizedInterstitial.preload(ApplovinRewardedAd.this);
                }
            }
        });
    }

    @Override
    public void display(Activity activity)
    {
        if (ad instanceof PlatformBidAdSpace)
        {
            LogUtil.print("ApplovinRewardedAd >> display");

            // A fresh default-zone interstitial shows the stored bid ad. If none was received,
            // nothing is shown and no failure is reported.
            if (currentAd != null)
            {
                AppLovinIncentivizedInterstitial.create(ApplicationContext.mActivity).show(currentAd, ApplicationContext.mActivity, this, this, this, this);
            }
        }
        else if (incentivizedInterstitial.isAdReadyToDisplay())
        {
            // Non-bid spaces rely on the SDK's readiness check rather than currentAd; when it is
            // not ready, nothing is shown or reported.
            incentivizedInterstitial.show(ApplicationContext.mActivity, this, this, this, this);
        }
    }

    @Override
    public void adReceived(AppLovinAd appLovinAd)
    {
        LogUtil.print("ApplovinRewardedAd >> adReceived id=" + ad.getPos_id());

        // Each received ad replaces the previous one, so only the latest is kept.
        currentAd = appLovinAd;
        onPlatformAdLoaded(currentAdSpaceId, ad);
    }

    @Override
    public void failedToReceiveAd(int errorCode)
    {
        LogUtil.print("ApplovinRewardedAd >> failedToReceiveAd id=" + ad.getPos_id());

        // Cleared before any branch, so isLoaded is false after every failure, including -300.
        currentAd = null;

        // ext holds the raw code plus a name for the codes listed here, and an unlisted code gets
        // only "code". For example, -103 gives {"code":-103,"message":"NO_NETWORK."}.
        JSONObject ext = new JSONObject();
        try
        {
            ext.put("code", errorCode);
            if (errorCode == -22)
            {
                ext.put("message", "SDK_DISABLED.");
            }
            else if (errorCode == -102)
            {
                ext.put("message", "FETCH_AD_TIMEOUT.");
            }
            else if (errorCode == -103)
            {
                ext.put("message", "NO_NETWORK.");
            }
            else if (errorCode == 204)
            {
                ext.put("message", "NO_FILL.");
            }
            else if (errorCode == -6)
            {
                ext.put("message", "TUNABLE_TO_RENDER_AD.");
            }
            else if (errorCode == -7)
            {
                ext.put("message", "INVALID_ZONE.");
            }
            else if (errorCode == -8)
            {
                ext.put("message", "INVALID_AD_TOKEN.");
            }
            else if (errorCode == -1)
            {
                ext.put("message", "UNSPECIFIED_ERROR.");
            }
            else if (errorCode == -300)
            {
                ext.put("message", "INCENTIVIZED_NO_AD_PRELOADED.");

                // Code -300 is reported as a display failure and returns early, so no load failure
                // is sent for it.
                onPlatformAdFailedToDisplay(currentAdSpaceId, ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(ext));
                return;
            }
            else if (errorCode == -400)
            {
                ext.put("message", "INCENTIVIZED_UNKNOWN_SERVER_ERROR.");
            }
            else if (errorCode == -500)
            {
                ext.put("message", "INCENTIVIZED_SERVER_TIMEOUT.");
            }
            else if (errorCode == -600)
            {
                ext.put("message", "INCENTIVIZED_USER_CLOSED_VIDEO.");
            }
            else if (errorCode == -800)
            {
                ext.put("message", "INVALID_RESPONSE.");
            }
            else if (errorCode == -900)
            {
                ext.put("message", "INVALID_URL.");
            }
            else if (errorCode == -700)
            {
                ext.put("message", "IUNABLE_TO_PREPARE_NATIVE_AD.");
            }
            else if (errorCode == -702)
            {
                ext.put("message", "NATIVE_AD_IMPRESSION_ALREADY_TRACKED.");
            }
            else if (errorCode == -200)
            {
                ext.put("message", "UNABLE_TO_PRECACHE_RESOURCES.");
            }
            else if (errorCode == -201)
            {
                ext.put("message", "UNABLE_TO_PRECACHE_IMAGE_RESOURCES.");
            }
            else if (errorCode == -202)
            {
                ext.put("message", "UNABLE_TO_PRECACHE_VIDEO_RESOURCES.");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Every other code, listed or not, ends here as a load failure.
        onPlatformAdFailedToLoad(currentAdSpaceId, ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(ext));
    }

    @Override
    public void userRewardVerified(AppLovinAd appLovinAd, Map map)
    {
        LogUtil.print("ApplovinRewardedAd >> userRewardVerified id=" + ad.getPos_id());

        // Both values are cast to String from the SDK map and passed on unchanged; a missing key
        // leaves a null field in the reward item.
        String currency = (String) map.get("currency");
        String amount = (String) map.get("amount");

        //Tell the user their reward was received.
        LogUtil.sendMessageReceiver("Rewarded " + amount + " " + currency);

        // The reward item ties the verified reward to both the framework space id and the platform
        // position id.
        ForRewardItem rewardItem = new ForRewardItem();
        rewardItem.setForPosId(currentAdSpaceId);
        rewardItem.setPlatform(ad.getPlatform().toString());
        rewardItem.setPlatformPosId(ad.getPos_id());
        rewardItem.setRewardType(currency);
        rewardItem.setRewardAmount(amount);
        onPlatformUserEarnedReward(currentAdSpaceId, ad, rewardItem);
    }

    @Override
    public void userOverQuota(AppLovinAd appLovinAd, Map map)
    {
        LogUtil.print("ApplovinRewardedAd >> userOverQuota id=" + ad.getPos_id());

        // Over-quota, rejected and failed validations only log, so no reward or error reaches the
        // base class.
        LogUtil.sendMessageReceiver("Reward validation request exceeded quota with response: " + map);
    }

    @Override
    public void userRewardRejected(AppLovinAd appLovinAd, Map map)
    {
        LogUtil.print("ApplovinRewardedAd >> userRewardRejected id=" + ad.getPos_id());

        LogUtil.sendMessageReceiver("Reward validation request was rejected with response: " + map);
    }

    @Override
    public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode)
    {
        LogUtil.print("ApplovinRewardedAd >> validationRequestFailed id=" + ad.getPos_id());

        LogUtil.sendMessageReceiver("Reward validation request failed with error code: " + errorCode);
    }

    @Override
    public void userDeclinedToViewAd(AppLovinAd appLovinAd)
    {
        LogUtil.print("ApplovinRewardedAd >> userDeclinedToViewAd id=" + ad.getPos_id());

        LogUtil.sendMessageReceiver("User declined to view ad");
    }

    @Override
    public void adDisplayed(AppLovinAd appLovinAd)
    {
        LogUtil.print("ApplovinRewardedAd >> adDisplayed id=" + ad.getPos_id());

        onPlatformAdDisplayed(currentAdSpaceId, ad);
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd)
    {
        LogUtil.print("ApplovinRewardedAd >> adHidden id=" + ad.getPos_id());

        // The close is reported before currentAd is cleared.
        onPlatformAdClosed(currentAdSpaceId, ad);

        LogUtil.print("ApplovinRewardedAd >> appLovinAd.getZoneId() = " + appLovinAd.getZoneId());
        // currentAd is null after a load that failed while the ad was on screen.
        LogUtil.print("ApplovinRewardedAd >> currentAd.getZoneId() = " + (currentAd == null ? null : currentAd.getZoneId()));
        // Non-bid ads are cleared only when the stored ad is the hidden one; one loaded while the
        // hidden ad was on screen is kept.
        if (appLovinAd.equals(currentAd))
        {
            currentAd = null;
        }
        // Bid spaces drop the stored ad on every close, whichever ad was hidden, so a new load is
        // needed before the next display.
        if (ad instanceof PlatformBidAdSpace)
        {
            currentAd = null;
        }
    }

    @Override
    public void adClicked(AppLovinAd appLovinAd)
    {
        LogUtil.print("ApplovinRewardedAd >> adClicked id=" + ad.getPos_id());

        onPlatformAdClicked(currentAdSpaceId, ad);
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd appLovinAd)
    {
        // Playback start and end are only logged; percentViewed and fullyWatched are not used.
        LogUtil.print("ApplovinRewardedAd >> videoPlaybackBegan id=" + ad.getPos_id());
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched)
    {
        LogUtil.print("ApplovinRewardedAd >> videoPlaybackEnded id=" + ad.getPos_id());
    }
}
