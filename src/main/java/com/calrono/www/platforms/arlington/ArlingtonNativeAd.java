/*
 * Adapts the SELVOTRO SDK's native ad type. load asks the SDK to cache a native ad for the
 * placement's pos_id with this object as listener. On success the SDK Ad is stored in ftad, and
 * its native payload is copied into a framework NativeAd attached to the shared PlatformAdSpace
 * for the host to render; an Ad with no native payload is reported as a load failure instead.
 * Display, click and close flow from the host through the onPlatform* overrides, which notify the
 * base class and then tell ftad, so they depend on a prior successful load.
 */
package com.calrono.www.platforms.arlington;

import android.app.Activity;

import com.calrono.www.ForError;
import com.calrono.www.ads.forAds.NativeAd;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.utils.LogUtil;
import com.selvotro.www.ADTyp;
import com.selvotro.www.SELVOTRO;
import com.selvotro.www.logical.FTAdListener;
import com.selvotro.www.models.Ad;

import org.json.JSONException;
import org.json.JSONObject;

public class ArlingtonNativeAd extends PlatformBaseAd implements FTAdListener {

    /**
     * Kept so that host-driven display, click and close events can be reported back to the SDK for
     * this ad.
     */
    private Ad ftad;

    public ArlingtonNativeAd(PlatformAdSpace ad) {
        super(ad);
    }

    @Override
    public void load() {

        try {
            // Only synchronous exceptions reach the catch; SDK results arrive later through
            // onAdLoaded or onAdLoadFailed.
            SELVOTRO.getApi().cacheAd(this.ad.getPos_id(), ADTyp.NATIVE, this);
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject object = null;
            try {
                object = new JSONObject().put("code", -1).put("message", e.getMessage());
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            onPlatformAdFailedToLoad(currentAdSpaceId, ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(object));
        }

    }

    @Override
    public boolean isValid() {
        return false;
    }

    /**
     * Loaded while the SDK holds the ad; the host renders it (isValid stays false, so the SDK
     * never displays it).
     */
    @Override
    public boolean isLoaded() {
        return SELVOTRO.getApi().isCached(this.ad.getPos_id());
    }

    @Override
    protected void display(Activity activity) {

    }

    @Override
    public synchronized void onPlatformAdClosed(String nowAdSpaceID, PlatformAdSpace ad) {
        super.onPlatformAdClosed(nowAdSpaceID, ad);
        ftad.onClosed();
    }

    @Override
    public synchronized void onPlatformAdDisplayed(String nowAdSpaceID, PlatformAdSpace ad) {
        super.onPlatformAdDisplayed(nowAdSpaceID, ad);
        ftad.onDisplay();
    }

    @Override
    public synchronized void onPlatformAdClicked(String nowAdSpaceID, PlatformAdSpace ad) {
        super.onPlatformAdClicked(nowAdSpaceID, ad);
        ftad.onClick();
    }

    @Override
    public void onAdLoaded(Ad ftad) {
        // ftad is stored before the payload check, so it is replaced on every SDK load callback,
        // including one that is then reported as failed.
        this.ftad = ftad;
        LogUtil.print(getClass().getSimpleName() + ">> onAdLoaded");
        // An SDK Ad without a native part counts as a failed load, so setNativeAd and
        // onPlatformAdLoaded are skipped on this path.
        if (ftad.getNativead() == null) {
            LogUtil.print(getClass().getSimpleName() + ">> onAdLoadFailed");

            JSONObject object = new JSONObject();
            try {
                object.put("code", "-1");
                object.put("message", "No FTAD Native Ad.");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            onPlatformAdFailedToLoad(currentAdSpaceId, this.ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(object));
            return;
        }
        // Only icon, id, title, images and videos are copied; any other data on the SDK native
        // object stays reachable only through ftad.
        NativeAd nad = new NativeAd();
        nad.setIcon(ftad.getNativead().getIcon());
        nad.setId(ftad.getNativead().getId());
        nad.setTitle(ftad.getNativead().getTitle());
        nad.setImgs(ftad.getNativead().getImgs());
        nad.setVideos(ftad.getNativead().getVideos());
        this.ad.setNativeAd(nad);
        onPlatformAdLoaded(currentAdSpaceId, this.ad);
    }

    @Override
    public void onAdLoadFailed(String adSpaceId, String msg) {
        LogUtil.print(getClass().getSimpleName() + ">> onAdLoadFailed");

        JSONObject object = new JSONObject();
        try {
            object.put("code", "-1");
            object.put("message", msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        onPlatformAdFailedToLoad(currentAdSpaceId, ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(object));
    }

    /**
     * SDK-side events are ignored for this type; the host reports them through the onPlatform*
     * overrides instead.
     */
    @Override
    public void onAdDisplayed(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onAdClosed(Ad ad) {

    }

    @Override
    public void onUserEarnedReward(Ad ad) {

    }
}
