/*
 * Calls Payment's buy and month-check methods while billing is not set up. Each call must answer
 * its Unity callback object with OnFail, carrying the goods id and the fixed setup-failure
 * message.
 */
package com.games.gp.sdks.pay;

import static org.junit.Assert.assertTrue;

import com.games.gp.sdks.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentBeforeSetupTest {
    @Test
    public void callsBeforeTheSetupFail() {
        // Cleared first, so the checks below can only match answers from this test's calls.
        TestGame.unity.clear();
        // Unity's scripts may call before the game's activity has set billing up (its own
        // process; the other Payment tests' starts leave billing set up).
        Payment.Buy("gold", "Shop");
        Payment.Buy("vip", true, "Shop");
        Payment.CheckMonthValidate("vip", "Check");
        // The two-argument Buy and the subscription Buy answer in the same shape, differing only
        // in goods id.
        assertTrue(TestGame.unity.contains("Shop.OnFail({\"goodsId\":\"gold\",\"msg\":\"初始化失败\"})"));
        assertTrue(TestGame.unity.contains("Shop.OnFail({\"goodsId\":\"vip\",\"msg\":\"初始化失败\"})"));
        assertTrue(TestGame.unity.contains("Check.OnFail({\"goodsId\":\"vip\",\"msg\":\"初始化失败\"})"));
    }
}
