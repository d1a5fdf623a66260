/*
 * Drives the FORADS ad SDK end to end under Robolectric against a local AdServer, whose
 * OrderRoutes answer config orders and record orders and track events, while the server itself
 * serves the creatives. Each test calls init, load, display or destroy through FORADS and waits,
 * through await, on Recorder strings such as "loaded id" or "failed id ERROR", on pool state, or
 * on what the server recorded. setUp builds a new server and activity and clears static config
 * state, and tearDown destroys the SDK and stops the server, so ads pooled by one test do not
 * reach the next. A load must wait for settle, because the load that init starts for a space drops
 * any other load of that space until it finishes.
 */
package com.calrono.www;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.calrono.www.ads.forAds.AdSpace;
import com.calrono.www.ads.forAds.ForAd;
import com.calrono.www.ads.forAds.ForAdPool;
import com.calrono.www.ads.platformAds.PlatformAdPool;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.ads.platformAds.PlatformAdState;
import com.calrono.www.ads.platformAds.PlatformBidAdSpace;
import com.calrono.www.configs.FORADSConfigManager;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.context.ForadsApplication;
import com.calrono.www.http.ForHttpAgency;
import com.calrono.www.listeners.AdListenerManager;
import com.calrono.www.listeners.ForAdListener;
import com.calrono.www.listeners.PlatformAdListener;
import com.calrono.www.logical.FORADSSDKLogical;
import com.calrono.www.platforms.ForRewardItem;
import com.calrono.www.unity.UnityForListener;
import com.calrono.www.utils.SharedPreferencesHelper;
import com.calrono.www.utils.Unity2Android;
import com.google.gson.Gson;
import com.selvotro.www.R;
import com.selvotro.www.http.FTADHttpAgency;
import com.selvotro.www.ui.TransparentActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.AdServer;
import standin.OrderRoutes;

