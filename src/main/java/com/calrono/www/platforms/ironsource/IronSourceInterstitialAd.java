/*
 * Loads and shows ironSource demand-only interstitials for one ad space, keyed by the space's pos
 * id. Bid spaces load with their bid payload as ad markup; other spaces load by placement id
 * alone. Later outcomes arrive through one static listener that every instance registers with the
 * SDK. An exception thrown during load or display becomes a platform-internal error with code -1,
 * which is passed to the base class's failure hook.
 */
package com.calrono.www.platforms.ironsource;

import android.app.Activity;

import com.calrono.www.ForError;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.ads.platformAds.PlatformBidAdSpace;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.utils.LogUtil;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;

import org.json.JSONException;
import org.json.JSONObject;

public class IronSourceInterstitialAd extends PlatformBaseAd {

    /**
     * Created once when the class initialises and shared by all instances, so each constructor
     * registers the same object with the SDK.
     */
    private static ISDemandOnlyInterstitialListener listener;

    static {
        listener = new MyISDemandOnlyInterstitialListener();
    }

    public IronSourceInterstitialAd(PlatformAdSpace platformAdSpace) {
        super(platformAdSpace);
        IronSource.setISDemandOnlyInterstitialListener(listener);
    }

    @Override
    public boolean isLoaded() {
        // Ready means the SDK holds an interstitial for this pos id and this instance is not
        // already showing one, so an ad on screen is not offered again.
        return IronSource.isISDemandOnlyInterstitialReady(ad.getPos_id()) && !isDisplaying;
    }

    @Override
    public void load() {
        try{
            // Bid spaces hand the auction's bid payload to the SDK so that it loads that exact ad;
            // plain spaces just request the placement.
            if (ad instanceof PlatformBidAdSpace) {
                LogUtil.print("Bid 广告："+ad.getPos_id());
                IronSource.loadISDemandOnlyInterstitialWithAdm(ad.getPos_id(), ((PlatformBidAdSpace) ad).getBid_payload());
            } else {
                LogUtil.print("非Bid 广告："+ad.getPos_id());
                IronSource.loadISDemandOnlyInterstitial(ad.getPos_id());
            }

        }catch (Exception e){
            e.printStackTrace();
            JSONObject errorJson =null;
            try {
                // If building the JSON fails, errorJson stays null and the error is still
                // reported, without details.
                errorJson = new JSONObject().put("code",-1).put("message",e.getMessage());
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            onPlatformAdFailedToLoad(currentAdSpaceId,ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(errorJson));
        }
    }

    @Override
    public void display(Activity activity) {
        try{
            // Only exceptions thrown by this call are reported here; other show outcomes come
            // through the shared listener.
            IronSource.showISDemandOnlyInterstitial(ad.getPos_id());
        }catch (Exception e){
            e.printStackTrace();
            JSONObject errorJson =null;
            try {
                errorJson = new JSONObject().put("code",-1).put("message",e.getMessage());
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            onPlatformAdFailedToDisplay(currentAdSpaceId,ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(errorJson));
        }
    }

    @Override
    public boolean isValid() {
        return true;
    }

}
