/*
 * Keeps one shared instance that holds an Activity and uses it for two Android features: reading
 * the ringer mode and opening the system share sheet. setMainActivity must be called first,
 * because both methods use mainActivity directly.
 */
package com.brinedor.WordVillas;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;

public class NativeTool {
    Activity mainActivity = null;

    static NativeTool mInstance;


    public static NativeTool getInstance() {
        if (mInstance == null) {
            mInstance = new NativeTool();
        }

        return mInstance;
    }

    public void setMainActivity(Activity inAct) {
        this.mainActivity = inAct;
    }


    /**
     * Returns 1 only when the ringer mode is RINGER_MODE_SILENT. Vibrate and normal modes both
     * return 0.
     */
    public int checkIsSilentMode() {
        int bGlobalSilence = 0;

        AudioManager audioManager = (AudioManager) mainActivity.getSystemService(mainActivity.AUDIO_SERVICE);
        if (audioManager.getRingerMode() == audioManager.RINGER_MODE_SILENT) {
            bGlobalSilence = 1;
        }
        return bGlobalSilence;
    }


    public void Share(String shareText) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        // Wrapping the send intent in a chooser makes the user pick the target app each time.
        Intent chooser = Intent.createChooser(shareIntent, "Share to：");
        mainActivity.startActivity(chooser);

    }
}
