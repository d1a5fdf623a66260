/*
 * Tests check which local order rows survive a server verification and a pending pay, on top of
 * the shared base state and an SDK initialised for user "u1". The first test registers three
 * orders on the payment server and verifies one of them once in advance. It then stores a row for
 * each order and for an id the server never issued, verifies all four together, and checks each
 * result's status, error code and row. The second test makes the store return a pending purchase
 * and expects the pay flow to report status "6" and store that same status in the row.
 */
package com.welvimex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.welvimex.www.googlepay.GooglePay;
import com.welvimex.www.googlepay.PaymentResult;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

/** Which local rows a verification or a pay keeps, and which it removes. */
public class DbRowsTest extends PaymentTestBase {

    @Before
    public void initSdk() {
        WELVIMEX.init(activity, "app1", "key1", "u1", false);
    }

    /**
     * Builds a result shaped like the ones the pay flow hands to verification; the token follows
     * the same "tok-" + id pattern given to storeRow, so result and row agree.
     */
    private static PaymentResult paid(String id, String orderId) {
        PaymentResult result = new PaymentResult();
        result.setId(id);
        result.setOrderID(orderId);
        result.setGooglePurchaseToken("tok-" + id);
        return result;
    }

    /**
     * Copies the varargs into the list given to the SDK and returns that same list once the
     * callback has fired, so callers read status and errorCode back from these objects.
     */
    private ArrayList<PaymentResult> verify(PaymentResult... results) {
        final ArrayList<PaymentResult> list = new ArrayList<>();
        for (PaymentResult r : results) {
            list.add(r);
        }
        // A one-element array, because the lambda may only capture effectively final locals but
        // must flip the flag.
        final boolean[] done = new boolean[1];
        GooglePay.getInstance().verifyPurchase(activity, list, checked -> done[0] = true);
        await(() -> done[0]);
        return list;
    }

    @Test
    public void finalServerAnswersRemoveRowsOthersKeepThem() {
        String fresh = serverOrder("gem", "inapp");
        String checkedBefore = serverOrder("gem", "inapp");
        String incomplete = serverOrder("gem", "inapp");
        // Verifies this order once before any row exists, so the later verification meets an order
        // the server has already checked.
        verify(paid(checkedBefore, "GPA.b"));
        // "999" was never registered on the server, unlike the other three ids.
        for (String id : new String[]{fresh, checkedBefore, incomplete, "999"}) {
            storeRow(id, "1", "GPA." + id, "tok-" + id);
        }

        // The incomplete result carries an empty order id.
        ArrayList<PaymentResult> out = verify(paid(fresh, "GPA.a"), paid(checkedBefore, "GPA.b"),
                paid(incomplete, ""), paid("999", "GPA.z"));

        // Status and error code pairs in input order: fresh, checked before, incomplete, unknown
        // id.
        String[][] expected = {{"0", "0"}, {"4", "100003"}, {"4", "100001"}, {"3", "100002"}};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i][0], out.get(i).status);
            assertEquals(expected[i][1], out.get(i).errorCode);
        }
        // Three rows must be gone; only the one whose result had no order id stays.
        assertNull(row(fresh));
        assertNull(row(checkedBefore));
        assertNotNull(row(incomplete));
        assertNull(row("999"));
    }

    @Test
    public void pendingPurchaseKeepsItsRow() {
        // The buyer signs a purchase in PENDING state with the test key and passes the flow's
        // account and profile through.
        PlayStore.setBuyer((sku, account, profile) ->
                purchase(KEY.getPrivate(), "GPA.P", sku, "tok-p", Purchase.PurchaseState.PENDING, account, profile));
        Results results = new Results();
        WELVIMEX.getApi().pay(activity, "gem", "pl", 100, "1", results);
        showPurchaseScreen();
        PaymentResult result = results.awaitVerified();
        assertEquals("6", result.status);
        assertEquals("3004", result.errorCode);
        assertEquals("6", row(result.id).getStatus());
    }
}
