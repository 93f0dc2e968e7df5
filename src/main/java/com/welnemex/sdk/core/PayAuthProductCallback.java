/*
 * Keeps the order fields until checkForceUpdatePay reports back, and PayAuthProductFallback reads
 * them directly from this object. The fields are final and set once in the constructor, so the
 * same values reach TradeFlow no matter how long the check takes.
 */
package com.welnemex.sdk.core;

import android.app.Activity;

import com.welnemex.sdk.core.control.ForceUpdateControl;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.callback.Callback;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Like PayAuthCallback, but also carries currentProductId to TradeFlow.startSubChangeOrder.
 * A successful authorisation leads to the force-update check; cancel and error go to the inner
 * callback if it is present.
 */
class PayAuthProductCallback implements ISDK.Callback<String> {
    final Core core;
    final Activity act;
    final String money;
    final String moneyType;
    final String gameName;
    final String serverId;
    final String serverName;
    final String roleId;
    final String roleName;
    final String roleLevel;
    final String goodsId;
    final String goodsName;
    final String goodsDesc;
    final String productId;
    final String productName;
    final String cpTradeSn;
    final String extData;
    /**
     * The only field that the other order callbacks lack; it is passed as the argument just before
     * the callback.
     */
    final String currentProductId;
    final ISDK.Callback callback;

    /**
     * currentProductId comes just before the callback, matching the startSubChangeOrder argument order. core
     * is stored but is not read within this class.
     */
    PayAuthProductCallback(Core outer, Activity activity, String moneyParam, String moneyTypeParam, String gameNameParam, String serverIdParam, String serverNameParam, String roleIdParam, String roleNameParam, String roleLevelParam, String goodsIdParam, String goodsNameParam, String goodsDescParam, String productIdParam, String productNameParam, String cpTradeSnParam, String extDataParam, String currentProductIdParam, ISDK.Callback innerCallback) {
        core = outer;
        act = activity;
        money = moneyParam;
        moneyType = moneyTypeParam;
        gameName = gameNameParam;
        serverId = serverIdParam;
        serverName = serverNameParam;
        roleId = roleIdParam;
        roleName = roleNameParam;
        roleLevel = roleLevelParam;
        goodsId = goodsIdParam;
        goodsName = goodsNameParam;
        goodsDesc = goodsDescParam;
        productId = productIdParam;
        productName = productNameParam;
        cpTradeSn = cpTradeSnParam;
        extData = extDataParam;
        currentProductId = currentProductIdParam;
        callback = innerCallback;
    }

    @Override
    public void onCancel() {
        Callback callbackLocal = callback;
        if (callbackLocal != null) {
            callbackLocal.onCancel();
        }

    }

    @Override
    public void onError(ErrorInfo error) {
        // Logged first, so the failure is recorded even when no inner callback is set.
        Core.CoreLog.error("Pay Permission Un Authorized ");
        Callback callbackLocal = callback;
        if (callbackLocal != null) {
            callbackLocal.onError(error);
        }

    }

    @Override
    public void onSuccess(String data) {
        // The data string is ignored; payment continues only from the fallback's onCancel, and its
        // other outcomes end silently.
        ForceUpdateControl.checkForceUpdatePay(act, new PayAuthProductFallback(this));
    }
}
