package com.games.gp.sdks.pay.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by sku, as the billing service reported them.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    Inventory() {
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
