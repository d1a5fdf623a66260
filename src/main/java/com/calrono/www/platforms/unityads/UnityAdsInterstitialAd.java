/*
 * Adapts Unity full-screen ads to the platform ad contract. load checks readiness and reports
 * loaded or failed at once, and display asks UnityAds to show. The inner listener turns the SDK's
 * start, finish and error events into the base class's displayed, closed and failed-to-display
 * callbacks. Whether the ad has a pos id picks each SDK call: the default placement when it has
 * none, otherwise the placement named by the pos id. isDisplaying from the base class gates both
 * isLoaded and the event handling for ads without a pos id.
 */
package com.calrono.www.platforms.unityads;

import android.app.Activity;

import com.calrono.www.ForError;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.utils.LogUtil;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapts Unity full-screen ads. Each instance adds a listener to the manager's shared fan-out
 * list, so it hears events for every placement. Handlers therefore match placementId against the
 * pos id, unless the ad has no pos id, in which case the events apply while this ad is on screen.
 */
public class UnityAdsInterstitialAd extends PlatformBaseAd{

    public UnityAdsInterstitialAd(PlatformAdSpace adSpace) {
        super(adSpace);
        // Because registration happens in the constructor, each instance hears events from then
        // on; MyListener equality lets a newer ad for the same pos id replace the older one's
        // entry.
        UnityAdsManager.getInstance().unityAdListener.addListener(new MyListener());
    }

    @Override
    public boolean isLoaded() {
        // An ad already on screen counts as not loaded, so it isn't offered for a second show.
        if (ad.isNoPosId()){
            return UnityAds.isReady() && !isDisplaying;
        }else {
            return UnityAds.isReady(ad.getPos_id()) && !isDisplaying;
        }
    }

    @Override
    public void load() {
        try {
            // The placement state is read once; WAITING gets a single 3 s sleep on the calling
            // thread before readiness is checked, while other states are checked at once.
            UnityAds.PlacementState state = ad.isNoPosId()?UnityAds.getPlacementState():UnityAds.getPlacementState(ad.getPos_id());
            if (UnityAds.PlacementState.WAITING == state){
                Thread.sleep(3000);
            }
            if (isLoaded()){
                // 广告已经加载成功,走加载成功流程
                onPlatformAdLoaded(currentAdSpaceId,ad);
            }else {
                // The state is read again after the wait so that the failure message carries the
                // state at failure time, e.g. a placement still WAITING after 3 s reports WAITING.
                UnityAds.PlacementState stateAfterWait = ad.isNoPosId()?UnityAds.getPlacementState():UnityAds.getPlacementState(ad.getPos_id());
                // 把广告当前的加载状态作为失败信息返回
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("message",stateAfterWait);
                onPlatformAdFailedToLoad(currentAdSpaceId,ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(jsonObject));
            }
        }catch (Exception e){
            // Any exception, including an interrupted sleep or a JSON error above, still ends in a
            // failed-load callback with code -1 and the exception message; if building that JSON
            // fails, jsonObject stays null and null is passed as the platform message.
            e.printStackTrace();
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject().put("code",-1).put("message",e.getMessage());
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            onPlatformAdFailedToLoad(currentAdSpaceId,ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(jsonObject));
        }

    }

