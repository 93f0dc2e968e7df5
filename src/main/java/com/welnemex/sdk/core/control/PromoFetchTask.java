/*
 * Runs off the UI thread and asks the registered listener, through TradeFlow.submitCpTradeSn, for
 * an order for the promo product. If an order comes back, it posts a PromoConsumeTask to the
 * activity's UI thread.
 */
package com.welnemex.sdk.core.control;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.session.IabOrderInfo;

/**
 * 促销兑换后台线程: 向CP获取订单信息
 */
class PromoFetchTask implements Runnable {

    final PromoCallback promoCallback;
    final String productId;

    PromoFetchTask(PromoCallback promoCallback, String productId) {
        this.promoCallback = promoCallback;
        this.productId = productId;
    }

    @Override
    public void run() {
        // 构造SDK订单
        IabOrderInfo iabOrderInfo = TradeFlow.submitCpTradeSn(productId);
        // A null order ends the redeem here with only a warning log, and no UI task is posted.
        if (null == iabOrderInfo) {
            BlackLog.showLogW("Redeem Promo Fail IabOrderInfo = null ~");
            return;
        }
        BlackLog.showLogI("Redeem Promo start notity and consume -> " + iabOrderInfo.toString());
        // The order goes back to the UI thread because redeemPromo shows loading UI and starts
        // requests from an activity.
        promoCallback.activity.runOnUiThread(new PromoConsumeTask(this, iabOrderInfo));
    }
}
