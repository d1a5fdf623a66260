// Stand-in for the AppLovin SDK's banner view: no ad server is reached. loadNextAd() fills it
// through the stand-in ad service with a plain placeholder of the view's size, reports the ad
// received and, as the view renders it, displayed.
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import standin.AdPlaceholder;

public class AppLovinAdView extends FrameLayout {

    private final AppLovinAdSize size;
    private final String zoneId;
    private AppLovinAdClickListener clickListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdViewEventListener eventListener;
    private AppLovinAdLoadListener loadListener;

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        this(size, null, context);
    }

    public AppLovinAdView(AppLovinAdSize size, String zoneId, Context context) {
        super(context);
        this.size = size;
        this.zoneId = zoneId;
    }

    /**
     * Kept but never called here: the placeholder reports no clicks, while the SDK reports taps on
     * the ad.
     */
    public void setAdClickListener(AppLovinAdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener displayListener) {
        this.displayListener = displayListener;
    }

    /**
     * Never called here either: this view sends no fullscreen, leave-application or
     * display-failure events.
     */
    public void setAdViewEventListener(AppLovinAdViewEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setAdLoadListener(AppLovinAdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void loadNextAd() {
        AppLovinAdLoadListener render = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                removeAllViews();
                TextView banner = AdPlaceholder.banner(getContext(), (zoneId == null ? "" : zoneId));
                addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                if (loadListener != null) {
                    loadListener.adReceived(ad);
                }
                if (displayListener != null) {
                    displayListener.adDisplayed(ad);
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (loadListener != null) {
                    loadListener.failedToReceiveAd(errorCode);
                }
            }
        };
        if (zoneId == null) {
            AppLovinSdk.getInstance(getContext()).getAdService().loadNextAd(size, render);
        } else {
            AppLovinSdk.getInstance(getContext()).getAdService().loadNextAdForZoneId(zoneId, render);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        super.onMeasure(MeasureSpec.makeMeasureSpec((int) (size.width * density), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (size.height * density), MeasureSpec.EXACTLY));
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
        loadListener = null;
        displayListener = null;
        clickListener = null;
        eventListener = null;
    }
}
