/*
 * Checks that only one purchase flow runs at a time. The first test starts a pay, waits until an
 * activity was started, and expects a second pay meanwhile to get error code "1007" on both its
 * paid and verified results; it then shows the screen and waits for GooglePay to leave the
 * purchasing state. The second test checks that a pay refused with "1006" for "none" does not
 * block the next one.
 */
package com.welvimex.www;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.welvimex.www.googlepay.GooglePay;

import org.junit.Test;

public class PurchaseLockTest extends PaymentTestBase {

    @Test
    public void secondPayIsRefusedUntilThePurchaseScreenCloses() {
        WELVIMEX.init(activity, "app1", "key1", "u1", false);
        Results first = new Results();
        WELVIMEX.getApi().pay(activity, "gem", "pl", 100, "1", first);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Results second = new Results();
        WELVIMEX.getApi().pay(activity, "gem", "pl2", 100, "1", second);
        assertEquals("1007", second.paid.get(0).errorCode);
        assertEquals("1007", second.verified.get(0).errorCode);

        showPurchaseScreen();
        await(() -> !GooglePay.getInstance().inPurchasing());
    }

    @Test
    public void aPayRefusedBeforeTheScreenLeavesTheNextFree() {
        WELVIMEX.init(activity, "app1", "key1", "u1", false);
        Results refused = new Results();
        WELVIMEX.getApi().pay(activity, "none", "pl", 100, "1", refused);
        assertEquals("1006", refused.awaitVerified().errorCode);

        // The buyer is set after the refusal, so it serves the later pay's flow.
        buyNextWith(KEY.getPrivate(), "GPA.11");
        Results paid = new Results();
        WELVIMEX.getApi().pay(activity, "gem", "pl", 100, "1", paid);
        showPurchaseScreen();
        assertEquals("0", paid.awaitVerified().errorCode);
    }
}
