/*
 * Checks reissuePurchase over rows stored in the local FTPDBUtil table. A row whose id came from
 * serverOrder comes back in the "target" array with status "0" and ext "pl". The row with id "x"
 * is left out, and afterwards no row for user "u1" remains.
 */
package com.welvimex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvimex.www.callbacks.ReissueCallbackForUnity;
import com.welvimex.www.db.FTPDBUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ReissueTest extends PaymentTestBase {

    @Test
    public void storedPaidOrdersAreCheckedAndOthersDropped() throws Exception {
        WELVIMEX.init(activity, "app1", "key1", "u1", false);
        String id = serverOrder("gem", "inapp");
        storeRow(id, "1", "GPA.5", "tok-5");
        storeRow("x", "2", "GPA.6", "tok-6");
        final String[] got = new String[1];
        // The cast picks the Unity form of the callback, which gets the whole answer as one JSON
        // string.
        WELVIMEX.getApi().reissuePurchase(activity, (ReissueCallbackForUnity) results -> got[0] = results);
        await(() -> got[0] != null);

        JSONArray target = new JSONObject(got[0]).getJSONArray("target");
        assertEquals(1, target.length());
        assertEquals(id, target.getJSONObject(0).getString("id"));
        assertEquals("0", target.getJSONObject(0).getString("status"));
        assertEquals("pl", target.getJSONObject(0).getString("ext"));
        assertTrue(FTPDBUtil.getInstance().selectOrderByUserId("u1").isEmpty());
    }
}
