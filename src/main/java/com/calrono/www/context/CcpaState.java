/*
 * Integer codes for the user's CCPA privacy choice; 0 means no choice has been recorded.
 */
package com.calrono.www.context;

public class CcpaState {
    public static final int UNKNOW = 0;
    //用户分享隐私
    public static final int SHARE_PRIVACY = 1;
    //用户未分享隐私
    public static final int NOT_SHARE_PRIVACY = 2;

}
