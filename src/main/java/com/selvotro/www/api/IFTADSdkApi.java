/*
 * Entry-point contract for ads. Ad spaces are cached by id and type, optionally with a listener;
 * they are then checked with isCached, tuned with reward and close times, and shown by id and
 * type.
 */
package com.selvotro.www.api;

import com.selvotro.www.logical.FTAdListener;

public interface IFTADSdkApi {
 
    void cacheAd(String adSpaceId, String adType);

    void cacheAd(String adSpaceId, String adType, FTAdListener adListener);

    boolean isCached(String adSpaceId);
 
    void setAdRewardTime(String adSpaceId, int adRewardTime);
 
    void setAdCloseTime(String adSpaceId, int adCloseTime);
 
    void addAdListener(FTAdListener adListener);
 
    void showAd(String adSpaceId, String adType);

}
