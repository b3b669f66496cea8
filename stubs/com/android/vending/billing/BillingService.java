// Stand-in for the store's in-app billing service (the store app is not here): a plain in-memory service object.
package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The billing service a client gets instead of binding to the store app. It answers that billing is
 * supported, hands out the Intent of the purchase screen, and keeps the purchases the user owns
 * (in memory, nothing at start) until they are consumed. Purchases are not signed: signatures are empty.
 */
public class BillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_DEVELOPER_ERROR = 5;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    static final String EXTRA_SKU = "sku";
    static final String EXTRA_TYPE = "type";
    static final String EXTRA_PAYLOAD = "developerPayload";

    private static final String SUBS = "ITEM_TYPE_SUBS";
    static final String UNSIGNED = "";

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

    public int isBillingSupported(String type) {
        return RESULT_OK;
    }

    /** The purchases of this type the user owns: their purchase data JSON and signatures. */
    public synchronized Bundle getPurchases(String type) {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (Owned owned : mOwned.values()) {
            if (owned.type.equals(type)) {
                data.add(owned.json);
                signatures.add(UNSIGNED);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, RESULT_OK);
        bundle.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
        bundle.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
        return bundle;
    }

    /** The Intent of the store's purchase screen for this sku, in the app's own package. */
    public Intent getBuyIntent(String packageName, String sku, String type, String developerPayload) {
        Intent intent = new Intent();
        intent.setClassName(packageName, PurchaseActivity.class.getName());
        intent.putExtra(EXTRA_SKU, sku);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_PAYLOAD, developerPayload);
        return intent;
    }

    public synchronized int consumePurchase(String token) {
        Iterator<Owned> it = mOwned.values().iterator();
        while (it.hasNext()) {
            Owned owned = it.next();
            if (owned.token.equals(token)) {
                if (SUBS.equals(owned.type)) return RESULT_DEVELOPER_ERROR; // subscriptions are not consumed
                it.remove();
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    /** A paid purchase: the user owns the sku from now on; returns its purchase data JSON. */
    synchronized String addPurchase(String packageName, String sku, String type, String developerPayload) throws JSONException {
        mOrderCount++;
        JSONObject data = new JSONObject();
        data.put("orderId", "order." + mOrderCount);
        data.put("packageName", packageName);
        data.put("productId", sku);
        data.put("purchaseTime", System.currentTimeMillis());
        data.put("purchaseState", 0);
        data.put("developerPayload", developerPayload == null ? "" : developerPayload);
        data.put("purchaseToken", UUID.randomUUID().toString());
        Owned owned = new Owned();
        owned.type = type;
        owned.token = data.getString("purchaseToken");
        owned.json = data.toString();
        mOwned.put(sku, owned);
        return owned.json;
    }
}
