/*
 * Message codes that HttpResponseHandler switches on; SEND_EVENT matches no case there.
 */
package com.selvotro.www.logical;

/**
 * 回调处理结果标识
 */

public class ResponseHandleTag {
    /**
     * 缓存广告
     */
    public static final int CACHE_ADS = 2001;

    /**
     * 获取广告并显示
     */
    public static final int GET_AND_SHOW_ADS = 2000;

    /**
     * 显示缓存广告
     */
    public static final int SHOW_AD = 2002;

    public static final int SEND_EVENT = 2003;
}
