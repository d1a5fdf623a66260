/*
 * Tests that init stores purchases the store already owns and then settles them. One in-app and
 * one subscription purchase, both signed with the test key, are owned before init runs. Init must
 * leave a row keyed by each purchase's account id, consume the in-app one and acknowledge the
 * subscription.
 */
package com.welvimex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.welvimex.www.logical.WELVIMEXLogical;
import com.welvimex.www.models.FtOrder;

import org.junit.Test;

public class InitTest extends PaymentTestBase {

    @Test
    public void initStoresMissedPurchasesThenConsumesOrAcknowledgesThem() throws Exception {
        // Account ids "7" and "8" are the keys later used to look up the rows.
        Purchase gem = purchase(KEY.getPrivate(), "GPA.1", "gem", "tok-1", Purchase.PurchaseState.PURCHASED, "7", "pl");
        Purchase vip = purchase(KEY.getPrivate(), "GPA.2", "vip", "tok-2", Purchase.PurchaseState.PURCHASED, "8", "pl");
        PlayStore.addOwned("inapp", gem);
        PlayStore.addOwned("subs", vip);

        WELVIMEX.init(activity, "app1", "key1", "u1", false);

        assertTrue(WELVIMEXLogical.isInit);
        // Consuming and acknowledging finish asynchronously, so the test waits until the in-app
        // list is empty and the subscription is acknowledged.
        await(() -> owned("inapp").isEmpty() && vip.isAcknowledged());
        FtOrder row = row("7");
        assertEquals("1", row.getStatus());
        assertEquals("GPA.1", row.getC_order_id());
        assertEquals("tok-1", row.getC_token());
        assertEquals("u1", row.getUser_id());
        assertEquals("inapp", row.getType());
        assertEquals("subs", row("8").getType());
        // The subscription is acknowledged, not consumed, so it stays owned.
        assertEquals(1, owned("subs").size());
    }
}
