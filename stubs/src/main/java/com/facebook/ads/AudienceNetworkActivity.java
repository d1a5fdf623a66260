// Part of the Facebook Audience Network stand-in: the full-screen ad screen. It shows the ad it
// was opened for, has it report itself shown, and closes at once; the ad reports itself closed
// when the screen is destroyed.
package com.facebook.ads;

import android.app.Activity;
import android.os.Bundle;

public class AudienceNetworkActivity extends Activity {

    static FullScreenAd showing;

    private FullScreenAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = showing;
        showing = null;
        if (ad != null) {
            ad.onScreenShown();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (ad != null) {
            ad.onScreenClosed();
        }
        super.onDestroy();
    }
}
