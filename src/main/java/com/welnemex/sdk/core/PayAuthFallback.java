package com.welnemex.sdk.core;

import com.welnemex.sdk.core.control.TradeFlow;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Listener for the force-update check before payment. Only a cancel continues to
 * TradeFlow.startPay with the stored order. Errors and successes end the flow with no callback.
 */
class PayAuthFallback implements ISDK.Callback<String> {
    final PayAuthCallback owner;

    PayAuthFallback(PayAuthCallback outer) { owner = outer; }

    @Override
    public void onCancel() {
        PayAuthCallback p = owner;
        TradeFlow.startPay(p.act, p.money, p.moneyType, p.gameName, p.serverId,
                p.serverName, p.roleId, p.roleName, p.roleLevel, p.goodsId,
                p.goodsName, p.goodsDesc, p.productId, p.productName, p.cpTradeSn,
                p.extData, p.callback);
    }

    @Override
    public void onError(ErrorInfo error) {
    }

    @Override
    public void onSuccess(String data) {
    }
}
