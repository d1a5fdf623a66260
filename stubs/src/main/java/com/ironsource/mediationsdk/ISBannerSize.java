// Stand-in for the IronSource SDK's banner sizes, in dp.
package com.ironsource.mediationsdk;

public class ISBannerSize {

    /**
     * Only BANNER here; the SDK also has LARGE, RECTANGLE and SMART sizes.
     */
    public static final ISBannerSize BANNER = new ISBannerSize(320, 50);

    final int width;
    final int height;

    private ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
