package com.welnemex.sdk.core;

import com.welnemex.sdk.core.control.TradeFlow;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Force-update listener for PayAuthAltCallback. Only onCancel continues, and it goes to
 * subPriceChangeTipsPopUp rather than straight to payment. Error and success do nothing.
 */
class PayAuthAltFallback implements ISDK.Callback<String> {
    final PayAuthAltCallback owner;

    PayAuthAltFallback(PayAuthAltCallback outer) { owner = outer; }

    @Override
    public void onCancel() {
        PayAuthAltCallback p = owner;
        TradeFlow.subPriceChangeTipsPopUp(p.act, p.money, p.moneyType, p.gameName,
                p.serverId, p.serverName, p.roleId, p.roleName, p.roleLevel,
                p.goodsId, p.goodsName, p.goodsDesc, p.productId, p.productName,
                p.cpTradeSn, p.extData, p.callback);
    }

    @Override
    public void onError(ErrorInfo error) {
    }

    @Override
    public void onSuccess(String data) {
    }
}
