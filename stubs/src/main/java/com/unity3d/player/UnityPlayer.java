// Stand-in for the Unity player: the engine is not rebuilt. It holds the current activity and keeps
// each UnitySendMessage call, the messages that the game's scripts would receive, and logs it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Each message as "gameObject.method(param)", in the order sent. */
    public static final List<String> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String param) {
        String message = gameObject + "." + method + "(" + param + ")";
        sentMessages.add(message);
        Log.d("Unity", "UnitySendMessage " + message);
    }
}
