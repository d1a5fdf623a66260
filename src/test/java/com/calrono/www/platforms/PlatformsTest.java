/*
 * Drives the five network adapters end to end through FORADS's static calls under Robolectric,
 * with every space config served by an AdServer whose routes OrderRoutes fills. setUp points the
 * three HTTP agencies at the server, registers one new space, initialises FORADS and waits until
 * that space is valid and the AdMob, Unity and Facebook managers report init; only then does it
 * register the per-network interstitial, rewarded and banner spaces. Each test loads and displays
 * through FORADS, pumps the main looper with idleUntil, and checks the strings the shared listener
 * appends to events. tearDown destroys FORADS and stops the server, so each test runs its own
 * init.
 */
package com.calrono.www.platforms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAdLoadListener;
import com.calrono.www.FORADS;
import com.calrono.www.ForError;
import com.calrono.www.ads.AdType;
import com.calrono.www.ads.BannerPosition;
import com.calrono.www.ads.forAds.AdSpace;
import com.calrono.www.ads.forAds.ForAd;
import com.calrono.www.ads.forAds.ForAdPool;
import com.calrono.www.ads.platformAds.PlatformAdPool;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.ads.platformAds.PlatformAdState;
import com.calrono.www.http.ForBiddingAgency;
import com.calrono.www.http.ForEventHttpAgency;
import com.calrono.www.http.ForHttpAgency;
import com.calrono.www.listeners.ForAdListener;
import com.calrono.www.platforms.admob.AdmobManager;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkActivity;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.ironsource.mediationsdk.IronSource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.AdServer;
import standin.OrderRoutes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The five ad network adapters through FORADS's public methods, on the network stand-ins; the ad
 * space config comes from the ad server stand-in, one space per network and ad type.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformsTest {

    /** Platform id and the name of its spaces: "<name>_int" (interstitial), "<name>_rew" (rewarded). */
    static final String[][] NETWORKS = {{"1", "facebook"}, {"2", "admob"}, {"3", "applovin"}, {"4", "ironsource"}, {"7", "unity"}};

    /**
     * A new server per test, stopped in tearDown; its URL is what the three agencies are given in
     * setUp.
     */
    AdServer server;
    /**
     * Adds space configs to the server and keeps the bid requests it received, read back through
     * getBids.
     */
    OrderRoutes order;
    Activity activity;
    /**
     * One string per listener callback, such as "loaded facebook_int"; being copy-on-write,
     * idleUntil can read it while callbacks append without a ConcurrentModificationException.
     */
    final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Shared by every load and display in this class; each callback records its kind and the
     * FORADS space id, so tests match exact strings, except failures, whose text ends with the
     * ForError and so are matched with contains on events.toString().
     */
    final ForAdListener listener = new ForAdListener() {
        public void onAdClosed(ForAd ad) { events.add("closed " + ad.getId()); }
        public void onAdFailedToLoad(ForAd ad, ForError error) { events.add("failedToLoad " + ad.getId() + " " + error); }
        public void onAdFailedToDisplay(ForAd ad, ForError error) { events.add("failedToDisplay " + ad.getId() + " " + error); }
        public void onAdDisplayed(ForAd ad) { events.add("displayed " + ad.getId()); }
        public void onAdLoaded(ForAd ad) { events.add("loaded " + ad.getId()); }
        public void onAdClicked(ForAd ad) { events.add("clicked " + ad.getId()); }
        // The entry names the item's pos id and platform, for example "reward unity_rew UnityAds"
        // as the Unity test expects.
        public void onUserEarnedReward(ForRewardItem item) { events.add("reward " + item.getForPosId() + " " + item.getPlatform()); }
    };

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        order = new OrderRoutes(server);
        String url = server.getUrl();
        // Both the public URL fields and the tmp URLs are set for each agency before FORADS.init
        // runs.
        ForHttpAgency.httpUrl = ForEventHttpAgency.httpUrl = ForBiddingAgency.httpUrl = url;
        ForHttpAgency.setTmp_httpUrl(url);
        ForEventHttpAgency.setTmp_httpUrl(url);
        ForBiddingAgency.setTmp_httpUrl(url);
        // Init's config holds one space, new to this run; the others the server gives when they
        // are loaded, so no load of init's races with the test's.
        String atInit = "at_init_" + System.nanoTime();
        // A space of ad type "0" on platform "2"; its nanoTime suffix keeps its id unique to this
        // run.
        order.putAdSpace(space(atInit, "0", "2"));
        // A Robolectric activity taken through setup, used as init's context and as the host of
        // every display.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FORADS.init(activity);
        // IronSource and AppLovin are not awaited here; the tests using them wait on their own
        // events.
        idleUntil(() -> valid(atInit) && Platform.ADMOB.isInit() && Platform.UNITY.isInit() && Platform.FACEBOOK.isInit());
        // For each network, "_int" gets ad type "0" and "_rew" ad type "4"; for example
        // {"3","applovin"} yields applovin_int and applovin_rew on platform "3".
        for (String[] network : NETWORKS) {
            order.putAdSpace(space(network[1] + "_int", "0", network[0]));
            order.putAdSpace(space(network[1] + "_rew", "4", network[0]));
        }
        // Both banner spaces use ad type "1" on platform "2";
        // bannerShowsAtTopOrBottomOfTheContentAndHides uses them.
        order.putAdSpace(space("banner_top", "1", "2"));
        order.putAdSpace(space("banner_bottom", "1", "2"));
    }

    @After
    public void tearDown() {
        FORADS.destroy();
        server.stop();
    }

    /**
     * One platform slot, its pos_id derived from the space id and time_out "5000" as a string;
     * space("admob_int", "0", "2") gives
     * {"id":"admob_int","ad_type":"0","request_type":"1","platforms":[{"id":"2","pos_id":"admob_int_pos","time_out":"5000"}]}.
     * Tests find the pooled platform ad by that "<id>_pos".
     */
    static JSONObject space(String id, String adType, String platformId) throws Exception {
        JSONObject platform = new JSONObject().put("id", platformId).put("pos_id", id + "_pos").put("time_out", "5000");
        return new JSONObject().put("id", id).put("ad_type", adType).put("request_type", "1").put("platforms", new JSONArray().put(platform));
    }

    /**
     * Null-checked because the pool holds no entry for a space until its config has been received.
     */
    static boolean valid(String id) {
        AdSpace space = ForAdPool.getInstance().getAdSpacePool().get(id);
        return space != null && space.isValid();
    }

    /** Runs the main looper until the condition holds (at most 10 s), as the app would. */
    void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The condition is tested before each round, so one already true costs no idle; each round
        // drains the main looper's queued tasks, then sleeps 10 ms so other threads can post
        // results.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a timeout fails with the event list as its message.
        assertTrue(events.toString(), condition.getAsBoolean());
    }

    /** Runs the full-screen ad screen a network opened (Audience Network's) until the user closes it. */
    boolean runAdScreen() {
        // Takes the next started activity; if it is Audience Network's screen, building it through
        // setup and destroying it plays the user closing it. The method returns true so it can
        // head an && inside an idleUntil condition and run on every poll.
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        if (started != null && AudienceNetworkActivity.class.getName().equals(started.getComponent().getClassName())) {
            Robolectric.buildActivity(AudienceNetworkActivity.class, started).setup().destroy();
        }
        return true;
    }

    @Test
    public void eachNetworkLoadsAndShowsInterstitialAndRewardedAd() throws Exception {
        // Five networks with two spaces each give ten load and display cycles, all appending to
        // the same events.
        for (String[] network : NETWORKS) {
            for (String id : new String[]{network[1] + "_int", network[1] + "_rew"}) {
                FORADS.loadAd(id, listener);
                // Either outcome ends the wait, so a failed load reaches the isLoaded assertion at
                // once and fails with the events shown.
                idleUntil(() -> events.contains("loaded " + id) || events.toString().contains("failedToLoad " + id));
                assertTrue(events.toString(), FORADS.isLoaded(id));
                FORADS.displayAd(id, activity);
                // runAdScreen runs on each poll, closing any ad screen started since the previous
                // one.
                idleUntil(() -> runAdScreen() && events.contains("closed " + id));
                assertTrue(events.toString(), events.contains("displayed " + id));
            }
            // Once both spaces of a network are done, the rewarded one must have logged a reward
            // naming that platform's toString.
            String platform = Platform.getPlatformById(network[0]).toString();
            assertTrue(events.toString(), events.contains("reward " + network[1] + "_rew " + platform));
        }
    }

    /** A space of one network slot without a pos id, so the network's default placement or zone serves it. */
    static JSONObject noPosSpace(String id, String adType, String platformId) throws Exception {
        // Built through space and then given an empty pos_id, so the slot has no "<id>_pos" to be
        // found by.
        JSONObject space = space(id, adType, platformId);
        space.getJSONArray("platforms").getJSONObject(0).put("pos_id", "");
        return space;
    }

    /**
     * Waits only for success; a failed load or show ends with idleUntil's 10 s timeout and
     * assertion.
     */
    void loadAndShow(String id) throws Exception {
        FORADS.loadAd(id, listener);
        idleUntil(() -> events.contains("loaded " + id));
        FORADS.displayAd(id, activity);
        idleUntil(() -> events.contains("closed " + id));
    }

    @Test
    public void aDisplayOfAnAdStillOnScreenIsRefusedAndTheAdStaysShowing() throws Exception {
        FORADS.loadAd("facebook_int", listener);
        idleUntil(() -> events.contains("loaded facebook_int"));
        FORADS.displayAd("facebook_int", activity);
        // The platform ad FORADS is now showing, found by its pos id; displaying it again directly
        // must give failedToDisplay while both the ad and the space still report displaying.
        PlatformBaseAd ad = PlatformAdPool.getInstance().getAdByPlatFormPosId("facebook_int_pos", AdType.INTERSTITIALAD);
        ad.display("facebook_int", activity);
        idleUntil(() -> events.toString().contains("failedToDisplay facebook_int"));
        assertTrue(ad.isDisplaying());
        assertTrue(FORADS.isDisplaying("facebook_int"));
    }

    @Test
    public void aNetworkSwitchedOffInTheManifestIsNotInitialised() throws Exception {
        // Destroyed first so the next init reads the changed meta-data from scratch.
        FORADS.destroy();
        // Sets the manifest switch "forads_ironsource_enable" to "false" in the application
        // meta-data that Robolectric's package manager holds.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("forads_ironsource_enable", "false");
        // Cleared so a consent set by an IronSource manager init would show as non-null.
        IronSource.consent = null;
        FORADS.init(activity);
        assertFalse(Platform.IRONSOURCE.isEnable());
        assertNull("the manager's init applies the GDPR consent", IronSource.consent);
    }

    /**
     * True once the space is rebuilt since before and the config's own load of it has pooled its
     * ad and released the space; a load of the host's made before that would be dropped.
     */
    static boolean rebuiltAndPooled(String id, AdSpace before, AdType type) {
        // The space now pooled for the id and the platform ad pooled under "<id>_pos" for the
        // given type.
        AdSpace space = ForAdPool.getInstance().getAdSpacePool().get(id);
        PlatformBaseAd ad = PlatformAdPool.getInstance().getAdByPlatFormPosId(id + "_pos", type);
        // Needs a new space object, the same slot object as the pooled ad's getAd, and the private
        // isloading flag read as false through reflection.
        return space != null && space != before && ad != null && space.getPlatforms().get(0) == ad.getAd()
                && !ReflectionHelpers.<Boolean>getField(space, "isloading");
    }

    @Test
    public void unityAdsShownAgainAfterANewInitReportEachEventOnce() throws Exception {
        // Each Unity space is shown once before any re-init.
        loadAndShow("unity_int");
        loadAndShow("unity_rew");
        // The second init comes without a destroy; its config answer rebuilds the pools.
        for (boolean destroy : new boolean[]{true, false}) {
            // Taken before init so rebuiltAndPooled can tell the rebuilt spaces from these.
            AdSpace shownInt = ForAdPool.getInstance().getAdSpacePool().get("unity_int");
            AdSpace shownRew = ForAdPool.getInstance().getAdSpacePool().get("unity_rew");
            if (destroy) {
                FORADS.destroy();
            }
            FORADS.init(activity);
            idleUntil(() -> rebuiltAndPooled("unity_int", shownInt, AdType.INTERSTITIALAD) && rebuiltAndPooled("unity_rew", shownRew, AdType.REWARDEDAD));
            // Cleared only after the wait, so just the events of the shows below are counted.
            events.clear();
            loadAndShow("unity_int");
            loadAndShow("unity_rew");
            for (String event : new String[]{"displayed unity_int", "closed unity_int", "displayed unity_rew", "reward unity_rew UnityAds", "closed unity_rew"}) {
                // Each event must appear exactly once; one delivered twice counts 2 and fails,
                // with the round's destroy flag and the events in the message.
                assertEquals(destroy + " " + events, 1, Collections.frequency(events, event));
            }
        }
    }

    @Test
    public void aUnityAdWithoutPlacementIdIgnoresTheShowOfAnotherPlacement() throws Exception {
        // show_request "0": no new load after the show, whose answer could come after the clear.
        order.putAdSpace(noPosSpace("unity_default", "4", "7").put("show_request", "0"));
        // A rewarded Unity space (type "4", platform "7") with an empty placement.
        loadAndShow("unity_default");
        events.clear();
        loadAndShow("unity_int");
        // No event after the clear may name unity_default while unity_int is loaded and shown.
        assertFalse(events.toString(), events.toString().contains("unity_default"));
    }

    @Test
    public void aUnityBannerLoadErrorEndsTheLoad() throws Exception {
        // The network holds one banner at a time, so the second space's banner fails to load; with
        // no time-out, only the error ends that load. (A Unity banner never counts as loaded.)
        for (String id : new String[]{"unity_ban_a", "unity_ban_b"}) {
            // Ad type "1" is a banner, on platform "7".
            JSONObject space = space(id, "1", "7");
            space.getJSONArray("platforms").getJSONObject(0).remove("time_out");
            order.putAdSpace(space);
            FORADS.loadAd(id, listener);
            // Each space waits until its own failedToLoad event, one after the other.
            idleUntil(() -> events.toString().contains("failedToLoad " + id));
        }
    }

    @Test
    public void aDefaultZoneAppLovinAdIsUsedUpOnceShown() throws Exception {
        // Pairs of space id and ad type, "0" interstitial and "4" rewarded, both on platform "3"
        // with an empty pos id.
        for (String[] space : new String[][]{{"applovin_default_int", "0"}, {"applovin_default_rew", "4"}}) {
            // show_request "0": no new load after the show.
            order.putAdSpace(noPosSpace(space[0], space[1], "3").put("show_request", "0"));
            loadAndShow(space[0]);
            // After its show the space must no longer count as loaded.
            assertFalse(space[0], FORADS.isLoaded(space[0]));
        }
    }

    @Test
    public void anAppLovinAdClosesAfterALoadFailedWhileItWasOnScreen() throws Exception {
        for (AdType type : new AdType[]{AdType.INTERSTITIALAD, AdType.REWARDEDAD}) {
            String id = type == AdType.INTERSTITIALAD ? "applovin_int" : "applovin_rew";
            FORADS.loadAd(id, listener);
            idleUntil(() -> events.contains("loaded " + id));
            FORADS.displayAd(id, activity);
            // The network reports the load that the display started as failed (no fill).
            ((AppLovinAdLoadListener) PlatformAdPool.getInstance().getAdByPlatFormPosId(id + "_pos", type)).failedToReceiveAd(204);
            idleUntil(() -> events.contains("closed " + id));
        }
    }

    @Test
    public void aBidWonByANetworkShowsThroughItAndASpaceWithNoTokenLoadsItsWaterfall() throws Exception {
        // AppLovin gives a bid token, Unity Ads none; the arlington slot of the first space has no ad.
        JSONObject won = space("bid_won", "0", "0").put("bids", new JSONArray().put(new JSONObject().put("id", "3").put("pos_id", "bid_won_bid")));
        JSONObject noToken = space("bid_none", "0", "2").put("bids", new JSONArray().put(new JSONObject().put("id", "7").put("pos_id", "bid_none_bid")));
        order.putAdSpace(won);
        order.putAdSpace(noToken);
        // Both spaces are loaded in one call taking an id array.
        FORADS.loadAd(new String[]{"bid_won", "bid_none"}, listener);
        idleUntil(() -> events.contains("loaded bid_won") && events.contains("loaded bid_none"));
        // Only one bid request reached the server, and it was for bid_won.
        assertEquals(1, order.getBids().size());
        assertEquals("bid_won", order.getBids().get(0).getJSONObject("ad").getString("id"));
        // The slot that loaded for bid_won is AppLovin's, the bid network, not the platform "0"
        // slot.
        PlatformAdSpace ready = ForAdPool.getInstance().getAdSpaceById("bid_won").getPlatformAdByState(PlatformAdState.LOADED);
        assertEquals(Platform.APPLOVIN, ready.getPlatform());

        FORADS.displayAd("bid_won", activity);
        idleUntil(() -> events.contains("displayed bid_won") && events.contains("closed bid_won"));
    }

    @Test
    public void bannerShowsAtTopOrBottomOfTheContentAndHides() throws Exception {
        View top = showBanner("banner_top", BannerPosition.TOP);
        View bottom = showBanner("banner_bottom", BannerPosition.BOTTOM);
        // Showing the bottom banner detaches the top one from the view tree.
        assertNull("the shown banner takes the other's place", top.getParent());

        FORADS.hideBanner("banner_bottom");
        idleUntil(() -> events.contains("closed banner_bottom"));
        assertFalse(bottom.isShown());

        // A one-element array, so the callback lambda can write the height the test then polls.
        int[] height = {0};
        FORADS.getBannerHeight(activity, "banner_bottom", h -> height[0] = h);
        idleUntil(() -> height[0] > 0);
    }

    View showBanner(String id, BannerPosition position) throws Exception {
        FORADS.loadAd(id, listener);
        idleUntil(() -> events.contains("loaded " + id));
        FORADS.displayBanner(id, position, listener, activity);
        idleUntil(() -> events.contains("displayed " + id));
        // Found by the tag "FT_BANNER__" plus the pos id, for example "FT_BANNER__banner_top_pos".
        View banner = activity.getWindow().getDecorView().findViewWithTag("FT_BANNER__" + id + "_pos");
        assertTrue(banner.isShown());
        assertEquals(activity.findViewById(android.R.id.content), banner.getParent());
        // The layout gravity must equal the one the BannerPosition carries.
        assertEquals(position.getValue().gravity, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        return banner;
    }

    @Test
    public void privacySettingsAreStoredAndReachEachNetwork() throws Exception {
        // No CCPA choice yet; init's short form stored GDPR consent as not given.
        assertEquals(0, FORADS.getConsentStateAboutCcpa(activity));
        // 2 is the GDPR state for consent not given; 1, checked below, for given.
        assertEquals(2, FORADS.getConsentStateAboutGdpr(activity));
        // Runs agree true, then false, checking what each network's SDK holds after every round.
        for (boolean agree : new boolean[]{true, false}) {
            FORADS.setIsAgreePrivacyAboutCcpa(activity, agree);
            FORADS.setIsAgreePrivacyAboutGdpr(activity, agree);
            assertEquals(agree ? 1 : 2, FORADS.getConsentStateAboutCcpa(activity));
            assertEquals(agree ? 1 : 2, FORADS.getConsentStateAboutGdpr(activity));
            SharedPreferences applovin = activity.getSharedPreferences("applovin_privacy", Context.MODE_PRIVATE);
            SharedPreferences unity = activity.getSharedPreferences("unityads_metadata", Context.MODE_PRIVATE);
            // Each default is the opposite of the expected value, so a key never written fails the
            // assertion.
            assertEquals(!agree, applovin.getBoolean("do_not_sell", agree));
            assertEquals(agree, applovin.getBoolean("has_user_consent", !agree));
            assertEquals(agree, unity.getBoolean("privacy.consent", !agree));
            assertEquals(agree, unity.getBoolean("gdpr.consent", !agree));
            assertEquals(String.valueOf(!agree), IronSource.metaData.get("do_not_sell"));
            assertEquals(agree, IronSource.consent);
            // Facebook's data processing options are empty when the user agrees and hold one entry
            // otherwise.
            assertEquals(agree ? 0 : 1, AdSettings.dataProcessingOptions.length);
        }
        // An IAB US privacy string without a 'Y' in its third place shares again; one too short to read is refused.
        FORADS.setIABUSPrivacyString(activity, "1NNN");
        FORADS.setIABUSPrivacyString(activity, "1Y");
        // State 1 comes from "1NNN"; the later "1Y" is too short and leaves it.
        assertEquals(1, FORADS.getConsentStateAboutCcpa(activity));
        assertFalse(activity.getSharedPreferences("applovin_privacy", Context.MODE_PRIVATE).getBoolean("do_not_sell", true));
        // AdMob takes the restrictions into the extras of its ad request and never drops them.
        Bundle admob = AdmobManager.request.getNetworkExtrasBundle(AdMobAdapter.class);
        // rdp 1 and npa "1" remain from the refusing round although CCPA sharing is allowed again.
        assertEquals(1, admob.getInt("rdp"));
        assertEquals("1", admob.getString("npa"));
    }
}