    @Override
    public void display(Activity activity) {
        // No displayed event is sent here; onUnityAdsStart reports it when the SDK starts
        // playback. A failed show call is only printed.
        try {
            if (ad.isNoPosId()){
                UnityAds.show(ApplicationContext.mActivity);
            }else {
                UnityAds.show(ApplicationContext.mActivity,ad.getPos_id());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean isValid() {
        return true;
    }

    class MyListener implements IUnityAdsListener{

        @Override
        public void onUnityAdsReady(String placementId) {
            LogUtil.print(getClass().getSimpleName() + ">> onUnityAdsReady：placementId=" + placementId);
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            // An ad without a pos id can't match placementId, so while displaying it takes the
            // event as its own; otherwise placementId is compared to the pos id ignoring case,
            // e.g. "Video" matches pos id "video".
            if (ad.isNoPosId() && isDisplaying){
                // 展示广告
                onPlatformAdDisplayed(currentAdSpaceId,ad);
            }else {
                if (ad.getPos_id().equalsIgnoreCase(placementId)){
                    onPlatformAdDisplayed(currentAdSpaceId,ad);
                }
            }

        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            LogUtil.print(getClass().getSimpleName() + ">> onUnityAdsFinish：finishState=" + finishState);
            // ERROR becomes a failed display; SKIPPED, COMPLETED and any other state all become a
            // close, so a skipped ad is reported the same as a finished one.
            switch (finishState){
                case ERROR:
                    if (ad.isNoPosId() && isDisplaying){
                        onPlatformAdFailedToDisplay(currentAdSpaceId,ad,ForError.PLATFORM_INTERNAL_ERROR);
                    }else{
                        if (ad.getPos_id().equalsIgnoreCase(placementId)){
                            onPlatformAdFailedToDisplay(currentAdSpaceId,ad,ForError.PLATFORM_INTERNAL_ERROR);
                        }
                    }
                    break;
                case SKIPPED:
                case COMPLETED:
                default:

                    if (ad.isNoPosId() && isDisplaying){
                        // 关闭广告
                        onPlatformAdClosed(currentAdSpaceId,ad);
                    }else {
                        if (ad.getPos_id().equalsIgnoreCase(placementId)){
                            onPlatformAdClosed(currentAdSpaceId,ad);
                        }
                    }
                    break;
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
            // Only VIDEO_PLAYER_ERROR and SHOW_ERROR are forwarded, as display failures, by the ad
            // on screen, since the message names no placement. Every other error only fills the
            // local JSON, which is then dropped.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code","-1");
                switch (unityAdsError){
                    case FILE_IO_ERROR:
                        jsonObject.put("message","FILE_IO_ERROR");
                        break;
                    case VIDEO_PLAYER_ERROR:
                        jsonObject.put("message","VIDEO_PLAYER_ERROR");
                        if (ad.isNoPosId() && isDisplaying){
                            // This is the only failed-display call that attaches the JSON; the
                            // others pass the bare error.
                            onPlatformAdFailedToDisplay(currentAdSpaceId,ad,ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(jsonObject));
                        }else {
                            // The error names no placement, so an ad with a pos id that is
                            // currently displaying takes it as its own.
                            if (isDisplaying){
                                onPlatformAdFailedToDisplay(currentAdSpaceId,ad,ForError.PLATFORM_INTERNAL_ERROR);
                            }
                        }
                        break;
                    case INTERNAL_ERROR:
                        jsonObject.put("message","INTERNAL_ERROR");
                        break;
                    case DEVICE_ID_ERROR:
                        jsonObject.put("message","DEVICE_ID_ERROR");
                        break;
                    case INVALID_ARGUMENT:
                        jsonObject.put("message","INVALID_ARGUMENT");
                        break;
                    case NOT_INITIALIZED:
                        jsonObject.put("message","NOT_INITIALIZED");
                        break;
                    case SHOW_ERROR:
                        jsonObject.put("message","SHOW_ERROR");
                        if (ad.isNoPosId() && isDisplaying){
                            onPlatformAdFailedToDisplay(currentAdSpaceId,ad,ForError.PLATFORM_INTERNAL_ERROR);
                        }else {
                            if (isDisplaying){
                                onPlatformAdFailedToDisplay(currentAdSpaceId,ad,ForError.PLATFORM_INTERNAL_ERROR);
                            }
                        }
                        break;
                    case INITIALIZE_FAILED:
                        jsonObject.put("message","INITIALIZE_FAILED");
                        break;
                    case INIT_SANITY_CHECK_FAIL:
                        jsonObject.put("message","INIT_SANITY_CHECK_FAIL");
                        break;
                    case AD_BLOCKER_DETECTED:
                        jsonObject.put("message","AD_BLOCKER_DETECTED");
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Listeners of one ad class are equal when their ads share a pos id, the platform pool's
         * key, so the manager keeps only the newest ad's.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof MyListener && ad.getPos_id().equals(((MyListener) o).posId());
        }

        @Override
        public int hashCode() {
            // Hashes the same pos id that equals compares, so equal listeners also hash alike.
            return ad.getPos_id().hashCode();
        }

        /**
         * Lets equals read the other listener's pos id, which comes from that listener's own
         * enclosing ad.
         */
        String posId() {
            return ad.getPos_id();
        }
    }

}
