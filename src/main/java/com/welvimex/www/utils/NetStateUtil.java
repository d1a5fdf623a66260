package com.welvimex.www.utils;

import android.content.Context;

/**
 * Network state for the device params ("nw").
 */
public class NetStateUtil {

    public static String getNetworkType(Context context) {
        // The label comes from the common library; this class adds nothing.
        return com.ftcomm.www.utils.NetStateUtil.getNetworkType(context);
    }
}
