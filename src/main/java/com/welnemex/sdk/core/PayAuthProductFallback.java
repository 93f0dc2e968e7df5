package com.welnemex.sdk.core;

import com.welnemex.sdk.core.control.TradeFlow;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Force-update listener for PayAuthProductCallback. Only onCancel continues, calling
 * TradeFlow.startSubChangeOrder, which also takes currentProductId (the old sku). Error and success are dropped.
 */
class PayAuthProductFallback implements ISDK.Callback<String> {
    final PayAuthProductCallback owner;

    PayAuthProductFallback(PayAuthProductCallback outer) { owner = outer; }

    @Override
    public void onCancel() {
        PayAuthProductCallback p = owner;
        TradeFlow.startSubChangeOrder(p.act, p.money, p.moneyType, p.gameName, p.serverId,
                p.serverName, p.roleId, p.roleName, p.roleLevel, p.goodsId,
                p.goodsName, p.goodsDesc, p.productId, p.productName, p.cpTradeSn,
                p.extData, p.currentProductId, p.callback);
    }

    @Override
    public void onError(ErrorInfo error) {
    }

    @Override
    public void onSuccess(String data) {
    }
}
