package com.selvotro.www.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.selvotro.www.logical.ADUIFactory;
import com.selvotro.www.models.Ad;

/**
 * Invisible host of an ad's dialog. It shows the ad given as extra "ad", passes its lifecycle on
 * to the dialog, and is finished by the dialog when that closes.
 */
public class TransparentActivity extends Activity {
    private ADUI adui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Ad arrives parcelled, so its native content is absent here.
        Ad ad = getIntent().getParcelableExtra("ad");
        adui = ADUIFactory.getInstance().getADUI(this, ad);
        // When there is no ad or no screen for it, the host closes at once.
        if (adui == null) {
            finish();
            return;
        }
        adui.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adui != null) adui.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adui != null) adui.pause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (adui != null) adui.updatePopupPos(newConfig.orientation);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, so the dialog does not outlive its window.
        if (adui != null) adui.dismiss();
        super.onDestroy();
    }
}
