// Stand-in for the store's purchase screen (the store app is not here): finishes at once with the store's answer.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;

/**
 * The store's purchase screen. It answers unpaid (USER_CANCELED) unless a test has told it to answer
 * paid; a paid answer carries the purchase data JSON and makes the sku owned in the BillingService.
 */
public class PurchaseActivity extends Activity {
    private static final String TAG = "PurchaseActivity";
    private static volatile boolean sAnswerPaid = false;

    /** Test only: makes the screen answer paid (true) or unpaid (false, the default). */
    public static void answerPaidForTest(boolean paid) {
        sAnswerPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String sku = request.getStringExtra(BillingService.EXTRA_SKU);
        String type = request.getStringExtra(BillingService.EXTRA_TYPE);
        String payload = request.getStringExtra(BillingService.EXTRA_PAYLOAD);

        Intent answer = new Intent();
        if (sAnswerPaid && sku != null && type != null) {
            try {
                String data = BillingService.getInstance().addPurchase(getPackageName(), sku, type, payload);
                answer.putExtra(BillingService.RESPONSE_CODE, BillingService.RESULT_OK);
                answer.putExtra(BillingService.INAPP_PURCHASE_DATA, data);
                answer.putExtra(BillingService.INAPP_DATA_SIGNATURE, BillingService.UNSIGNED);
            } catch (JSONException e) {
                Log.e(TAG, "purchase of " + sku + " failed", e);
                answer.putExtra(BillingService.RESPONSE_CODE, BillingService.RESULT_DEVELOPER_ERROR);
            }
        } else {
            answer.putExtra(BillingService.RESPONSE_CODE, BillingService.RESULT_USER_CANCELED);
        }
        setResult(RESULT_OK, answer);
        finish();
    }
}
