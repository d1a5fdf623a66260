/*
 * Gives each banner position wrap-content FrameLayout params with zero top margin and that
 * position's gravity.
 */
package com.calrono.www.ads;

import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * <p>
 * BannerAdLoader 用显示banner 广告的位置，默认底部
 */

public enum BannerPosition {
    /**
     * 广告位于上方，水平居中
     */
    TOP(Gravity.TOP | Gravity.CENTER_HORIZONTAL),
    /**
     * 广告位于底部，水平居中
     */
    BOTTOM(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

    /**
     * Created once per constant, so every banner placed with the same position shares this object.
     */
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

    BannerPosition(int gravity) {
        params.topMargin = 0;
        params.gravity = gravity;
    }

    public FrameLayout.LayoutParams getValue() {
        return params;
    }
}
