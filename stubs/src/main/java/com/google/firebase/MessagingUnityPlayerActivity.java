// Stand-in for Firebase Messaging's Unity activity: the Unity player activity, with no messaging
// service behind it.
package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
}
