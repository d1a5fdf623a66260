// Stand-in for the Unity player's activity: the engine is not rebuilt. It is a plain Activity that
// registers itself as UnityPlayer.currentActivity, as the player does for Java plug-ins.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
