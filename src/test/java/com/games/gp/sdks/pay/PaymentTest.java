/*
 * Drives Payment's Buy and its subscription checks through a purchase screen that Robolectric
 * runs. PurchaseActivity is told in advance whether to answer paid. buy() follows the steps
 * Android takes: Payment starts the screen for a result, the screen finishes at once with its
 * answer, and that answer may be handed back to the game. owned() reads what BillingService lists
 * as bought across both item types, so a test can see what a fresh start consumes.
 */
package com.games.gp.sdks.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.PurchaseActivity;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private static final String NO_SERVER = "http://127.0.0.1:1";

    @Test
    public void setupConsumesOwnedGoodsRecordedAsBoughtButNotSubscriptions() {
        SDKMainActivity game = TestGame.start(NO_SERVER);
        // From here on, every purchase screen answers paid until it is told otherwise.
        PurchaseActivity.answerPaidForTest(true);
        buy(game, "gem", false, true);
        buy(game, "vip", true, true);
        // Paid at the store, but the game was gone before the answer came back.
        buy(game, "gem", false, false);
        buy(game, "coin", false, false);
        assertTrue(owned("gem") && owned("vip") && owned("coin"));

        // A fresh start runs billing setup again. Of the three owned goods, only gem was recorded
        // by a handed-back buy, so only gem is consumed. vip is a subscription, and coin was never
        // recorded.
        TestGame.start(NO_SERVER);
        assertFalse(owned("gem"));
        assertTrue(owned("vip") && owned("coin"));
    }

    @Test
    public void buyTellsUnityTheStoreAnswer() {
        SDKMainActivity game = TestGame.start(NO_SERVER);
        PurchaseActivity.answerPaidForTest(false);
        buy(game, "gold", false, true);
        assertTrue(TestGame.unity.contains("Shop.OnFail({\"goodsId\":\"gold\",\"msg\":\"User canceled\"})"));

        PurchaseActivity.answerPaidForTest(true);
        buy(game, "gold", false, true);
        buy(game, "month", true, true);
        assertTrue(TestGame.unity.contains("Shop.OnSuccess(gold)"));
        assertTrue(TestGame.unity.contains("Shop.OnSuccess(month)"));
        // _buy_goods appends a comma and the id for each handed-back paid purchase, in order: gold
        // then month gives ",gold,month". The canceled gold adds nothing.
        assertEquals(",gold,month", game.getPreferences(Activity.MODE_PRIVATE).getString("_buy_goods", ""));
        // gold, a one-time item, is consumed after the success; the subscription month stays
        // owned.
        assertFalse(owned("gold"));
        assertTrue(owned("month"));
    }

    @Test
    public void checkMonthValidateSucceedsOnlyForAnOwnedSubscription() {
        SDKMainActivity game = TestGame.start(NO_SERVER);
        Payment.CheckMonthValidate("m3", "Check");
        // Nothing is owned yet, so the check fails with msg -1 instead of the setup message.
        assertTrue(TestGame.heard("Check.OnFail({\"goodsId\":\"m3\",\"msg\":\"-1\"})", 2));

        PurchaseActivity.answerPaidForTest(true);
        buy(game, "m3", true, true);
        Payment.CheckMonthValidate("m3", "Check");
        assertTrue(TestGame.heard("Check.OnSuccess(m3)", 2));
    }

    @Test
    public void checkIsMonthValidateChecks() {
        TestGame.start(NO_SERVER);
        Payment.checkIsMonthValidate("m4", "Check");
        assertTrue(TestGame.heard("Check.OnFail({\"goodsId\":\"m4\",\"msg\":\"-1\"})", 2));
    }

    /** Unity's Buy; the store's screen runs as Android runs it, its answer handed back to the game if handBack. */
    private static void buy(Activity game, String goodsId, boolean month, boolean handBack) {
        Payment.Buy(goodsId, month, "Shop");
        // Idling runs the posted work that starts the purchase screen before the started
        // activities are read.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult asked;
        // Skips any other activity the game started for a result until the purchase request is
        // found.
        do {
            asked = shadowOf(game).getNextStartedActivityForResult();
        } while (asked.requestCode != Payment.REQUEST_BUY);
        // setup() runs create, start and resume. The screen must finish during these, with its
        // result already set.
        Activity screen = Robolectric.buildActivity(PurchaseActivity.class, asked.intent).setup().get();
        assertEquals(PurchaseActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        if (handBack) {
            // Delivers the screen's result code and intent to the game as the answer to this
            // request.
            shadowOf(game).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        // Idled again so that work posted while handling the result finishes before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean owned(String sku) {
        // Concatenating with a string turns both lists into text, so a single contains check
        // covers in-app and subscription purchases.
        String owned = "" + BillingService.getInstance().getPurchases("ITEM_TYPE_INAPP")
                + BillingService.getInstance().getPurchases("ITEM_TYPE_SUBS");
        // A sku counts as owned when some purchase's JSON contains a productId field with exactly
        // that quoted value.
        return owned.contains("\"productId\":\"" + sku + "\"");
    }
}
