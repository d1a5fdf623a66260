package com.selvotro.www;

import android.app.Activity;

import com.selvotro.www.api.IFTADSdkApi;
import com.selvotro.www.logical.SELVOTROLogical;

/**
 * Entry class of the ad SDK: init once, then work through getApi().
 */
public class SELVOTRO {

    /**
     * Passes straight to SELVOTROLogical.init, which handles the activity, key and debug flag.
     */
    public static void init(Activity activity, String appKey, boolean isDebug) {
        SELVOTROLogical.init(activity, appKey, isDebug);
    }

    public static IFTADSdkApi getApi() {
        return SELVOTROLogical.getInstance();
    }
}
