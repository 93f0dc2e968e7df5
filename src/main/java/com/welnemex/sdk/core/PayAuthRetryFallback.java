package com.welnemex.sdk.core;

import com.welnemex.sdk.core.control.TradeFlow;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Force-update listener for PayAuthRetryCallback. Only onCancel continues to startPay; error and
 * success do nothing, so the callback is never called on those paths.
 */
class PayAuthRetryFallback implements ISDK.Callback<String> {
    final PayAuthRetryCallback owner;

    PayAuthRetryFallback(PayAuthRetryCallback outer) { owner = outer; }

    @Override
    public void onCancel() {
        PayAuthRetryCallback p = owner;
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
