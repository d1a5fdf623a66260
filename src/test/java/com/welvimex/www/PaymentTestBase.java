/*
 * Shared fixture for the payment tests. JUnit runs this @Before before a subclass's, so
 * setUpPayment always resets the SDK statics by reflection, rebuilds the store catalogue, starts
 * the server, points the HTTP agency at it and installs KEY's public half before any subclass
 * calls init. The helpers sign purchases, choose what the next buy returns, drive the purchase
 * screen, create server orders, seed and read local rows, and list owned purchases. await is what
 * every test uses to let main-looper callbacks run until a condition holds.
 */
package com.welvimex.www;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.welvimex.www.callbacks.PaymentCallback;
import com.welvimex.www.db.FTPDBUtil;
import com.welvimex.www.db.FTPDatabaseHelper;
import com.welvimex.www.googlepay.GooglePay;
import com.welvimex.www.googlepay.PaymentResult;
import com.welvimex.www.http.FTPHttpAgency;
import com.welvimex.www.logical.WELVIMEXLogical;
import com.welvimex.www.models.FTPConfig;
import com.welvimex.www.models.FtOrder;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PaymentServer;

/**
 * Shared set-up: a fresh SDK state (its statics survive between tests), the store stand-in with
 * an in-app "gem" and a subscription "vip", the payment server stand-in, and this test's own RSA
 * key, whose public half is the app's Play key.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PaymentTestBase {

    /**
     * Generated once per class load, because 2048-bit generation is slow; KEY signs purchases that
     * must pass and OTHER_KEY signs ones that must fail.
     */
    static final KeyPair KEY = keyPair();
    static final KeyPair OTHER_KEY = keyPair();

    protected PaymentServer server;
    protected Activity activity;

    @Before
    public void setUpPayment() throws Exception {
        set(GooglePay.class, GooglePay.getInstance(), "mBillingClient", null);
        // Plain public statics are reset directly; the private singleton fields below go through
        // set.
        GooglePay.debugMissOrder = false;
        WELVIMEXLogical.isInit = false;
        WELVIMEXLogical.USER_ID = "u1";
        set(WELVIMEXLogical.class, null, "reissueIsLock", false);
        set(FTPDBUtil.class, null, "mFTDDBUtil", null);
        set(FTPDatabaseHelper.class, null, "mHelper", null);
        set(FTPConfig.class, null, "mFtpConfig", null);
        PlayStore.reset();
        // Catalogue JSON as SkuDetails parses it; the micros and currency fields are the ones
        // PayTest checks against.
        PlayStore.addSku(new SkuDetails("{\"productId\":\"gem\",\"type\":\"inapp\",\"price\":\"$4.99\","
                + "\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\",\"title\":\"Gem\",\"description\":\"A gem\"}"));
        PlayStore.addSku(new SkuDetails("{\"productId\":\"vip\",\"type\":\"subs\",\"price\":\"$9.99\","
                + "\"price_amount_micros\":9990000,\"price_currency_code\":\"USD\",\"title\":\"VIP\",\"description\":\"Monthly\"}"));
        server = PaymentServer.start();
        // Every SDK request goes to this server unless a test overrides the URL after set-up.
        FTPHttpAgency.setTmp_httpUrl(server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Needs the activity built above to obtain the config; the key is the X.509 encoding of
        // the public key in standard Base64.
        FTPConfig.getInstance(activity).getFTP().setGooglePublicKey(
                Base64.getEncoder().encodeToString(KEY.getPublic().getEncoded()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A null target sets a static field; getDeclaredField sees only fields declared on type itself
     * and throws if the name is absent.
     */
    static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    static KeyPair keyPair() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A purchase whose JSON this test signs with key. */
    static Purchase purchase(PrivateKey key, String orderId, String sku, String token, int state,
                             String account, String profile) throws Exception {
        // The signed string is exactly the JSON handed to Purchase, so the signature covers every
        // field put here.
        String json = new JSONObject().put("orderId", orderId).put("productId", sku).put("purchaseToken", token)
                .put("purchaseState", state).put("obfuscatedAccountId", account)
                .put("obfuscatedProfileId", profile).toString();
        // SHA1withRSA over the UTF-8 bytes; the signature is passed to Purchase in standard
        // Base64.
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(key);
        s.update(json.getBytes("UTF-8"));
        return new Purchase(json, Base64.getEncoder().encodeToString(s.sign()));
    }

    /** The next flow is bought with a purchase signed by key. */
    static void buyNextWith(final PrivateKey key, final String orderId) {
        // The buyer receives the flow's sku, account and profile, and derives the token from the
        // order id as "tok-" + orderId.
        PlayStore.setBuyer((sku, account, profile) ->
                purchase(key, orderId, sku, "tok-" + orderId, Purchase.PurchaseState.PURCHASED, account, profile));
    }

    /** Waits for the purchase screen, shows it and closes it, as the store's screen does. */
    protected void showPurchaseScreen() {
        // peek leaves the started intent in place, while get removes it, so a later call sees the
        // next start.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // setup runs the proxy activity's create, start and resume with the flow's intent, and
        // destroy ends it the way the store's screen closes.
        Robolectric.buildActivity(ProxyBillingActivity.class, intent).setup().destroy();
    }

    /** Creates an order on the payment server through the SDK's own request; its id. */
    static String serverOrder(String sku, String type) {
        FtOrder order = new FtOrder();
        order.setUser_id("u1");
        order.setProduct_id(sku);
        order.setType(type);
        // A holder the callback can fill; a body that cannot be parsed still gives a non-null
        // "failed <code>", so the wait ends and the caller receives that text as the id.
        final String[] id = new String[1];
        FTPHttpAgency.getInstance().payOrderRegist(order, (code, request, response, message) -> {
            try {
                id[0] = new JSONObject(response.getBody()).getString("id");
            } catch (Exception e) {
                id[0] = "failed " + code;
            }
        });
        await(() -> id[0] != null);
        return id[0];
    }

    /** A row as the pay flow stores it once Google's purchase is in. */
    static void storeRow(String id, String status, String orderId, String token) {
        // Product "gem" and payload "pl" match what the tests pay for.
        FtOrder row = new FtOrder();
        row.setP_order_id(id);
        row.setUser_id("u1");
        row.setProduct_id("gem");
        row.setPayload("pl");
        row.setStatus(status);
        row.setC_order_id(orderId);
        row.setC_token(token);
        row.save2db();
    }

    /**
     * Looks up by p_order_id; the tests read null as no row.
     */
    static FtOrder row(String id) {
        return FTPDBUtil.getInstance().selectOrderByPOrderId(id);
    }

    static List<Purchase> owned(String type) {
        // A client built with a null context, used only to list what the store owns of the given
        // type.
        return BillingClient.newBuilder(null).build().queryPurchases(type).getPurchasesList();
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    static void await(Callable<Boolean> condition) {
        // Each round idles the main looper so posted callbacks run, tests the condition, then
        // sleeps 20 ms. After 10000 ms a last check fails with "timed out"; that AssertionError is
        // not caught by catch Exception, while exceptions from the condition or the sleep are
        // wrapped.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
            assertTrue("timed out", condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Keeps both results of each pay. */
    static class Results implements PaymentCallback {
        /**
         * Copy-on-write lists, so adds from callbacks and reads from the test need no locking.
         */
        final List<PaymentResult> paid = new CopyOnWriteArrayList<>();
        final List<PaymentResult> verified = new CopyOnWriteArrayList<>();

        @Override
        public void onPaymentResult(PaymentResult result) {
            paid.add(result);
        }

        @Override
        public void onOrderVerifyResult(PaymentResult result) {
            verified.add(result);
        }

        /**
         * Returns the first verify result; later ones are ignored.
         */
        PaymentResult awaitVerified() {
            await(() -> !verified.isEmpty());
            return verified.get(0);
        }
    }
}
