package com.games.gp.sdks.pay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.BillingService;

import org.json.JSONException;

import java.util.List;

/**
 * Talks to the store's billing service: setup, the purchases the user owns, the purchase flow through
 * the store's purchase screen, and consuming. The async calls hand their listener's callback to the
 * main looper.
 *
 * Signatures are not verified: the billing service here does not sign its purchases, so the public
 * key is not used.
 */
public class IabHelper {
    private static final String ITEM_TYPE_INAPP = "ITEM_TYPE_INAPP";
    private static final String ITEM_TYPE_SUBS = "ITEM_TYPE_SUBS";

    public boolean mSetupDone = false;
    public BillingService mService = null;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private String mDebugTag = "IabHelper";

    // the purchase flow waiting for its activity result
    private int mRequestCode;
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
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // There is no store app to bind to: the service object is taken from the billing service itself,
        // on the main looper, where a bound service's connection would arrive.
        mHandler.post(new Runnable() {
            public void run() {
                mService = BillingService.getInstance();
                mSetupDone = true;
                logDebug("Setup finished.");
                if (listener != null) listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
            }
        });
    }

    /**
     * The purchases the user owns, in-app goods and subscriptions. The billing service here has no
     * product catalog, so there are no sku details to query: querySkuDetails and moreSkus are not used.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws JSONException {
        Inventory inv = new Inventory();
        for (String itemType : new String[]{ITEM_TYPE_INAPP, ITEM_TYPE_SUBS}) {
            List<String> owned = mService.getPurchases(itemType);
            for (String purchaseData : owned) {
                inv.addPurchase(new Purchase(itemType, purchaseData));
            }
            logDebug("Owned items of type " + itemType + ": " + owned.size());
        }
        return inv;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        mHandler.post(new Runnable() {
            public void run() {
                Inventory inv = null;
                IabResult result;
                try {
                    inv = queryInventory(false, null);
                    result = new IabResult(true, "Inventory refresh successful.");
                } catch (JSONException e) {
                    logError("queryInventory: " + e);
                    result = new IabResult(false, "Error refreshing inventory (querying owned items).");
                }
                if (listener != null) listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        mHandler.post(new Runnable() {
            public void run() {
                IabResult result;
                if (mService.consumePurchase(purchase.getToken())) {
                    logDebug("Successfully consumed sku: " + purchase.getSku());
                    result = new IabResult(true, "Successful consume of sku " + purchase.getSku());
                } else {
                    logError("Error consuming sku " + purchase.getSku() + ": not owned");
                    result = new IabResult(false, "Error consuming sku " + purchase.getSku() + " (not owned)");
                }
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
     * flow's listener: paid with the purchase, or unpaid with no purchase. Returns false for any other
     * request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mRequestCode) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        String purchaseData = data == null ? null : data.getStringExtra(BillingService.INAPP_PURCHASE_DATA);
        logDebug("Purchase result: code " + resultCode + ", data " + purchaseData);
        IabResult result;
        Purchase purchase = null;
        if (resultCode != Activity.RESULT_OK || purchaseData == null) {
            result = new IabResult(false, "User canceled");
        } else {
            try {
                purchase = new Purchase(mPurchasingItemType, purchaseData);
                result = new IabResult(true, "Success");
            } catch (JSONException e) {
                logError("Failed to parse purchase data: " + e);
                result = new IabResult(false, "Failed to parse purchase data.");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                    OnIabPurchaseFinishedListener listener) {
        logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
        mRequestCode = requestCode;
        mPurchasingItemType = itemType;
        mPurchaseListener = listener;
        act.startActivityForResult(mService.getBuyIntent(mContext, sku, itemType), requestCode);
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(mDebugTag, msg);
    }

    private void logError(String msg) {
        Log.e(mDebugTag, "In-app billing error: " + msg);
    }
}
