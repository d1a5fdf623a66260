package com.selvotro.www;

/**
 * Ad type codes passed as adType. They are strings, and their values do not follow declaration
 * order.
 */
public class ADTyp {

    /**
     * interstitial page ad
     */
    public static final String INTERSTITIAL = "0";

    /**
     * banner ad
     */
    public static final String BANNER = "1";

    /**
     * message flow, list
     */
    public static final String NATIVE = "5";

    /**
     * icon
     */
    public static final String BUTTON = "2";

    /**
     * video ad
     */
    public static final String REWARED_VIDEO = "4";

}
