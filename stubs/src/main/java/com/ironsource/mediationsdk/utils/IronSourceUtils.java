// Stand-in for the IronSource SDK's utilities: only its version.
package com.ironsource.mediationsdk.utils;

public class IronSourceUtils {

    /**
     * Fixed text here; the SDK returns its version number.
     */
    public static String getSDKVersion() {
        return "stand-in";
    }
}
