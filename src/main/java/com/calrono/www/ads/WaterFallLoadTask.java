/*
 * Tries the slots one at a time from index 0 and loads the next only after the current slot
 * reports a failure. It finishes on the first success or when the list runs out, and a banner
 * without auto refresh finishes after its first failure.
 */
package com.calrono.www.ads;

import com.calrono.www.ForError;
import com.calrono.www.ads.forAds.AdSpace;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.utils.LogUtil;

/**
 *  水滴流
 */
public class WaterFallLoadTask extends BaseLoadTask{
    public static final String TAG = "WaterFallLoad";
    public WaterFallLoadTask(AdSpace currentAd, int action) {
        super(currentAd, action);
    }

    @Override
    public synchronized void run() {
        super.run();
        LogUtil.print("Thread-LoadTask: "+Thread.currentThread().getName());
        load(0);
    }

    @Override
    public void onPlatformAdLoaded(String platformName,PlatformAdSpace currentPlatformAdSpace) {
        // Only a callback whose pos id matches the slot picked last finishes the task.
        if (currentPlatformAdSpace.getPos_id().equals(pAdSpace.getPos_id())){
            finish(currentPlatformAdSpace);
        }
    }

    @Override
    public void onPlatformAdFailedToLoad(String platformName,PlatformAdSpace currentPlatformAdSpace, ForError error) {
        if (currentPlatformAdSpace.equals(pAdSpace)){
            int index = mAdSpace.getPlatforms().indexOf(currentPlatformAdSpace);
            int startIndex = index+1;
            // 如果是banner广告,而且不是自动刷新
            if (mAdSpace.getAd_type().equals(AdType.BANNERAD.getId()) && !mAdSpace.isAutoRefreshBanner()){
                finish(mAdSpace.getPlatforms().get(mAdSpace.getPlatforms().size() - 1));
                return;
            }
            // With three slots, a failure at index 1 gives startIndex 2, and 3 < 3 is false, so
            // slot 2 loads; a failure at index 2 gives 3, and 3 < 4 finishes.
            if (mAdSpace.getPlatforms().size() < startIndex+1 ){
                finish(mAdSpace.getPlatforms().get(mAdSpace.getPlatforms().size()-1));
                return;
            }
            load(startIndex);
        }
    }



}
