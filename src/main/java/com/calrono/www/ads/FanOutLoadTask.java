/*
 * Loads every slot of the ad space at once and finishes on the first slot that loads, or once each
 * slot has reported a failure. One run() calls load(i) for each index in list order, and failures
 * are counted in loadCount and compared with the slot count.
 */
package com.calrono.www.ads;

import com.calrono.www.ForError;
import com.calrono.www.ads.forAds.AdSpace;
import com.calrono.www.ads.platformAds.PlatformAdSpace;

public class FanOutLoadTask extends BaseLoadTask {
    /**
     * Hides the inherited TAG only inside this class; the base class's logs still use the class's
     * simple name.
     */
    private static final String TAG = "FanOutLoad";
    private FanOutLoadTask(){

    }
    public FanOutLoadTask(AdSpace mAdSpace, int action) {
        super(mAdSpace, action);
    }

    @Override
    public synchronized void run() {
        super.run();
        // The task is reused by every load of its space, so each load counts its answers anew.
        loadCount = 0;
        if (mAdSpace.getPlatforms() == null || mAdSpace.getPlatforms().isEmpty()){
            finish(null);
            return;
        }
        try {
            for (int i = 0; i < mAdSpace.getPlatforms().size(); i++) {
                load(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlatformAdLoaded(String platformName, PlatformAdSpace currentPlatformAdSpace) {
        mAdSpace.getPlatforms().set(mAdSpace.getPlatforms().indexOf(currentPlatformAdSpace),currentPlatformAdSpace);
        finish(currentPlatformAdSpace);
    }

    @Override
    public void onPlatformAdFailedToLoad(String platformName, PlatformAdSpace currentPlatformAdSpace, ForError error) {
        // With three slots, the third failure brings the count to three and finishes the task.
        loadCount++;
        if (isAllPlatformFinished()) {
            finish(currentPlatformAdSpace);
        }
        mAdSpace.getPlatforms().set(mAdSpace.getPlatforms().indexOf(currentPlatformAdSpace),currentPlatformAdSpace);

    }
}
