/*
 * Tests run the full "gem" pay flow through the purchase screen with no buyer, with a purchase
 * signed by the app's key, and with one signed by another key. payGem carries the checks shared by
 * all three. These are exactly one pay callback, the payload "pl" echoed in the verify result, and
 * no local row left behind.
 */
package com.welvimex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvimex.www.googlepay.PaymentResult;

import org.junit.Before;
import org.junit.Test;

public class PayTest extends PaymentTestBase {

    private final Results results = new Results();

    @Before
    public void initAndPay() {
        WELVIMEX.init(activity, "app1", "key1", "u1", false);
    }

    /** Pays for "gem" in the interface's argument order: product, payload, price, type. */
    private PaymentResult payGem() {
        WELVIMEX.getApi().pay(activity, "gem", "pl", 100, "1", results);
        showPurchaseScreen();
        PaymentResult verified = results.awaitVerified();
        assertEquals(1, results.paid.size());
        assertEquals("pl", verified.ext);
        assertNull(row(verified.id));
        return verified;
    }

    @Test
    public void unpaidFlowGivesTheFailureCallback() {
        // No buyer is set here, and the flow must end unpaid with status "2" and code "3001".
        PaymentResult result = payGem();
        assertEquals("2", result.status);
        assertEquals("3001", result.errorCode);
    }

    @Test
    public void signedPurchaseIsConsumedCheckedAndSucceeds() {
        buyNextWith(KEY.getPrivate(), "GPA.9");
        PaymentResult result = payGem();
        assertEquals("0", result.status);
        assertEquals("0", result.errorCode);
        assertEquals("GPA.9", result.orderID);
        // 499 matches the gem SKU's 4990000 micros from the base set-up: 4990000 / 10000 = 499
        // hundredths of a dollar.
        assertEquals(499, result.price);
        assertEquals("USD", result.currency);
        assertTrue(owned("inapp").isEmpty());
    }

    @Test
    public void badSignatureIsRefusedAndNotConsumed() {
        // OTHER_KEY's public half is not the configured Play key, so the signature check must fail
        // and the purchase must stay owned.
        buyNextWith(OTHER_KEY.getPrivate(), "GPA.10");
        PaymentResult result = payGem();
        assertEquals("2", result.status);
        assertEquals("5005", result.errorCode);
        assertEquals(1, owned("inapp").size());
    }
}
