// Stand-in for the store's purchase screen (the store app is not here): finishes at once with the store's answer.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The store's purchase screen. It answers unpaid (RESULT_CANCELED, as when the user leaves without
 * paying) unless a test has told it to answer paid: RESULT_OK with the purchase data JSON, the sku
 * owned in the BillingService from then on.
 */
public class PurchaseActivity extends Activity {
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
        if (sAnswerPaid && sku != null && type != null) {
            Intent answer = new Intent();
            answer.putExtra(BillingService.INAPP_PURCHASE_DATA, BillingService.getInstance().addPurchase(sku, type));
            // The answer carries no RESPONSE_CODE or INAPP_DATA_SIGNATURE extra, though Google
            // Play's purchase result has both.
            setResult(RESULT_OK, answer);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
