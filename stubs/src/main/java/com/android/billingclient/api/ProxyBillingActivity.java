// Stand-in for Play Billing's purchase screen. BillingClient.launchBillingFlow opens it; it ends the
// flow through PlayStore and closes. GooglePay watches for this class name to know a purchase is
// on screen and when it is over, so the name stays.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;

public class ProxyBillingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ends the flow at once; the library's screen waits for the user.
        PlayStore.finishFlow();
        finish();
    }
}
