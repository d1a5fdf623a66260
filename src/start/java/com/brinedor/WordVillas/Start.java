package com.brinedor.WordVillas;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host, Robolectric (README: mvn -q test -Dtest=Start). It launches
 * WordVillasUnityActivity and makes, on the Java side, the calls that the game's scripts make,
 * printing each call and what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        WordVillasUnityActivity activity = Robolectric.buildActivity(WordVillasUnityActivity.class).setup().get();
        print("launch WordVillasUnityActivity", activity.getClass().getSimpleName() + " resumed");

        // The game's helpers.
        print("NativeTool.checkIsSilentMode()", NativeTool.getInstance().checkIsSilentMode());
        NativeTool.getInstance().Share("Come and build villages with me!");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        print("NativeTool.Share(...)", "started " + chooser.getAction());

        // Help center.
        ZDKBridge zendesk = ZDKBridge.getInstance();
        zendesk.initialize("wordvillas-app", "wordvillas-client", "https://help.example");
        print("ZDKBridge.initialize(...)", "done");
        zendesk.setIdentity("Player", "player@mail.example");
        print("ZDKBridge.setIdentity(...)", "done");
        zendesk.openSupport();
        print("ZDKBridge.openSupport()", "started " + shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
        zendesk.checkNewMessage();
        print("ZDKBridge.checkNewMessage()", "answered in the log above");
    }

    static void print(String call, Object result) {
        System.out.println("[start] " + call + " -> " + result);
    }
}
