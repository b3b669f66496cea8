/*
 * Receives the result of a purchase or a subscription check.
 */
package com.games.gp.sdks.pay;

public interface PayCallback {
    public void OnSuccess(String goodsId);
    public void OnFail(String goodsId,String err);
}
