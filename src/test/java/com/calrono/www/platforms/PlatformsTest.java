package com.calrono.www.platforms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.calrono.www.FORADS;
import com.calrono.www.ForError;
import com.calrono.www.ads.BannerPosition;
import com.calrono.www.ads.forAds.AdSpace;
import com.calrono.www.ads.forAds.ForAd;
import com.calrono.www.ads.forAds.ForAdPool;
import com.calrono.www.http.ForBiddingAgency;
import com.calrono.www.http.ForEventHttpAgency;
import com.calrono.www.http.ForHttpAgency;
import com.calrono.www.listeners.ForAdListener;
import com.calrono.www.platforms.admob.AdmobManager;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkActivity;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.ironsource.mediationsdk.IronSource;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlatformsTest {

    /** Network id (Platform) and name of each network's ad spaces. */
    static final String[][] NETWORKS = {{"1", "facebook"}, {"2", "admob"}, {"3", "applovin"}, {"4", "ironsource"}, {"7", "unity"}};

    static HttpServer server;
    static final Map<String, JSONObject> spaces = new ConcurrentHashMap<>();

    Activity activity;
    final List<String> events = new CopyOnWriteArrayList<>();

    final ForAdListener listener = new ForAdListener() {
        public void onAdClosed(ForAd ad) { events.add("closed " + ad.getId()); }
        public void onAdFailedToLoad(ForAd ad, ForError error) { events.add("failedToLoad " + ad.getId() + " " + error); }
        public void onAdFailedToDisplay(ForAd ad, ForError error) { events.add("failedToDisplay " + ad.getId() + " " + error); }
        public void onAdDisplayed(ForAd ad) { events.add("displayed " + ad.getId()); }
        public void onAdLoaded(ForAd ad) { events.add("loaded " + ad.getId()); }
        public void onAdClicked(ForAd ad) { events.add("clicked " + ad.getId()); }
        public void onUserEarnedReward(ForRewardItem item) { events.add("reward " + item.getForPosId() + " " + item.getPlatform()); }
    };

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; com.calrono.www.utils.LogUtil.setDebug(true);
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", PlatformsTest::answer);
            server.start();
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            ForHttpAgency.httpUrl = url;
            ForEventHttpAgency.httpUrl = url;
            ForBiddingAgency.httpUrl = url;
            for (String[] network : NETWORKS) {
                space(network[1] + "_int", "0", network[0]);
                space(network[1] + "_rew", "4", network[0]);
            }
            space("banner_top", "1", "2");
            space("banner_bottom", "1", "2");
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The answer to init's config request rebuilds the ad space pool; loads wait for it.
        Map<String, AdSpace> pool = ForAdPool.getInstance().getAdSpacePool();
        pool.put("before init", new AdSpace());
        FORADS.init(activity);
        idleUntil(() -> !pool.containsKey("before init") && Platform.ADMOB.isInit() && Platform.UNITY.isInit() && Platform.FACEBOOK.isInit());
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    static void space(String id, String adType, String platformId) throws Exception {
        JSONObject platform = new JSONObject().put("id", platformId).put("pos_id", id + "_pos")
                .put("time_out", "5000").put("cache_time", "3600000").put("fail_interval", "0");
        spaces.put(id, new JSONObject().put("id", id).put("ad_type", adType).put("request_type", "1")
                .put("rule_id", "rule").put("group_id", "group").put("platforms", new JSONArray().put(platform)));
    }

    /** The ad server: /order answers the config of the spaces asked, anything else just "0". */
    static void answer(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            answer.put("result", "0").put("id", UUID.randomUUID().toString()).put("ver", "1");
            if (exchange.getRequestURI().getPath().equals("/order")) {
                JSONArray asked = read(exchange.getRequestBody()).optJSONArray("ads");
                JSONArray ads = new JSONArray();
                for (int i = 0; asked != null && i < asked.length(); i++) {
                    JSONObject space = spaces.get(asked.getJSONObject(i).optString("id"));
                    if (space != null) {
                        ads.put(space);
                    }
                }
                answer.put("ads", ads);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static JSONObject read(InputStream in) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** Runs the main looper until the condition holds (at most 10 s), as the app would. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Closes the full-screen ad screen a network opened, as the user would. */
    boolean closeAdScreen() {
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        if (started != null && AudienceNetworkActivity.class.getName().equals(started.getComponent().getClassName())) {
            Robolectric.buildActivity(AudienceNetworkActivity.class, started).setup().destroy();
        }
        return true;
    }

    @Test
    public void eachNetworkLoadsAndShowsInterstitialAndRewardedAd() throws Exception {
        for (String[] network : NETWORKS) {
            for (String id : new String[]{network[1] + "_int", network[1] + "_rew"}) {
                FORADS.loadAd(id, listener);
                idleUntil(() -> events.contains("loaded " + id) || events.toString().contains("failedToLoad " + id));
                assertTrue(events.toString(), FORADS.isLoaded(id));
                FORADS.displayAd(id, activity);
                idleUntil(() -> closeAdScreen() && events.contains("closed " + id));
                assertTrue(events.toString(), events.contains("displayed " + id));
            }
            assertTrue(events.toString(), events.toString().contains("reward " + network[1] + "_rew"));
        }
    }

    @Test
    public void bannerShowsAtTopOrBottomOfTheContentAndHides() throws Exception {
        View top = showBanner("banner_top", BannerPosition.TOP);
        View bottom = showBanner("banner_bottom", BannerPosition.BOTTOM);
        assertEquals("another banner takes the place of the shown one", null, top.getParent());

        FORADS.hideBanner("banner_bottom");
        idleUntil(() -> events.contains("closed banner_bottom"));
        assertFalse(bottom.isShown());

        int[] height = {0};
        FORADS.getBannerHeight(activity, "banner_bottom", h -> height[0] = h);
        idleUntil(() -> height[0] > 0);
    }

    View showBanner(String id, BannerPosition position) throws Exception {
        FORADS.displayBanner(id, position, listener, activity);
        idleUntil(() -> events.contains("displayed " + id));
        View banner = activity.getWindow().getDecorView().findViewWithTag("FT_BANNER__" + id + "_pos");
        assertTrue(banner.isShown());
        assertEquals(activity.findViewById(android.R.id.content), banner.getParent());
        assertEquals(position.getValue().gravity, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        return banner;
    }

    @Test
    public void privacySettingsReachEachNetwork() throws Exception {
        for (boolean agree : new boolean[]{true, false}) {
            FORADS.setIsAgreePrivacyAboutCcpa(activity, agree);
            FORADS.setIsAgreePrivacyAboutGdpr(activity, agree);
            SharedPreferences applovin = activity.getSharedPreferences("applovin_privacy", Context.MODE_PRIVATE);
            SharedPreferences unity = activity.getSharedPreferences("unityads_metadata", Context.MODE_PRIVATE);
            assertEquals(!agree, applovin.getBoolean("do_not_sell", agree));
            assertEquals(agree, applovin.getBoolean("has_user_consent", !agree));
            assertEquals(agree, unity.getBoolean("privacy.consent", !agree));
            assertEquals(agree, unity.getBoolean("gdpr.consent", !agree));
            assertEquals(String.valueOf(!agree), IronSource.metaData.get("do_not_sell"));
            assertEquals(agree, IronSource.consent);
            assertEquals(agree ? 0 : 1, AdSettings.dataProcessingOptions.length);
        }
        Bundle admob = AdmobManager.request.getNetworkExtrasBundle(AdMobAdapter.class);
        assertEquals(1, admob.getInt("rdp"));
        assertEquals("1", admob.getString("npa"));
    }
}
