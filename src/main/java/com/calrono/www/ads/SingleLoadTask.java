package com.calrono.www.ads;

import com.calrono.www.ForError;
import com.calrono.www.ads.forAds.AdSpace;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.logical.ResponseHandleTag;

/**
 * Loads only the slot at startIndex, with action SINGLE_LOAD. It never calls finish(), so no
 * ad-level loaded or failed event or auto refresh comes from it.
 */
public  class SingleLoadTask extends BaseLoadTask {
    public static final String TAG = "WaterFallLoad";
    int startIndex;
    private SingleLoadTask() {

    }

    public SingleLoadTask(AdSpace mAdSpace, int startIndex) {
        super(mAdSpace, ResponseHandleTag.SINGLE_LOAD);
        this.startIndex = startIndex;
    }

    @Override
    public synchronized void run() {
        super.run();
        load(startIndex);
    }

    @Override
    public void onPlatformAdLoaded(String platformName,PlatformAdSpace currentPlatformAdSpace) {
        // Both outcomes only clear the loading flag. The result stays on the platform slot itself.
        if (mAdSpace != null){
            mAdSpace.setIsloading(false);
        }
    }

    @Override
    public void onPlatformAdFailedToLoad(String platformName,PlatformAdSpace currentPlatformAdSpace, ForError error) {
        if (mAdSpace != null){
            mAdSpace.setIsloading(false);
        }
    }
}
