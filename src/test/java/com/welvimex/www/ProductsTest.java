/*
 * Checks product lookup through getProductItemsInfo in both callback forms: a map of PayProduct
 * keyed by id, and one JSON string for the Unity-style callback. Each test passes two id lists,
 * keeps the answer in a one-element array and waits with await until it is filled before
 * asserting.
 */
package com.welvimex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.welvimex.www.callbacks.GetProductsCallback;
import com.welvimex.www.callbacks.UntiyGetProductsCallback;
import com.welvimex.www.models.PayProduct;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;

public class ProductsTest extends PaymentTestBase {

    @Test
    public void productsInObjectForm() throws Exception {
        WELVIMEX.init(activity);
        // An array, because the anonymous callback can only capture effectively final locals.
        final Object[] got = new Object[1];
        WELVIMEX.getApi().getProductItemsInfo(activity, Arrays.asList("gem", "none"), Arrays.asList("vip"), new GetProductsCallback() {
            @Override
            public void onProductsInfo(Map<String, PayProduct> products) {
                got[0] = products;
            }

            @Override
            public void onFailed() {
                fail();
            }
        });
        await(() -> got[0] != null);
        @SuppressWarnings("unchecked")
        Map<String, PayProduct> products = (Map<String, PayProduct>) got[0];
        // TreeSet sorts the keys so the map's order doesn't matter; "none" was requested but must
        // be missing, so an unknown id is left out rather than failing the call.
        assertEquals("[gem, vip]", new TreeSet<>(products.keySet()).toString());
        JSONObject gem = products.get("gem").getJSONObject();
        // price holds the bare amount "4.99", while currencySymbol holds the formatted "$4.99".
        assertEquals("4.99", gem.getString("price"));
        assertEquals("$4.99", gem.getString("currencySymbol"));
        assertEquals("USD", gem.getString("currency"));
        assertEquals("Gem", gem.getString("title"));
    }

    @Test
    public void productsInUnityFormThroughTheInterface() throws Exception {
        WELVIMEX.init(activity);
        final String[] got = new String[1];
        WELVIMEX.getApi().getProductItemsInfo(activity, "{\"target\":[\"gem\"]}", "{\"target\":[\"vip\"]}", new UntiyGetProductsCallback() {
            @Override
            public void onProductsInfo(String products) {
                got[0] = products;
            }

            @Override
            public void onFailed() {
                // A marker instead of fail(): the JSON parse below throws on it, which fails the
                // test.
                got[0] = "failed";
            }
        });
        await(() -> got[0] != null);
        JSONObject json = new JSONObject(got[0]);
        // keys and values are parallel arrays: keys[i] must equal values[i].productId, here for
        // gem and vip.
        assertEquals(2, json.getJSONArray("keys").length());
        for (int i = 0; i < 2; i++) {
            assertEquals(json.getJSONArray("keys").getString(i), json.getJSONArray("values").getJSONObject(i).getString("productId"));
        }
    }
}
