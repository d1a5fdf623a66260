// Stand-in for the Play Store app behind Play Billing, in this process: its catalogue, the purchases
// this device owns and the purchase flow being shown. It sells nothing by itself: a flow ends
// unpaid (USER_CANCELED, no purchase) unless a test's own call set a Buyer for the next flow, and
// only such calls add owned purchases. A purchase carries the original JSON and the signature the
// test made with its own key; no key is shipped here.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayStore {

    /** Makes the purchase for one flow: the product and the ids the app gave the flow. */
    public interface Buyer {
        Purchase buy(String sku, String obfuscatedAccountId, String obfuscatedProfileId) throws Exception;
    }

    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final Map<String, String> ownedType = new LinkedHashMap<>();
    private static Buyer buyer;
    private static BillingFlowParams flow;
    private static PurchasesUpdatedListener flowListener;

    /** Empties the catalogue and the owned purchases, and drops the buyer and any open flow. */
    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        ownedType.clear();
        buyer = null;
        flow = null;
        flowListener = null;
    }

    public static synchronized void addSku(SkuDetails sku) {
        catalogue.put(sku.getSku(), sku);
    }

    /** A purchase this device already owns ("inapp" or "subs"), e.g. one never consumed. */
    public static synchronized void addOwned(String skuType, Purchase purchase) {
        owned.put(purchase.getPurchaseToken(), purchase);
        ownedType.put(purchase.getPurchaseToken(), skuType);
    }

    /** The buyer of the next flow only; without one the flow ends unpaid. */
    public static synchronized void setBuyer(Buyer nextBuyer) {
        buyer = nextBuyer;
    }

    static synchronized List<SkuDetails> skus(String type, List<String> ids) {
        List<SkuDetails> found = new ArrayList<>();
        for (String id : ids) {
            SkuDetails sku = catalogue.get(id);
            if (sku != null && sku.getType().equals(type)) {
                found.add(sku);
            }
        }
        return found;
    }

    static synchronized List<Purchase> owned(String type) {
        List<Purchase> found = new ArrayList<>();
        for (Map.Entry<String, Purchase> e : owned.entrySet()) {
            if (type.equals(ownedType.get(e.getKey()))) {
                found.add(e.getValue());
            }
        }
        return found;
    }

    static synchronized boolean consume(String token) {
        ownedType.remove(token);
        return owned.remove(token) != null;
    }

    /**
     * Nothing here refunds a purchase left unacknowledged, as Google Play does after three days.
     */
    static synchronized boolean acknowledge(String token) {
        Purchase p = owned.get(token);
        if (p != null) {
            p.acknowledged = true;
        }
        return p != null;
    }

    static synchronized void startFlow(BillingFlowParams params, PurchasesUpdatedListener listener) {
        flow = params;
        flowListener = listener;
    }

    /** Ends the open flow (ProxyBillingActivity calls it): the buyer's purchase, or unpaid. */
    static void finishFlow() {
        BillingFlowParams params;
        PurchasesUpdatedListener listener;
        Buyer flowBuyer;
        synchronized (PlayStore.class) {
            params = flow;
            listener = flowListener;
            flowBuyer = buyer;
            flow = null;
            buyer = null;
        }
        if (params == null) {
            return;
        }
        Purchase purchase = null;
        try {
            if (flowBuyer != null) {
                purchase = flowBuyer.buy(params.skuDetails.getSku(), params.obfuscatedAccountId, params.obfuscatedProfileId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (purchase == null) {
            listener.onPurchasesUpdated(BillingClient.result(BillingClient.BillingResponseCode.USER_CANCELED), null);
            return;
        }
        addOwned(params.skuDetails.getType(), purchase);
        listener.onPurchasesUpdated(BillingClient.result(BillingClient.BillingResponseCode.OK), Collections.singletonList(purchase));
    }
}
