// Stand-in for the IronSource SDK's banner view: IronSource.loadBanner fills it with a plain
// placeholder banner of its size.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ironsource.mediationsdk.sdk.BannerListener;

import standin.AdPlaceholder;

public class IronSourceBannerLayout extends FrameLayout {

    private final ISBannerSize size;
    BannerListener listener;
    boolean destroyed;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    void fill(String placementName) {
        removeAllViews();
        TextView banner = AdPlaceholder.banner(getContext(), placementName);
        addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        super.onMeasure(MeasureSpec.makeMeasureSpec((int) (size.width * density), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (size.height * density), MeasureSpec.EXACTLY));
    }
}
