package com.games.gp.sdks.pay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.BillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's billing service: setup, the purchases the user owns, the purchase flow through
 * the store's purchase screen, and consuming. The async calls hand their listener's callback to the
 * main looper.
 *
 * Signatures are not verified: the billing service here does not sign its purchases, so the public
 * key is only kept.
 */
public class IabHelper {
    private static final String ITEM_TYPE_INAPP = "ITEM_TYPE_INAPP";
    private static final String ITEM_TYPE_SUBS = "ITEM_TYPE_SUBS";

    public boolean mSetupDone = false;
    public BillingService mService = null;

    private final Context mContext;
    private final String mSignatureBase64;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private String mDebugTag = "IabHelper";

    // the purchase flow waiting for its activity result
    private int mRequestCode;
    private String mPurchasingSku;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        logDebug("Starting in-app billing setup.");
        // There is no store app to bind to: the service object is taken from the billing service itself,
        // on the main looper, where a bound service's connection would arrive.
        mHandler.post(new Runnable() {
            public void run() {
                BillingService service = BillingService.getInstance();
                IabResult result;
                if (service.isBillingSupported(ITEM_TYPE_INAPP) != BillingService.RESULT_OK
                        || service.isBillingSupported(ITEM_TYPE_SUBS) != BillingService.RESULT_OK) {
                    result = new IabResult(false, "Billing service unavailable on device.");
                } else {
                    mService = service;
                    mSetupDone = true;
                    result = new IabResult(true, "Setup successful.");
                }
                logDebug("Setup finished: " + result.getMessage());
                if (listener != null) listener.onIabSetupFinished(result);
            }
        });
    }

    /**
     * The purchases the user owns, in-app goods and subscriptions. The billing service here has no
     * product catalog, so there are no sku details to query: querySkuDetails and moreSkus are not used.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws JSONException {
        checkSetupDone("queryInventory");
        Inventory inv = new Inventory();
        queryPurchases(inv, ITEM_TYPE_INAPP);
        queryPurchases(inv, ITEM_TYPE_SUBS);
        return inv;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        mHandler.post(new Runnable() {
            public void run() {
                Inventory inv = null;
                IabResult result;
                try {
                    inv = queryInventory(false, null);
                    result = new IabResult(true, "Inventory refresh successful.");
                } catch (Exception e) {
                    logError("queryInventory: " + e);
                    result = new IabResult(false, "Error refreshing inventory (querying owned items).");
                }
                if (listener != null) listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        mHandler.post(new Runnable() {
            public void run() {
                IabResult result = consume(purchase);
                if (listener != null) listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener);
    }

    /**
     * Takes the purchase screen's result for the request code of the flow started last and tells that
     * flow's listener. Returns false for any other request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mRequestCode) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        String sku = mPurchasingSku;
        String itemType = mPurchasingItemType;
        mPurchaseListener = null;
        mPurchasingSku = null;
        mPurchasingItemType = null;

        IabResult result;
        Purchase purchase = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(false, "User canceled");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(false, "Purchase failed (unknown result code " + resultCode + ")");
        } else if (data == null) {
            result = new IabResult(false, "Purchase failed (no result data)");
        } else {
            int response = data.getIntExtra(BillingService.RESPONSE_CODE, BillingService.RESULT_OK);
            String purchaseData = data.getStringExtra(BillingService.INAPP_PURCHASE_DATA);
            logDebug("Purchase result for " + sku + ": response " + response + ", data " + purchaseData);
            if (response == BillingService.RESULT_USER_CANCELED) {
                result = new IabResult(false, "User canceled");
            } else if (response != BillingService.RESULT_OK) {
                result = new IabResult(false, "Purchase failed (response " + response + ")");
            } else if (purchaseData == null) {
                result = new IabResult(false, "Purchase failed (no purchase data)");
            } else {
                try {
                    purchase = new Purchase(itemType, purchaseData);
                    result = new IabResult(true, "Success");
                } catch (JSONException e) {
                    logError("Failed to parse purchase data: " + e);
                    result = new IabResult(false, "Failed to parse purchase data.");
                }
            }
        }
        if (purchase == null) purchase = askedFor(sku, itemType);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                    OnIabPurchaseFinishedListener listener) {
        if (!mSetupDone) {
            logError("launchPurchaseFlow: IAB helper is not set up.");
            if (listener != null) {
                listener.onIabPurchaseFinished(new IabResult(false, "IAB helper is not set up."),
                        askedFor(sku, itemType));
            }
            return;
        }
        logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
        Intent buyIntent = mService.getBuyIntent(mContext.getPackageName(), sku, itemType, "");
        mRequestCode = requestCode;
        mPurchasingSku = sku;
        mPurchasingItemType = itemType;
        mPurchaseListener = listener;
        act.startActivityForResult(buyIntent, requestCode);
    }

    private void queryPurchases(Inventory inv, String itemType) throws JSONException {
        Bundle owned = mService.getPurchases(itemType);
        int response = owned.getInt(BillingService.RESPONSE_CODE);
        if (response != BillingService.RESULT_OK) {
            throw new IllegalStateException("getPurchases(" + itemType + ") answered " + response);
        }
        ArrayList<String> dataList = owned.getStringArrayList(BillingService.INAPP_PURCHASE_DATA_LIST);
        if (dataList == null) return;
        for (String purchaseData : dataList) {
            inv.addPurchase(new Purchase(itemType, purchaseData));
        }
        logDebug("Owned items of type " + itemType + ": " + dataList.size());
    }

    private IabResult consume(Purchase purchase) {
        if (purchase == null) return new IabResult(false, "Nothing to consume.");
        if (ITEM_TYPE_SUBS.equals(purchase.getItemType())) {
            return new IabResult(false, "Items of type '" + ITEM_TYPE_SUBS + "' can't be consumed.");
        }
        String token = purchase.getToken();
        if (token == null || token.length() == 0) {
            return new IabResult(false, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        int response = mService.consumePurchase(token);
        if (response != BillingService.RESULT_OK) {
            logError("Error consuming sku " + purchase.getSku() + ": response " + response);
            return new IabResult(false, "Error consuming sku " + purchase.getSku() + " (response " + response + ")");
        }
        logDebug("Successfully consumed sku: " + purchase.getSku());
        return new IabResult(true, "Successful consume of sku " + purchase.getSku());
    }

    // the purchase a failed flow reports: only the sku that was asked for
    private Purchase askedFor(String sku, String itemType) {
        try {
            JSONObject o = new JSONObject();
            o.put("productId", sku);
            return new Purchase(itemType, o.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(mDebugTag, msg);
    }

    private void logError(String msg) {
        Log.e(mDebugTag, "In-app billing error: " + msg);
    }
}
