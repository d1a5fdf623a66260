package com.brinedor.WordVillas;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.welvimex.www.WELVIMEX;
import com.welvimex.www.callbacks.PaymentCallbackForUnity;
import com.welvimex.www.callbacks.UntiyGetProductsCallback;
import com.welvimex.www.http.FTPHttpAgency;
import com.welvimex.www.logical.WELVIMEXLogical;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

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

        // Payments (WELVIMEX), against the payment server and store stand-ins. The store sells the
        // product but nobody buys here, so the purchase ends unpaid.
        PaymentServer payments = PaymentServer.start();
        try {
            FTPHttpAgency.setTmp_httpUrl(payments.url());
            PlayStore.addSku(new SkuDetails("{\"productId\":\"coins_100\",\"type\":\"inapp\",\"price\":\"$0.99\","
                    + "\"price_amount_micros\":990000,\"price_currency_code\":\"USD\",\"title\":\"100 coins\"}"));
            WELVIMEX.init(activity, "wordvillas", "app-key", "player-1", false);
            print("WELVIMEX.init(...)", "initialised: " + WELVIMEXLogical.isInit);
            final String[] answer = new String[2];
            WELVIMEX.getApi().getProductItemsInfo(activity, "{\"target\":[\"coins_100\"]}", "", new UntiyGetProductsCallback() {
                @Override
                public void onProductsInfo(String products) {
                    answer[0] = products;
                }

                @Override
                public void onFailed() {
                    answer[0] = "failed";
                }
            });
            waitFor(() -> answer[0] != null);
            print("WELVIMEX getProductItemsInfo(...)", answer[0]);
            WELVIMEX.getApi().pay(activity, "coins_100", "level-3", 99, "1", new PaymentCallbackForUnity() {
                @Override
                public void onPaymentResult(String result) {
                }

                @Override
                public void onOrderVerifyResult(String result) {
                    answer[1] = result;
                }
            });
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Robolectric.buildActivity(ProxyBillingActivity.class, shadowOf(activity).getNextStartedActivity()).setup().destroy();
            waitFor(() -> answer[1] != null);
            print("WELVIMEX pay(...)", answer[1]);
        } finally {
            payments.stop();
        }
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void print(String call, Object result) {
        System.out.println("[start] " + call + " -> " + result);
    }
}
