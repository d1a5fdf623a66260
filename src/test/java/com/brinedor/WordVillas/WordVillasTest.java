/*
 * Runs the WordVillas Unity activity under Robolectric and checks that its two helper singletons,
 * NativeTool and ZDKBridge, receive it and act on it. The start method builds a fresh activity
 * before each test, and each test then calls a helper and checks the result through Android
 * shadows: ringer modes, started intents, or the Zendesk SDK's own state. The Zendesk tests
 * initialise the SDK through ZDKBridge first, then set identities, open the help center and read
 * debug lines back out of ShadowLog. Each read through lastZendeskLogs clears the shadow log, so
 * the next read sees only lines logged since then.
 */
package com.brinedor.WordVillas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.zendesk.logger.Logger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import zendesk.core.AnonymousIdentity;
import zendesk.core.JwtIdentity;
import zendesk.core.Zendesk;
import zendesk.support.Support;
import zendesk.support.guide.HelpCenterActivity;

@RunWith(RobolectricTestRunner.class)
public class WordVillasTest {

    private WordVillasUnityActivity activity;

    @Before
    public void start() {
        // setup() drives the activity through create, start and resume, so whatever those
        // callbacks hand to the helpers is in place before any test asserts on mainActivity.
        activity = Robolectric.buildActivity(WordVillasUnityActivity.class).setup().get();
    }

    @Test
    public void startHandsTheActivityToBothHelpers() {
        assertSame(activity, NativeTool.getInstance().mainActivity);
        assertSame(activity, ZDKBridge.getInstance().mainActivity);
    }

    @Test
    public void silentModeIsOneOnlyWhenSilent() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Only RINGER_MODE_SILENT maps to 1; vibrate and normal both give 0, so a vibrating phone
        // counts as not silent.
        assertEquals(1, NativeTool.getInstance().checkIsSilentMode());
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals(0, NativeTool.getInstance().checkIsSilentMode());
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        assertEquals(0, NativeTool.getInstance().checkIsSilentMode());
    }

    @Test
    public void shareStartsTheChooserOverPlainText() {
        NativeTool.getInstance().Share("my village");
        // getNextStartedActivity pops the intent the shadow recorded, which for Share is a chooser
        // that carries the real send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("my village", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void helpCenterOpensForTheIdentifiedUser() {
        ZDKBridge bridge = ZDKBridge.getInstance();
        bridge.initialize("app-1", "client-1", "https://help.example");
        assertEquals("app-1", Zendesk.INSTANCE.getAppId());
        assertEquals("client-1", Zendesk.INSTANCE.getClientId());
        assertEquals("https://help.example", Zendesk.INSTANCE.getZendeskUrl());

        // With only a name and an email, the identity read back is an AnonymousIdentity; setting a
        // JWT next replaces it with a JwtIdentity, so the cast below holds only because that call
        // comes second.
        bridge.setIdentity("Ann", "ann@mail.example");
        AnonymousIdentity anonymous = (AnonymousIdentity) Zendesk.INSTANCE.getIdentity();
        assertEquals("Ann", anonymous.getName());
        assertEquals("ann@mail.example", anonymous.getEmail());
        bridge.setIdentityJWT("jwt-token");
        assertEquals("jwt-token", ((JwtIdentity) Zendesk.INSTANCE.getIdentity()).getJwt());

        bridge.openSupport();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpCenterActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void checkNewMessageLogsTheUpdates() {
        ZDKBridge bridge = ZDKBridge.getInstance();
        bridge.initialize("app-1", "client-1", "https://help.example");
        bridge.checkNewMessage();
        // The NO line is the first DEBUG message under the Zendesk tag at this point.
        assertEquals("Request new Message NO", lastZendeskLogs().get(0));

        // Registering two updates for request r7 makes the next check take the YES branch and then
        // log one line per request with its count, which are the last two entries read.
        Support.INSTANCE.provider().requestProvider().putRequestUpdates("r7", 2);
        bridge.checkNewMessage();
        List<String> logs = lastZendeskLogs();
        assertEquals("Request new Message YES", logs.get(logs.size() - 2));
        assertEquals("Request r7 has 2 updates", logs.get(logs.size() - 1));
    }

    @Test
    public void setDebugReachesTheSdkLogger() {
        ZDKBridge.getInstance().setDebug(true);
        // true turns Logger.isLoggable on, and false turns it back off.
        assertTrue(Logger.isLoggable());
        ZDKBridge.getInstance().setDebug(false);
        assertEquals(false, Logger.isLoggable());
    }

    private static List<String> lastZendeskLogs() {
        List<String> messages = new ArrayList<>();
        // Only DEBUG items under the Zendesk tag are kept, so other levels and tags never reach
        // the assertions.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Zendesk")) {
            if (item.type == Log.DEBUG) {
                messages.add(item.msg);
            }
        }
        // Clearing after each read keeps the second check in checkNewMessageLogsTheUpdates from
        // also seeing the first NO line.
        ShadowLog.clear();
        return messages;
    }
}
