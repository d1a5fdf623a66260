/*
 * Adapts the Unity Ads SDK rewarded placement to the PlatformBaseAd contract. load polls the SDK's
 * readiness instead of waiting for a ready callback, and display hands the placement to
 * UnityAds.show. An inner listener turns the SDK's start, finish and error events into the base
 * class's displayed, reward, closed and failure callbacks. Each ad works either with the placement
 * id from its ad space or, when it has none, with the SDK's default placement, and every SDK call
 * and event branch picks between these two modes. The base class's isDisplaying flag is shared
 * state: it keeps isLoaded false during a show and, in default-placement mode, is what ties an
 * event to this instance.
 */
package com.calrono.www.platforms.unityads;

import android.app.Activity;

import com.calrono.www.ForError;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.platforms.ForRewardItem;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.utils.LogUtil;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityAdsRewardedAd extends PlatformBaseAd {

    public UnityAdsRewardedAd(PlatformAdSpace myAdSpace) {
        super(myAdSpace);
        // Every instance registers its own listener on the shared UnityAdsManager listener, which
        // drops them all at destroy, and an older ad's when a new one is made for its pos id.
        // Callbacks reach every registered instance, which is why each handler filters by placement.
        UnityAdsManager.getInstance().unityAdListener.addListener(new MyListener());
    }

    @Override
    public boolean isLoaded() {
        // With no pos id the SDK's default placement is queried. A ready placement still reports
        // not loaded while isDisplaying is set, so an ad on screen is never offered as loaded.
        if (ad.isNoPosId()) {
            return UnityAds.isReady() && !isDisplaying;
        } else {
            return UnityAds.isReady(ad.getPos_id()) && !isDisplaying;
        }
    }

    @Override
    public void load() {
        try {
            UnityAds.PlacementState state;
            if (ad.isNoPosId()) {
                state = UnityAds.getPlacementState();
            } else {
                state = UnityAds.getPlacementState(ad.getPos_id());
            }

            // WAITING means the SDK is still fetching, so the calling thread is blocked once for 3
            // s, with no retry. For example, a placement WAITING at entry that becomes ready
            // within the 3 s is reported loaded, while one that is not ready afterwards is
            // reported as a failure.
            if (UnityAds.PlacementState.WAITING == state) {
                Thread.sleep(3000);
            }

            if (isLoaded()) {
                onPlatformAdLoaded(currentAdSpaceId, ad);
            } else {
                // The state is read again so the failure message carries the state after the wait,
                // for example still WAITING, not the state seen at entry.
                UnityAds.PlacementState stateAfterWait;
                if (ad.isNoPosId()) {
                    stateAfterWait = UnityAds.getPlacementState();
                } else {
                    stateAfterWait = UnityAds.getPlacementState(ad.getPos_id());
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("message", stateAfterWait);
                onPlatformAdFailedToLoad(currentAdSpaceId, ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(jsonObject));
            }
        } catch (Exception e) {
            // Any exception, including an InterruptedException from the sleep, ends in a failure
            // report whose JSON has the integer code -1 and the exception's message.
            e.printStackTrace();
            // If building the JSON fails, jsonObject stays null and the failure is still reported,
            // just without a platform message.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject().put("code", -1).put("message", e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            onPlatformAdFailedToLoad(currentAdSpaceId, ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(jsonObject));
        }
    }

    @Override
    public void display(Activity activity) {
        try {
            // The activity argument is not used; the ad is shown on ApplicationContext.mActivity.
            // An exception here is only printed and sends no failure callback, so display outcomes
            // reach the caller only through MyListener's events.
            if (ad.isNoPosId()) {
                UnityAds.show(ApplicationContext.mActivity);
            } else {
                UnityAds.show(ApplicationContext.mActivity, ad.getPos_id());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isValid() {
        // Always true: no expiry or other check is made for Unity placements.
        return true;
    }

    /**
     * Reads the enclosing ad, currentAdSpaceId and isDisplaying, so every event it handles is
     * reported for its own outer instance.
     */
    class MyListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String placementId) {
            // Only logged, because readiness is found by polling in load and not from this event.
            LogUtil.print(UnityAdsRewardedAd.this.getClass().getSimpleName() + ">> onUnityAdsReady：placementId=" + placementId);
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            LogUtil.print(UnityAdsRewardedAd.this.getClass().getSimpleName() + ">> onUnityAdsStart：placementId=" + placementId);

            // Without a placement id a start event is accepted while this ad is on screen.
            // Otherwise the placement id must match the callback's id, ignoring case.
            if (ad.isNoPosId() && isDisplaying) {
                onPlatformAdDisplayed(currentAdSpaceId, ad);
            } else if (ad.getPos_id().equalsIgnoreCase(placementId)) {
                onPlatformAdDisplayed(currentAdSpaceId, ad);
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            LogUtil.print(UnityAdsRewardedAd.this.getClass().getSimpleName() + ">> onUnityAdsFinish：finishState=" + finishState);

            // COMPLETED grants the reward and then closes, SKIPPED closes without a reward, and
            // ERROR reports a display failure and sends no close.
            switch (finishState) {
                case COMPLETED:
                    // The reward item records the platform, the platform placement id and
                    // currentAdSpaceId, which identify where the reward came from.
                    ForRewardItem mForRewardItem = new ForRewardItem();
                    mForRewardItem.setPlatform(ad.getPlatform().toString());
                    mForRewardItem.setPlatformPosId(ad.getPos_id());
                    mForRewardItem.setForPosId(currentAdSpaceId);
                    if (ad.isNoPosId() && isDisplaying) {
                        // The reward is sent before the close, so handlers of the base callbacks
                        // see the reward ahead of the closed event.
                        onPlatformUserEarnedReward(currentAdSpaceId, ad, mForRewardItem);
                        onPlatformAdClosed(currentAdSpaceId, ad);
                    } else if (ad.getPos_id().equalsIgnoreCase(placementId)) {
                        onPlatformUserEarnedReward(currentAdSpaceId, ad, mForRewardItem);
                        onPlatformAdClosed(currentAdSpaceId, ad);
                    }
                    break;
                case SKIPPED:
                    if (ad.isNoPosId() && isDisplaying) {
                        onPlatformAdClosed(currentAdSpaceId, ad);
                    } else if (ad.getPos_id().equalsIgnoreCase(placementId)) {
                        onPlatformAdClosed(currentAdSpaceId, ad);
                    }
                    break;
                case ERROR:
                    if (ad.isNoPosId() && isDisplaying) {
                        onPlatformAdFailedToDisplay(currentAdSpaceId, ad, ForError.PLATFORM_INTERNAL_ERROR);
                    } else if (ad.getPos_id().equalsIgnoreCase(placementId)) {
                        onPlatformAdFailedToDisplay(currentAdSpaceId, ad, ForError.PLATFORM_INTERNAL_ERROR);
                    }
                    break;
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
            LogUtil.print(UnityAdsRewardedAd.this.getClass().getSimpleName() + ">> unityAdsError：unityAdsError=" + unityAdsError);

            JSONObject mJSONObject = new JSONObject();
            try {
                // The code is the string "-1" here, while load puts the integer -1.
                mJSONObject.put("code", "-1");
                // Only VIDEO_PLAYER_ERROR and SHOW_ERROR are reported, as display failures, by the
                // ad on screen, since the message names no placement. The other cases only fill
                // the JSON, which is then discarded.
                switch (unityAdsError) {
                    case NOT_INITIALIZED:
                        mJSONObject.put("message", "NOT_INITIALIZED");
                        break;
                    case INITIALIZE_FAILED:
                        mJSONObject.put("message", "INITIALIZE_FAILED");
                        break;
                    case INTERNAL_ERROR:
                        mJSONObject.put("message", "INTERNAL_ERROR");
                        break;
                    case INVALID_ARGUMENT:
                        mJSONObject.put("message", "INVALID_ARGUMENT");
                        break;
                    case VIDEO_PLAYER_ERROR:
                        mJSONObject.put("message", "VIDEO_PLAYER_ERROR");
                        // The JSON message is attached only when there is no pos id; with a pos id
                        // the error is sent without it. Both branches need isDisplaying, so a
                        // player error outside a show is dropped.
                        if (ad.isNoPosId() && isDisplaying) {
                            onPlatformAdFailedToDisplay(currentAdSpaceId, ad, ForError.PLATFORM_INTERNAL_ERROR.setPlatformMessage(mJSONObject));
                        } else if (isDisplaying) {
                            onPlatformAdFailedToDisplay(currentAdSpaceId, ad, ForError.PLATFORM_INTERNAL_ERROR);
                        }
                        break;
                    case INIT_SANITY_CHECK_FAIL:
                        mJSONObject.put("message", "INIT_SANITY_CHECK_FAIL");
                        break;
                    case AD_BLOCKER_DETECTED:
                        mJSONObject.put("message", "AD_BLOCKER_DETECTED");
                        break;
                    case FILE_IO_ERROR:
                        mJSONObject.put("message", "FILE_IO_ERROR");
                        break;
                    case DEVICE_ID_ERROR:
                        mJSONObject.put("message", "DEVICE_ID_ERROR");
                        break;
                    case SHOW_ERROR:
                        mJSONObject.put("message", "SHOW_ERROR");
                        // Both branches send the same error without a message, and either one only
                        // while a show is under way.
                        if (ad.isNoPosId() && isDisplaying) {
                            onPlatformAdFailedToDisplay(currentAdSpaceId, ad, ForError.PLATFORM_INTERNAL_ERROR);
                        } else if (isDisplaying) {
                            onPlatformAdFailedToDisplay(currentAdSpaceId, ad, ForError.PLATFORM_INTERNAL_ERROR);
                        }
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
            // Hashes the same pos id that equals compares, so listeners equal under equals also
            // have equal hashes.
            return ad.getPos_id().hashCode();
        }

        String posId() {
            // Lets equals read another listener's pos id, because each listener's ad belongs to
            // its own outer instance.
            return ad.getPos_id();
        }
    }
}
