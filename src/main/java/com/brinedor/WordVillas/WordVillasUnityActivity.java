/*
 * After the base activity's setup, registers this activity with the ZDKBridge and NativeTool
 * singletons so their later calls have an Activity to use.
 */
package com.brinedor.WordVillas;

import android.os.Bundle;

import com.google.firebase.MessagingUnityPlayerActivity;

public class WordVillasUnityActivity extends MessagingUnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZDKBridge.getInstance().setMainActivity(this);
        NativeTool.getInstance().setMainActivity(this);
    }
}
