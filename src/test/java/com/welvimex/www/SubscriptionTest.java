/*
 * Checks that a bought subscription can be read back both through getSubsOrders and through
 * getSubsOrdersInGoogleAccount. The test buys "vip" with order id "GPA.S1", expects status "0" and
 * an acknowledged owned "subs" purchase. It then runs both queries together and waits for both
 * answers; each answer's first "target" entry must carry the order id, the product id and a future
 * expiryTime.
 */
package com.welvimex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvimex.www.callbacks.UnityGetSubsOrdersCallback;

import org.json.JSONObject;
import org.junit.Test;

public class SubscriptionTest extends PaymentTestBase {

    private static UnityGetSubsOrdersCallback into(final String[] got) {
        return new UnityGetSubsOrdersCallback() {
            @Override
            public void onSuccess(String subsParams) {
                got[0] = subsParams;
            }

            @Override
            public void onFailed(String msg) {
                // The prefix makes the JSON parse below throw, so a failed query fails the test.
                got[0] = "failed " + msg;
            }
        };
    }

    @Test
    public void paidSubscriptionIsFoundByUserAndByGoogleAccount() throws Exception {
        WELVIMEX.init(activity, "app1", "key1", "u1", false);
        buyNextWith(KEY.getPrivate(), "GPA.S1");
        Results results = new Results();
        WELVIMEX.getApi().pay(activity, "vip", "pl", 999, "2", results);
        showPurchaseScreen();
        assertEquals("0", results.awaitVerified().status);
        assertTrue(owned("subs").get(0).isAcknowledged());

        final String[] byUser = new String[1];
        final String[] byAccount = new String[1];
        WELVIMEX.getApi().getSubsOrders(activity, into(byUser));
        WELVIMEX.getApi().getSubsOrdersInGoogleAccount(activity, into(byAccount));
        await(() -> byUser[0] != null && byAccount[0] != null);
        for (String answer : new String[]{byUser[0], byAccount[0]}) {
            JSONObject order = new JSONObject(answer).getJSONArray("target").getJSONObject(0);
            assertEquals("GPA.S1", order.getString("orderId"));
            assertEquals("vip", order.getString("productId"));
            // The clock is divided by 1000, so expiryTime must be in seconds; a value in
            // milliseconds would also pass this check.
            assertTrue(order.getLong("expiryTime") > System.currentTimeMillis() / 1000);
        }
    }
}
