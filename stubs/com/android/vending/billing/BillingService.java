// Stand-in for the store's in-app billing service (the store app is not here): a plain in-memory service object.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The billing service a client gets instead of binding to the store app. It hands out the Intent of
 * the purchase screen and keeps the purchases the user owns (in memory, nothing at start) until they
 * are consumed.
 */
public class BillingService {
    /** The purchase screen's result extra: the purchase data JSON of a paid purchase. */
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    static final String EXTRA_SKU = "sku";
    static final String EXTRA_TYPE = "type";

    private static final BillingService Instance = new BillingService();

    // owned purchases by sku
    private final Map<String, Owned> mOwned = new LinkedHashMap<String, Owned>();
    private int mOrderCount = 0;

    private static class Owned {
        String type;
        String token;
        String json;
    }

    private BillingService() {
    }

    public static BillingService getInstance() {
        return Instance;
    }

    /** The purchase data JSON of each purchase of this type the user owns. */
    public synchronized List<String> getPurchases(String type) {
        List<String> data = new ArrayList<String>();
        for (Owned owned : mOwned.values()) {
            if (owned.type.equals(type)) {
                data.add(owned.json);
            }
        }
        return data;
    }

    /** The Intent of the store's purchase screen for this sku of this type. */
    public Intent getBuyIntent(Context context, String sku, String type) {
        Intent intent = new Intent(context, PurchaseActivity.class);
        intent.putExtra(EXTRA_SKU, sku);
        intent.putExtra(EXTRA_TYPE, type);
        return intent;
    }

    /** Gives up the owned purchase of that token; false when none is owned. */
    public synchronized boolean consumePurchase(String token) {
        for (Map.Entry<String, Owned> entry : mOwned.entrySet()) {
            if (entry.getValue().token.equals(token)) {
                mOwned.remove(entry.getKey());
                return true;
            }
        }
        return false;
    }

    /** A paid purchase: the user owns the sku from now on; returns its purchase data JSON. */
    synchronized String addPurchase(String sku, String type) {
        mOrderCount++;
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("orderId", "order." + mOrderCount);
        data.put("productId", sku);
        data.put("purchaseTime", System.currentTimeMillis());
        data.put("purchaseState", 0);
        data.put("purchaseToken", UUID.randomUUID().toString());
        Owned owned = new Owned();
        owned.type = type;
        owned.token = (String) data.get("purchaseToken");
        // No signature goes with this JSON, and it has no packageName, unlike Google Play
        // billing's purchase data.
        owned.json = new JSONObject(data).toString();
        // Buying a sku that is already owned replaces its entry here, while Google Play refuses
        // such a purchase as ITEM_ALREADY_OWNED.
        mOwned.put(sku, owned);
        return owned.json;
    }
}
