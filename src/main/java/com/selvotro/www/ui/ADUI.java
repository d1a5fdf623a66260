package com.selvotro.www.ui;

import android.app.Activity;

import com.selvotro.www.models.Ad;
import com.selvotro.www.models.AdSpace;

/**
 * Base of the ad screens. It takes the ad space's size rules: w and h are computed on creation
 * for the current orientation, since the screens size their views from them.
 */
public abstract class ADUI extends AdSpace {
    protected Ad ad;

    public ADUI(Activity activity) {
        super(activity);
        // Called for its side effect: the size rules compute w and h for the current orientation.
        getW();
    }

    /**
     * Returns this so setAd(ad).show() can be chained.
     */
    public ADUI setAd(Ad ad) {
        this.ad = ad;
        return this;
    }

    public abstract void show();

    public abstract void dismiss();

    public abstract boolean isShowing();

    /**
     * orientation is a Configuration.ORIENTATION_* value.
     */
    public abstract void updatePopupPos(int orientation);

    public abstract void pause();

    public abstract void resume();
}
