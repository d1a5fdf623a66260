package com.calrono.www.ads;

/**
 * <p>
 * 广告的不同状态
 */
public enum AdState {

    LOADING,//正在加载
    LOADED,//已经加载好
    FAILED_TOLOAD,//广告加载失败
    DISPLAYED,//广告已经显示
    FAILED_TODISPLAY,//广告显示失败
    CLOSED,//广告已关闭
    EXPIRED,//广告过期了
    /**
     * Starting value before any load.
     */
    RESET,//初始化值


}
