/*
 * Drives the app inside one JUnit test under Robolectric. It launches the Unity activity, calls
 * the native helpers and the help bridge, runs the WELVIMEX lookup and purchase against a local
 * payment server and a seeded store, and runs the FORADS interstitial and banner flows against a
 * local ad server. Every asynchronous step is awaited through waitFor, which pumps the main
 * looper, so the steps must keep their order because each reads what the one before it started.
 * Both servers are stopped in finally blocks, so an exception partway through still releases them.
 */
package com.brinedor.WordVillas;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.calrono.www.FORADS;
import com.calrono.www.ForError;
import com.calrono.www.Standin;
import com.calrono.www.ads.BannerPosition;
import com.calrono.www.ads.forAds.ForAd;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.listeners.ForAdListener;
import com.calrono.www.platforms.ForRewardItem;
import com.selvotro.www.ui.TransparentActivity;
import com.welvimex.www.WELVIMEX;
import com.welvimex.www.callbacks.PaymentCallbackForUnity;
import com.welvimex.www.callbacks.UntiyGetProductsCallback;
import com.welvimex.www.http.FTPHttpAgency;
import com.welvimex.www.logical.WELVIMEXLogical;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.AdServer;
import standin.OrderRoutes;
import standin.PaymentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host, Robolectric (README: mvn -q test -Dtest=Start). It launches
 * WordVillasUnityActivity and makes, on the Java side, the calls that the game's scripts make,
 * printing each call and what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        // Routes android.util.Log output to stdout, so SDK log lines, including the answer of
        // checkNewMessage, appear next to the [start] lines.
        ShadowLog.stream = System.out;
        // setup() drives the activity through create, start and resume, so it is resumed before
        // any bridge call uses it.
        WordVillasUnityActivity activity = Robolectric.buildActivity(WordVillasUnityActivity.class).setup().get();
        print("launch WordVillasUnityActivity", activity.getClass().getSimpleName() + " resumed");

        // The game's helpers.
        print("NativeTool.checkIsSilentMode()", NativeTool.getInstance().checkIsSilentMode());
        NativeTool.getInstance().Share("Come and build villages with me!");
        // Robolectric records started intents instead of launching them, so the chooser's intent
        // is popped here and its action printed.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        print("NativeTool.Share(...)", "started " + chooser.getAction());

        // Help center.
        ZDKBridge zendesk = ZDKBridge.getInstance();
        zendesk.initialize("wordvillas-app", "wordvillas-client", "https://help.example");
        print("ZDKBridge.initialize(...)", "done");
        zendesk.setIdentity("Player", "player@mail.example");
        print("ZDKBridge.setIdentity(...)", "done");
        zendesk.openSupport();
        // This reads from the same queue of started intents, so Share's intent must already have
        // been popped or this would get the chooser.
        print("ZDKBridge.openSupport()", "started " + shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
        zendesk.checkNewMessage();
        print("ZDKBridge.checkNewMessage()", "answered in the log above");

        // Payments (WELVIMEX), against the payment server and store stand-ins. The store sells the
        // product but nobody buys here, so the purchase ends unpaid.
        PaymentServer payments = PaymentServer.start();
        try {
            // Set before init so that the payment SDK's requests from init onward go to the local
            // server.
            FTPHttpAgency.setTmp_httpUrl(payments.url());
            // Seeds one in-app product, coins_100 at 990000 micros (0.99 USD), which both the
            // lookup and the purchase below use.
            PlayStore.addSku(new SkuDetails("{\"productId\":\"coins_100\",\"type\":\"inapp\",\"price\":\"$0.99\","
                    + "\"price_amount_micros\":990000,\"price_currency_code\":\"USD\",\"title\":\"100 coins\"}"));
            WELVIMEX.init(activity, "wordvillas", "app-key", "player-1", false);
            // isInit is read right after init returns, so it shows only what init set
            // synchronously.
            print("WELVIMEX.init(...)", "initialised: " + WELVIMEXLogical.isInit);
            // answer[0] gets the lookup result and answer[1] the verification result. The array
            // lets the anonymous callbacks write to it, and null means not arrived yet.
            final String[] answer = new String[2];
            WELVIMEX.getApi().getProductItemsInfo(activity, "{\"target\":[\"coins_100\"]}", "", new UntiyGetProductsCallback() {
                @Override
                public void onProductsInfo(String products) {
                    answer[0] = products;
                }

                @Override
                public void onFailed() {
                    // A non-null marker, so the wait also ends on failure instead of running out
                    // its 10 s.
                    answer[0] = "failed";
                }
            });
            waitFor(() -> answer[0] != null);
            print("WELVIMEX getProductItemsInfo(...)", answer[0]);
            // Only onOrderVerifyResult is recorded, because the test waits for the server's final
            // verdict, which comes after the payment result.
            WELVIMEX.getApi().pay(activity, "coins_100", "level-3", 99, "1", new PaymentCallbackForUnity() {
                @Override
                public void onPaymentResult(String result) {
                }

                @Override
                public void onOrderVerifyResult(String result) {
                    answer[1] = result;
                }
            });
            // The purchase starts the billing activity asynchronously, so the test waits for its
            // intent to be queued.
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            // Building and then destroying the billing activity with no purchase ends the flow
            // unpaid, and that outcome is what reaches verification.
            Robolectric.buildActivity(ProxyBillingActivity.class, shadowOf(activity).getNextStartedActivity()).setup().destroy();
            waitFor(() -> answer[1] != null);
            print("WELVIMEX pay(...)", answer[1]);
        } finally {
            // Stopped in finally so that an exception above does not leave the server running.
            payments.stop();
        }

        // Ads (FORADS), against the ad server stand-in: the config of /order names an interstitial
        // that the maker's SDK fills through the arlington adapter.
        AdServer ads = new AdServer();
        try {
            OrderRoutes order = new OrderRoutes(ads);
            // One platform with id 0 and eCPM 3.2; fetchAdEcpm reads that value back below.
            // pre_load "1" lets the ad load without loadAd.
            order.putAdSpace(new JSONObject("{\"id\":\"wv_interstitial\",\"ad_type\":\"0\",\"request_type\":\"1\","
                    + "\"pre_load\":\"1\",\"platforms\":[{\"id\":\"0\",\"pos_id\":\"wv_interstitial\",\"ecpm\":\"3.2\"}]}"));
            ads.putSpace("wv_interstitial", "image");
            // A banner from the AdMob network stand-in (the network adapters' stand-ins are in stubs/).
            order.putAdSpace(new JSONObject("{\"id\":\"wv_banner\",\"ad_type\":\"1\",\"request_type\":\"1\","
                    + "\"platforms\":[{\"id\":\"2\",\"pos_id\":\"wv_banner\"}]}"));
            // Also repoints the maker's SDK if a test before this one in the same JVM initialised it.
            Standin.point(ads);
            // Nothing calls loadAd before the wait below, so isLoaded can turn true only through
            // the preload named in the config.
            FORADS.init(activity);
            print("FORADS.init(activity)", "app key " + ApplicationContext.appKey);
            waitFor(() -> FORADS.isLoaded("wv_interstitial"));
            // Copy-on-write because listener calls may arrive on other threads while waitFor reads
            // the list on the test thread.
            final List<String> events = new CopyOnWriteArrayList<>();
            ForAdListener listener = new ForAdListener() {
                public void onAdLoaded(ForAd ad) { events.add("loaded " + ad.getId()); }
                public void onAdFailedToLoad(ForAd ad, ForError error) { events.add("failed " + ad.getId() + " " + error); }
                public void onAdDisplayed(ForAd ad) { events.add("displayed " + ad.getId()); }
                public void onAdFailedToDisplay(ForAd ad, ForError error) { events.add("not displayed " + error); }
                public void onAdClicked(ForAd ad) { events.add("clicked " + ad.getId()); }
                public void onAdClosed(ForAd ad) { events.add("closed " + ad.getId()); }
                public void onUserEarnedReward(ForRewardItem item) { events.add("reward " + item); }
            };
            FORADS.loadAd("wv_interstitial", listener);
            waitFor(() -> !events.isEmpty());
            print("FORADS.loadAd(\"wv_interstitial\", listener)", events + ", eCPM " + FORADS.fetchAdEcpm("wv_interstitial"));
            FORADS.displayAd("wv_interstitial", listener, activity);
            // displayAd only queues an intent for TransparentActivity, so the test has to build
            // that activity itself.
            Robolectric.buildActivity(TransparentActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
            // A second event, displayed or a failure, is awaited before the dialog's close view is
            // clicked.
            waitFor(() -> events.size() > 1);
            ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(com.selvotro.www.R.id.iv_close).performClick();
            waitFor(() -> events.contains("closed wv_interstitial"));
            print("FORADS.displayAd(\"wv_interstitial\", listener, activity), then close", events);
            FORADS.loadAd("wv_banner", listener);
            waitFor(() -> events.contains("loaded wv_banner"));
            FORADS.displayBanner("wv_banner", BannerPosition.BOTTOM, listener, activity);
            waitFor(() -> events.contains("displayed wv_banner"));
            // The banner view is found by the tag FT_BANNER__ followed by the space id. When it is
            // not attached the lookup gives null, and the print shows false.
            View banner = activity.getWindow().getDecorView().findViewWithTag("FT_BANNER__wv_banner");
            print("FORADS.displayBanner(\"wv_banner\", BOTTOM, listener, activity)",
                    events.stream().filter(e -> e.endsWith("wv_banner")).collect(Collectors.toList()) + ", banner shown: " + (banner != null && banner.isShown()));
            FORADS.hideBanner("wv_banner");
            waitFor(() -> events.contains("closed wv_banner"));
            // banner still holds the view found before hiding, so this checks that same view after
            // hideBanner.
            print("FORADS.hideBanner(\"wv_banner\")", "banner shown: " + banner.isShown());
        } finally {
            // Runs before the server stops, and in finally, so that a later test in the same JVM
            // does not start with a live ad SDK.
            FORADS.destroy();
            ads.stop();
        }
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked first, so one that already holds returns at once. On timeout
        // the method returns without error, so a missed event shows only in the printed result.
        for (long end = System.currentTimeMillis() + 10000; !condition.call() && System.currentTimeMillis() < end; ) {
            // Runs the tasks posted to the main looper, which would not run on their own while the
            // test holds the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            // The short pause gives background threads time to post their next task.
            Thread.sleep(20);
        }
    }

    static void print(String call, Object result) {
        // The [start] prefix keeps these lines apart from Log output that is also sent to stdout.
        System.out.println("[start] " + call + " -> " + result);
    }
}
