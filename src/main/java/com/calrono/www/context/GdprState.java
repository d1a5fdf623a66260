/*
 * Integer codes for the user's GDPR privacy choice, the same values as CcpaState; 0 means no
 * choice has been recorded.
 */
package com.calrono.www.context;

public class GdprState {
    public static final int UNKNOW = 0;
    //用户未分享隐私
    public static final int NOT_SHARE_PRIVACY = 2;
    //用户分享隐私
    public static final int SHARE_PRIVACY = 1;



}