import static android.os.Looper.getMainLooper;
import static com.calrono.www.Standin.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * FORADS through its public methods, against the ad server stand-in: the config comes from
 * POST /order, the ads from the arlington adapter (the maker's SDK on the same stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class FORADSTest {
    /**
     * Replaced in each setUp and stopped in tearDown, so routes and spaces put on it last only one
     * test.
     */
    private AdServer server;
    /**
     * Answers the config order with the spaces put into it, can be made to fail, and keeps each
     * order and track event for the assertions.
     */
    private OrderRoutes order;
    private Activity activity;
    /**
     * JUnit makes a new test instance per test method, so the recorded calls start empty in each
     * test.
     */
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        order = new OrderRoutes(server);
        Standin.point(server);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The user tag is static, so without this reset a tag set in one test would remain set for
        // the next.
        ApplicationContext.userTag = null;
        // Without this reset, the config singleton parsed by an earlier test would survive into
        // this one.
        resetConfig();
    }

    @After
    public void tearDown() {
        // FORADS keeps static pools and listeners, so the SDK is destroyed after every test.
        FORADS.destroy();
        server.stop();
    }

    @Test
    public void initTakesTheConfigFromTheServerElseFromTheCacheOrTheAsset() throws Exception {
        // The server's config holds "srv", which the asset lacks; after init the space is pooled
        // and the raw config is cached in shared preferences under FORADS_AdSpaces_Config.
        order.putAdSpace(space("srv", "0", "1", "srv-a"));
        FORADS.init(activity);
        await(() -> valid("srv"));
        assertTrue(((String) FORADSSDKLogical.mSharedPreferencesHelper.getSharedPreference("FORADS_AdSpaces_Config", "")).contains("srv-a"));
        AdSpace fromServer = ForAdPool.getInstance().getAdSpacePool().get("srv");

        FORADS.destroy();
        // With the order route failing, the second init still finds "srv" through the cached
        // config: the pooled object differs from fromServer, and wv_rewarded, which only the asset
        // holds, stays invalid.
        order.setFailing(true);
        FORADS.init(activity);
        await(() -> valid("srv") && ForAdPool.getInstance().getAdSpacePool().get("srv") != fromServer);
        assertFalse(valid("wv_rewarded"));

        // The server unreachable and no cache: the asset's space loads, and a banner height is 0.
        FORADS.destroy();
        FORADSSDKLogical.mSharedPreferencesHelper.put("FORADS_AdSpaces_Config", "");
        // Binding port 0 picks a free port, and leaving the try block closes the socket, so the
        // URL points at a local port where no one listens and the config request is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            ForHttpAgency.setTmp_httpUrl("http://127.0.0.1:" + closed.getLocalPort());
        }
        // Only the config request fails here; the AdServer still serves the ad for wv_rewarded, so
        // the space from the asset can load.
        server.putSpace("wv_rewarded", "video");
        FORADS.init(activity);
        load("wv_rewarded");
        assertFalse(valid("srv"));
        // A one-element array lets the lambda write the height; -1 marks "no answer yet", and the
        // space from the asset answers 0.
        int[] height = {-1};
        FORADS.getBannerHeight(activity, "wv_rewarded", h -> height[0] = h);
        await(() -> height[0] == 0);
    }

    @Test
    public void loadGivesOnAdLoadedForInitIdsAndForIdsOnlyTheServerKnows() throws Exception {
        // pre_load "1" makes init load the space itself, which is why the test waits for isLoaded
        // without calling loadAd.
        order.putAdSpace(space("in-init", "0", "1", "ld-a").put("pre_load", "1"));
        server.putSpace("ld-a", "image");
        FORADS.init(activity);
        await(() -> FORADS.isLoaded("in-init"));
        // The ad is loaded before init's load has finished, which drops a load of the space until then.
        settle("in-init");
        // "late" is put into the config only after init has run, so only the server's later answer
        // knows it; loadAd with both ids must still report onAdLoaded for each.
        order.putAdSpace(space("late", "0", "1", "ld-b"));
        server.putSpace("ld-b", "image");
        FORADS.loadAd(new String[]{"in-init", "late"}, recorder);
        await(() -> recorder.has("loaded in-init") && recorder.has("loaded late"));
        assertTrue(FORADS.isLoaded("late"));
    }

    @Test
    public void anIdThatNoConfigHoldsFailsToLoad() {
        FORADS.init(activity);
        // "nowhere" is in no config and has no ad, so the load ends with NO_AD_RETURN.
        FORADS.loadAd("nowhere", recorder);
        await(() -> recorder.has("failed nowhere NO_AD_RETURN"));
    }

    @Test
    public void displayReportsDisplayedClickedClosedAndTheReward() throws Exception {
        // A video space with reward_time 3 and close_time 2; the test later seeks to 3000 ms and
        // advances the main looper 1600 ms before it expects the reward.
        order.putAdSpace(space("rw", "4", "1", "dp-rw").put("reward_time", "3").put("close_time", "2"));
        server.putSpace("dp-rw", "video");
        FORADS.init(activity);
        load("rw");
        Video video = showVideo("rw", "dp-rw");
        // Firing VIDEO_RENDERING_START on the prepared player is what triggers the displayed
        // callback here.
        shadowOf(video.player).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        await(() -> recorder.has("displayed rw"));
        video.view.seekTo(3000);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
        await(() -> recorder.has("reward rw"));
        // The download button sits inside the portrait bottom bar; clicking it reports the click,
        // and the close icon then reports the close.
        video.dialog.findViewById(R.id.ic_buttom_portrait).findViewById(R.id.btn_download).performClick();
        video.dialog.findViewById(R.id.iv_close).performClick();
        await(() -> recorder.has("clicked rw") && recorder.has("closed rw"));
        // the event listener of init reports load, show and click to /track
        await(() -> tracks("rw").containsAll(java.util.Arrays.asList("9", "3", "4")));
    }

    @Test
    public void isLoadedIsDisplayingAndEcpmFollowTheAd() throws Exception {
        order.putAdSpace(space("st", "0", "1", "st-a"));
        server.putSpace("st-a", "image");
        FORADS.init(activity);
        // "st" has no pre_load, so after settle nothing is loaded and the eCPM reads "0"; once the
        // space is loaded, it reads the platform's 12.5.
        settle("st");
        assertFalse(FORADS.isLoaded("st"));
        assertEquals("0", FORADS.fetchAdEcpm("st"));
        load("st");
        assertTrue(FORADS.isLoaded("st"));
        assertEquals("12.5", FORADS.fetchAdEcpm("st"));
        assertFalse(FORADS.isDisplaying("st"));
        FORADS.displayAd("st", recorder, activity);
        // displayAd only starts TransparentActivity; building that activity from the recorded
        // intent is what opens the ad dialog under Robolectric.
        Robolectric.buildActivity(TransparentActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        await(() -> recorder.has("displayed st"));
        assertTrue(FORADS.isDisplaying("st"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.iv_close).performClick();
        await(() -> recorder.has("closed st"));
        // Closing ends the display and also consumes the ad, so another show needs another load.
        assertFalse(FORADS.isDisplaying("st"));
        assertFalse(FORADS.isLoaded("st"));
    }

    @Test
    public void theGlobalListenerHearsEveryAdSpace() throws Exception {
        order.putAdSpace(space("gl", "0", "1", "gl-a"));
        server.putSpace("gl-a", "image");
        FORADS.init(activity);
        settle("gl");
        // The listener is set after settle and loadAd below passes none, so "loaded gl" can reach
        // the recorder only through this global listener.
        FORADS.setForAdListener(recorder);
        FORADS.loadAd("gl");
        await(() -> recorder.has("loaded gl"));
    }

    @Test
    public void userTagsGoOutAsPackageIdInTheExtParams() throws Exception {
        FORADS.init(activity);
        // "tagged" is in no config; orderFor finds the order that asks for it, and the tags must
        // appear in its ext.package_id array in the order given.
        FORADS.setUserTags(new String[]{"payer", "level-9"});
        FORADS.loadAd("tagged");
        await(() -> orderFor("tagged") != null);
        assertEquals(new JSONArray().put("payer").put("level-9").toString(),
                orderFor("tagged").getJSONObject("ext").getJSONArray("package_id").toString());
    }

    @Test
    public void aButtonAdHandsItsImageToTheGame() throws Exception {
        order.putAdSpace(space("btn", "2", "1", "btn-a"));
        server.putSpace("btn-a", "image");
        final List<String> unity = Collections.synchronizedList(new ArrayList<String>());
        // The Unity listener receives string payloads; for a button ad, the loaded payload must
        // contain a buttonImageUrl that points at btn-a.png on this server.
        AdListenerManager.getInstance().setUnityForAdListener(new UnityRecorder(unity));
        FORADS.init(activity);
        settle("btn");
        FORADS.loadButtonAd("btn");
        final String image = "\"buttonImageUrl\":\"" + server.getUrl() + "/creative/btn-a.png\"";
        // The synchronized list is copied before streaming, because iterating it directly while
        // SDK threads add to it can throw ConcurrentModificationException.
        await(() -> new ArrayList<>(unity).stream().anyMatch(call -> call.startsWith("loaded ") && call.contains(image)));
    }

    @Test
    public void destroyDropsTheAdsAndStopsTheSdk() throws Exception {
        order.putAdSpace(space("ds", "0", "1", "ds-a"));
        server.putSpace("ds-a", "image");
        FORADS.init(activity);
        load("ds");
        FORADS.destroy();
        assertFalse(FORADS.isLoaded("ds"));
        // The order count is taken before loadAd; after destroy, the load must send no order and
        // report nothing within a 300 ms pause.
        int orders = order.getOrders().size();
        recorder.calls.clear();
        FORADS.loadAd("ds", recorder);
        Thread.sleep(300);
        assertEquals(orders, order.getOrders().size());
        assertFalse(recorder.has("loaded ds"));

        // Init again starts as the first did: the ad loads and shows, and loads again once closed.
        FORADS.init(activity);
        load("ds");
        FORADS.displayAd("ds", recorder, activity);
        Robolectric.buildActivity(TransparentActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        await(() -> recorder.has("displayed ds"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.iv_close).performClick();
        await(() -> recorder.has("closed ds"));
        recorder.calls.clear();
        // The close consumed the pooled ad, so isLoaded is true again only through this new load.
        load("ds");
        assertTrue(FORADS.isLoaded("ds"));
    }

    @Test
    public void waterfallTriesPlatformsInTurnAndFanOutAsksThemAll() throws Exception {
        // "wf" is a waterfall (request_type "1") over a miss and then a hit: platform 0 ends
        // FAILED_TOLOAD and platform 1 ends LOADED.
        order.putAdSpace(space("wf", "0", "1", "wf-miss", "wf-hit"));
        // "fo" fans out (request_type "2") to two platforms the server has no ad for, so the load
        // fails with ALL_PLATFORM_AD_FAIL_ERROR; the second platform gets fail_interval "0" so it
        // can be asked again at once.
        JSONObject fanOut = space("fo", "0", "2", "fo-miss", "fo-miss2");
        fanOut.getJSONArray("platforms").getJSONObject(1).put("fail_interval", "0");
        order.putAdSpace(fanOut);
        // "nt" has no request_type; the server fills its only platform.
        order.putAdSpace(space("nt", "0", null, "nt-hit"));
        // no pos_id: the platform ad is pooled and asked for under "<platform>_<type>"
        order.putAdSpace(space("np", "0", "1", (String) null));
        server.putSpace("wf-hit", "image");
        server.putSpace("nt-hit", "image");
        // For "np", whose platform has no pos_id and whose ad_type is "0", the pooled name is
        // Arlington_INTERSTITIALAD, so the server is given an ad under that name.
        server.putSpace("Arlington_INTERSTITIALAD", "image");
        FORADS.init(activity);
        settle("wf", "fo", "nt", "np");
        FORADS.loadAd(new String[]{"wf", "fo", "nt", "np"}, recorder);
        await(() -> recorder.has("loaded wf") && recorder.has("failed fo ALL_PLATFORM_AD_FAIL_ERROR") && recorder.has("loaded nt")
                && recorder.has("loaded np"));
        assertEquals(PlatformAdState.FAILED_TOLOAD, platform("wf", 0).getState());
        assertEquals(PlatformAdState.LOADED, platform("wf", 1).getState());
        assertEquals(PlatformAdState.FAILED_TOLOAD, platform("fo", 0).getState());
        assertEquals(PlatformAdState.FAILED_TOLOAD, platform("fo", 1).getState());

        // A second fan-out load waits for every platform again: the first still within its fail
        // interval fails at once, the other fills.
        server.putSpace("fo-miss2", "image");
        // The first platform is still inside its fail interval and the second now has an ad, so
        // this load must end in "loaded fo".
        settle("fo");
        FORADS.loadAd("fo", recorder);
        await(() -> recorder.has("loaded fo"));
        // The failure count stays at 1, because the second fan-out load reports loaded rather than
        // failing again.
        assertEquals(1, recorder.count("failed fo ALL_PLATFORM_AD_FAIL_ERROR"));
    }

    @Test
    public void aNoFillIsNotAskedAgainWithinTheFailInterval() throws Exception {
        order.putAdSpace(space("fi", "0", "1", "fi-a"));
        // "fi" keeps the default fail interval, and "fz" sets it to 0; both miss at first, then
        // both get ads on the server, but only "fz" loads, while "fi" fails again with exec flag
        // "-2".
        order.putAdSpace(withPlatform(space("fz", "0", "1", "fz-a"), "fail_interval", "0"));
        FORADS.init(activity);
        // A failed load reports before it clears its loading flag.
        settle("fi", "fz");
        FORADS.loadAd(new String[]{"fi", "fz"}, recorder);
        // Exactly one failure each before the ads are added, so the counts in the second wait
        // separate the two loads.
        await(() -> recorder.count("failed fi ALL_PLATFORM_AD_FAIL_ERROR") == 1 && recorder.count("failed fz ALL_PLATFORM_AD_FAIL_ERROR") == 1);
        server.putSpace("fi-a", "image");
        server.putSpace("fz-a", "image");
        settle("fi", "fz");
        FORADS.loadAd(new String[]{"fi", "fz"}, recorder);
        await(() -> recorder.count("failed fi ALL_PLATFORM_AD_FAIL_ERROR") == 2 && recorder.has("loaded fz"));
        assertEquals("-2", platform("fi", 0).getExec_flag());
    }

    @Test
    public void aLoadedAdExpiresAfterItsCacheTime() throws Exception {
        // cache_time "5000" with the looper advanced 4900 ms and then 200 ms: at 4900 ms the ad is
        // still loaded, and at 5100 ms the platform is EXPIRED and isLoaded is false.
        order.putAdSpace(withPlatform(space("ex", "0", "1", "ex-a"), "cache_time", "5000"));
        server.putSpace("ex-a", "image");
        FORADS.init(activity);
        load("ex");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(FORADS.isLoaded("ex"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(PlatformAdState.EXPIRED, platform("ex", 0).getState());
        assertFalse(FORADS.isLoaded("ex"));
    }

    @Test
    public void aPlatformThatDoesNotAnswerInTimeFailsTheLoad() throws Exception {
        // The latch holds the /hang handler past the 500 ms time_out; the finally block releases
        // it so the server thread can finish.
        final CountDownLatch release = new CountDownLatch(1);
        server.route("/hang", exchange -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            AdServer.reply(exchange, 500, "{}");
        });
        order.putAdSpace(withPlatform(space("to", "0", "1", "to-a"), "time_out", "500"));
        FORADS.init(activity);
        settle("to");
        // The URL is switched to /hang only after settle, so init's own load is not held and only
        // this loadAd hangs.
        FTADHttpAgency.getInstance().setHttpUrl(server.getUrl() + "/hang");
        try {
            FORADS.loadAd("to", recorder);
            await(() -> platform("to", 0).getState() == PlatformAdState.LOADING);
            // The load thread posts its timeout after marking LOADING: keep the clock moving.
            await(() -> {
                // Each pass advances the main looper by the full 500 ms time_out, so a timeout
                // posted late by the load thread still runs.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
                return recorder.has("failed to ALL_PLATFORM_AD_FAIL_ERROR");
            });
            assertEquals("-1", platform("to", 0).getExec_flag());
        } finally {
            release.countDown();
        }
    }

    @Test
    public void anEmptyOrNonJsonAnswerFallsBackToTheAssetAndGivesBannerHeightZero() {
        // Two bad config answers, an empty 200 body and an HTML 502, are each tried against a
        // fresh init.
        server.route("/empty", exchange -> AdServer.reply(exchange, 200, ""));
        server.route("/html", exchange -> AdServer.reply(exchange, 502, "<html>Bad gateway</html>"));
        for (String path : new String[]{"/empty", "/html"}) {
            ForHttpAgency.httpUrl = server.getUrl() + path;
            // Both URL fields of ForHttpAgency point at the route, so init's config order reaches
            // it.
            ForHttpAgency.setTmp_httpUrl(ForHttpAgency.httpUrl);
            FORADS.init(activity);
            await(() -> valid("wv_rewarded"));
            int[] height = {-1};
            FORADS.getBannerHeight(activity, "wv_rewarded", h -> height[0] = h);
            await(() -> height[0] == 0);
            // Destroying at the end of each pass makes the second init start from an empty pool.
            FORADS.destroy();
        }
    }

    @Test
    public void aLoadAnswerWithoutAdsFailsWithNoAdReturn() {
        // A 200 answer with result "0" and no ads gives the same NO_AD_RETURN as an id that no
        // config holds.
        server.route("/noads", exchange -> AdServer.reply(exchange, 200, "{\"result\":\"0\"}"));
        ForHttpAgency.httpUrl = server.getUrl() + "/noads";
        ForHttpAgency.setTmp_httpUrl(ForHttpAgency.httpUrl);
        FORADS.init(activity);
        FORADS.loadAd("nowhere", recorder);
        await(() -> recorder.has("failed nowhere NO_AD_RETURN"));
    }

    @Test
    public void theScreenTurningOffAfterAnInitInTheForegroundPausesTheSdk() throws Exception {
        // The shadow ActivityManager reports this activity as the top task, so init sees the app
        // in the foreground.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(activity, Activity.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        FORADS.init(activity);
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        ForadsApplication.LifecycleCallback callback = new ForadsApplication.LifecycleCallback() {
            public void onApplicationResume() { }
            public void onApplicationPause() { calls.add("pause"); }
            public void onApplicationExit() { }
            public void onActivityDestroy(Activity destroyed) { }
        };
        ForadsApplication.getInstance().addLifecycleCallback(callback);
        // The callback list is a private static field, read by reflection; the broadcast is sent
        // only once the callback is in it, or the pause could be missed.
        Field list = ForadsApplication.class.getDeclaredField("lifecycleCallbacksList");
        list.setAccessible(true);
        await(() -> ((List<?>) list.get(null)).contains(callback));
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        await(() -> calls.contains("pause"));
        // Removed at the end so the static list does not keep this test's callback for later
        // tests.
        ForadsApplication.getInstance().removeLifecycleCallback(callback);
    }

    @Test
    public void listenersClearedDuringADispatchStillHearItButNotTheNextOne() {
        AdListenerManager manager = AdListenerManager.getInstance();
        // A bare PlatformAdSpace with ad type "0" gives the pos id and type key that all three
        // listeners share.
        PlatformAdSpace slot = new PlatformAdSpace();
        slot.setAdType("0");
        List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        // The first listener has the app clear the space's listeners from its own thread.
        manager.addPlatFormAdListener(slot.getPos_id(), slot.getAdType(), platformListener(() -> {
            Thread clear = new Thread(() -> manager.clearPlatFormListenersById(slot.getPos_id(), slot.getAdType()));
            clear.start();
            clear.join();
            return heard.add("first");
        }));
        manager.addPlatFormAdListener(slot.getPos_id(), slot.getAdType(), platformListener(() -> heard.add("second")));
        manager.onPlatformAdLoaded("cl", slot);
        // "third" is added after the clear, so the expected list first, second, third shows that
        // "second" still heard the first dispatch while the cleared listeners heard nothing after
        // it.
        manager.addPlatFormAdListener(slot.getPos_id(), slot.getAdType(), platformListener(() -> heard.add("third")));
        manager.onPlatformAdLoaded("cl", slot);
        await(() -> heard.contains("third"));
        assertEquals(Arrays.asList("first", "second", "third"), heard);
    }

    @Test
    public void aStoredPreferenceIsFoundAndRemovedOrCleared() {
        FORADS.init(activity);
        SharedPreferencesHelper preferences = FORADSSDKLogical.mSharedPreferencesHelper;
        preferences.put("pref", "kept");
        assertTrue(preferences.contain("pref"));
        preferences.remove("pref");
        assertFalse(preferences.contain("pref"));
        // Once the key is removed, the caller's default comes back.
        assertEquals("gone", preferences.getSharedPreference("pref", "gone"));
        preferences.put("pref", "kept");
        preferences.clear();
        assertFalse(preferences.contain("pref"));
    }

    @Test
    public void theUnityToastAndDialogWaitForThePlayerActivity() {
        // With no Unity player activity, neither call has an activity to show on; the test passes
        // as long as both calls return without throwing.
        UnityPlayer.currentActivity = null;
        Unity2Android.showToast("no player yet");
        Unity2Android.showDialog("title", "tip", "object", "method");
    }

    @Test
    public void aFinishedLoadNoLongerHearsItsOtherPlatforms() throws Exception {
        // "fx" fans out to fx-a (fills) and sh-b (no fill yet); once "fx" has finished, "sy"
        // loads sh-b alone, which must not finish "fx" again.
        order.putAdSpace(withPlatform(space("sy", "0", "1", "sh-b"), "fail_interval", "0"));
        // "fx" fans out to "fx-a" and "sh-b", and "sh-b" gets fail_interval "0" so "sy" can ask it
        // again right away.
        JSONObject fanOut = space("fx", "0", "2", "fx-a", "sh-b");
        fanOut.getJSONArray("platforms").getJSONObject(1).put("fail_interval", "0");
        order.putAdSpace(fanOut);
        server.putSpace("fx-a", "image");
        FORADS.init(activity);
        settle("fx", "sy");
        FORADS.loadAd("fx", recorder);
        // Waiting for the "sh-b" slot to fail as well ensures "fx" has fully finished before
        // "sh-b" gets an ad.
        await(() -> recorder.has("loaded fx") && platform("fx", 1).getState() == PlatformAdState.FAILED_TOLOAD);
        server.putSpace("sh-b", "image");
        settle("sy");
        FORADS.loadAd("sy", recorder);
        await(() -> recorder.has("loaded sy"));
        // The pause leaves time for a late second finish to arrive; "loaded fx" must still appear
        // only once.
        Thread.sleep(300);
        assertEquals(1, recorder.count("loaded fx"));
    }

    @Test
    public void clearWaterfallDropsTheBidSpacesAndABannerShowsBeforeItsFirstLoad() throws Exception {
        // The space is built straight from JSON with Gson, outside any init, and then gets a
        // PlatformBidAdSpace appended; clearWaterfall must drop that bid entry and keep the plain
        // platform.
        AdSpace space = new Gson().fromJson(space("cw", "1", "1", "cw-a").toString(), AdSpace.class);
        PlatformAdSpace plain = space.getPlatforms().get(0);
        space.getPlatforms().add(new Gson().fromJson("{\"id\":\"0\",\"pos_id\":\"cw-bid\"}", PlatformBidAdSpace.class));
        space.clearWaterfall();
        assertEquals(Collections.singletonList(plain), space.getPlatforms());

        // With ad_type "1", the space displays before any load, and isDisplaying turns true at
        // once.
        space.resetPlatformAdType();
        space.displayAd(activity);
        assertTrue(space.isDisplaying());
    }

    /**
     * Builds one space the way the config order returns it: each pos id becomes a platform with id
     * "0" and ecpm "12.5". A null pos id leaves the pos_id key out, because JSONObject.put with a
     * null value removes the key, and a null requestType leaves request_type out.
     */
    private static JSONObject space(String id, String adType, String requestType, String... posIds) throws JSONException {
        JSONArray platforms = new JSONArray();
        for (String pos : posIds) {
            platforms.put(new JSONObject().put("id", "0").put("pos_id", pos).put("ecpm", "12.5"));
        }
        JSONObject space = new JSONObject().put("id", id).put("ad_type", adType).put("platforms", platforms);
        return requestType == null ? space : space.put("request_type", requestType);
    }

    /**
     * Sets one key on the first platform only and returns the same space, so it can wrap a space()
     * call.
     */
    private static JSONObject withPlatform(JSONObject space, String key, String value) throws JSONException {
        space.getJSONArray("platforms").getJSONObject(0).put(key, value);
        return space;
    }

    /** Process state a fresh start has: no config parsed yet. */
    private static void resetConfig() throws Exception {
        Field instance = FORADSConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the static field leaves nothing from an earlier test's parsed config reachable
        // through it.
        instance.set(null, null);
    }

    /** A platform listener that runs onLoaded on each loaded event. */
    private static PlatformAdListener platformListener(Callable<?> onLoaded) {
        // equals compares by identity, so a manager looking the listener up in a list finds only
        // this proxy; every other method returns null.
        return (PlatformAdListener) Proxy.newProxyInstance(FORADSTest.class.getClassLoader(), new Class<?>[]{PlatformAdListener.class},
                (proxy, method, args) -> "equals".equals(method.getName()) ? (Object) (proxy == args[0])
                        : "onPlatformAdLoaded".equals(method.getName()) ? onLoaded.call() : null);
    }

    /**
     * A missing id gives false rather than an exception, so the method is safe to poll before init
     * has pooled the space.
     */
    private static boolean valid(String id) {
        AdSpace space = ForAdPool.getInstance().getAdSpacePool().get(id);
        return space != null && space.isValid();
    }

    /**
     * Expects the space to be pooled already; an id missing from the pool throws.
     */
    private static PlatformAdSpace platform(String id, int index) {
        return ForAdPool.getInstance().getAdSpacePool().get(id).getPlatforms().get(index);
    }

    private void load(String id) {
        // A load sent while init's own load of the space is still running is dropped and would
        // never report, so settle comes first.
        settle(id);
        FORADS.loadAd(id, recorder);
        await(() -> recorder.has("loaded " + id));
    }

    /**
     * Waits for the config and the load it starts, which drops any other load of the space while
     * it runs. A fan-out load clears the loading flag after each slot it pools, so it must have
     * pooled every slot; a waterfall pools the first.
     */
    private static void settle(String... ids) {
        for (String id : ids) {
            await(() -> {
                if (!valid(id)) {
                    return false;
                }
                AdSpace space = ForAdPool.getInstance().getAdSpacePool().get(id);
                // For example, a FanOutLoad space with two platforms waits for both pooled slots,
                // and a waterfall waits only for slot 0.
                int slots = "FanOutLoad".equals(space.getRequest_type_name()) ? space.getPlatforms().size() : 1;
                for (int i = 0; i < slots; i++) {
                    PlatformAdSpace slot = platform(id, i);
                    // A slot counts as pooled once the platform pool finds an ad under its pos id
                    // and ad type.
                    if (PlatformAdPool.getInstance().getAdByPlatFormPosId(slot.getPos_id(), slot.getAdType()) == null) {
                        return false;
                    }
                }
                // isloading is private in ForAd, so it is read by reflection; settle ends only
                // when it reads false.
                Field loading = ForAd.class.getDeclaredField("isloading");
                loading.setAccessible(true);
                return !(Boolean) loading.get(space);
            });
        }
    }

    private JSONObject orderFor(String id) {
        for (JSONObject request : order.getOrders()) {
            // The quotes around the id keep "tag" from matching an order for "tagged"; null is
            // returned while no such order has arrived.
            if (request.optJSONArray("ads") != null && request.optJSONArray("ads").toString().contains("\"" + id + "\"")) {
                return request;
            }
        }
        return null;
    }

    private List<String> tracks(String id) {
        List<String> actions = new ArrayList<>();
        for (JSONObject event : order.getTracks()) {
            if (id.equals(event.optString("pos_id"))) {
                // Collects the action of each track event for this pos id, in the order the server
                // received them.
                actions.add(event.optString("action"));
            }
        }
        return actions;
    }

    /** Shows a loaded rewarded video and prepares its player from the cached file, as the platform would. */
    private Video showVideo(String id, String posId) throws Exception {
        FORADS.displayAd(id, recorder, activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Video video = new Video();
        Robolectric.buildActivity(TransparentActivity.class, intent).setup();
        video.dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        video.view = (VideoView) video.dialog.findViewById(R.id.vv_videoview);
        ShadowVideoView shadow = shadowOf(video.view);
        String path = shadow.getVideoURIString();
        // The creative must already be downloaded to a non-empty file before the player is
        // prepared from it.
        assertTrue(new File(path).length() > 0);
        shadow.setDuration(AdServer.VIDEO_DURATION_MS);
        // The shadow MediaPlayer needs media info registered for a data source before prepare
        // succeeds, so the duration is registered under this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(AdServer.VIDEO_DURATION_MS, 0));
        video.player = new MediaPlayer();
        video.player.setDataSource(path);
        video.player.prepare();
        // Hands the prepared player to the listener the SDK set on the view, as a real VideoView
        // would once the player is prepared.
        shadow.getOnPreparedListener().onPrepared(video.player);
        return video;
    }

    /**
     * Holds the dialog, view and player of one shown video so the test can fire player events,
     * seek and click.
     */
    private static class Video {
        AlertDialog dialog;
        VideoView view;
        MediaPlayer player;
    }

    private static class Recorder implements ForAdListener {
        /**
         * Synchronized because SDK threads append callbacks while the test thread reads them.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        boolean has(String call) {
            return calls.contains(call);
        }

        int count(String call) {
            // frequency runs over a copy, not over the list that SDK threads may still be
            // appending to.
            return Collections.frequency(new ArrayList<>(calls), call);
        }

        @Override
        public void onAdLoaded(ForAd ad) {
            calls.add("loaded " + ad.getId());
        }

        @Override
        public void onAdFailedToLoad(ForAd ad, ForError error) {
            // Failure strings end with the ForError name, as in "failed fo
            // ALL_PLATFORM_AD_FAIL_ERROR".
            calls.add("failed " + ad.getId() + " " + error.name());
        }

        @Override
        public void onAdDisplayed(ForAd ad) {
            calls.add("displayed " + ad.getId());
        }

        @Override
        public void onAdFailedToDisplay(ForAd ad, ForError error) {
            calls.add("not displayed " + ad.getId() + " " + error.name());
        }

        @Override
        public void onAdClicked(ForAd ad) {
            calls.add("clicked " + ad.getId());
        }

        @Override
        public void onAdClosed(ForAd ad) {
            calls.add("closed " + ad.getId());
        }

        @Override
        public void onUserEarnedReward(ForRewardItem item) {
            // Rewards are keyed by the item's pos id, which the display test expects to read "rw".
            calls.add("reward " + item.getForPosId());
        }
    }

    /**
     * Records the Unity listener's callbacks in the same "kind payload" form; they carry a string
     * payload in place of the ad.
     */
    private static class UnityRecorder implements UnityForListener {
        final List<String> calls;

        UnityRecorder(List<String> calls) {
            this.calls = calls;
        }

        public void onAdLoaded(String ad) { calls.add("loaded " + ad); }
        public void onAdFailedToLoad(String ad) { calls.add("failed " + ad); }
        public void onAdDisplayed(String ad) { calls.add("displayed " + ad); }
        public void onAdFailedToDisplay(String ad) { calls.add("not displayed " + ad); }
        public void onAdClicked(String ad) { calls.add("clicked " + ad); }
        public void onAdClosed(String ad) { calls.add("closed " + ad); }
        public void onUserEarnedReward(String item) { calls.add("reward " + item); }
    }
}
