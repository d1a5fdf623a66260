/*
 * Operations each platform ad offers: loading and displaying by ad space id, hiding banners, state
 * queries and lifecycle callbacks.
 */
package com.calrono.www.platforms;

import android.app.Activity;

import com.calrono.www.context.ForadsApplication;

public interface IAd extends ForadsApplication.LifecycleCallback{
    void load(final String adspaceid);
    void display(final String adspaceid, final Activity activity);
    void hideBanner(String adspaceid);
    boolean isLoaded();
    boolean isValid();
}
