/*
 * Carries the product ID and result callback of one queued payment request.
 */
package com.games.gp.sdks.pay;

public class BuyInfo {
    public PayCallback callback;
    public String goodsId;
}
