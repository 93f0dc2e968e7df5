/*
 * Runs on the UI thread after PromoFetchTask has built the order. It passes the activity and
 * purchase held by that task's PromoCallback, together with the order, to TradeFlow.redeemPromo.
 */
package com.welnemex.sdk.core.control;

import com.welnemex.sdk.core.session.IabOrderInfo;

/**
 * 促销兑换主线程任务: 通知并消耗购买
 */
class PromoConsumeTask implements Runnable {

    final PromoFetchTask fetchTask;
    final IabOrderInfo iabOrderInfo;

    PromoConsumeTask(PromoFetchTask fetchTask, IabOrderInfo iabOrderInfo) {
        this.fetchTask = fetchTask;
        this.iabOrderInfo = iabOrderInfo;
    }

    @Override
    public void run() {
        TradeFlow.redeemPromo(fetchTask.promoCallback.activity, iabOrderInfo, fetchTask.promoCallback.purchase);
    }
}
