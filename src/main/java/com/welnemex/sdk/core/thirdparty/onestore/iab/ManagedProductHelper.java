/*
 * Runs one ONE store in-app purchase as a chain of asynchronous steps: startBuy builds and
 * connects a PurchaseClient, then billing support is checked, the user is signed in, owned in-app
 * items are queried, and finally the purchase flow is launched. Each step's success callback
 * starts the next one. Billing, login and purchase failures go to onError2, which reports to the
 * stored callback and calls destroy; query failures instead fall through to launchOrder. If the
 * ordered product is already owned, that purchase is handed to PurchaseDataHelper and no new
 * purchase is made. The host activity must forward onActivityResult so the client can deliver
 * login and purchase results to the pending listeners, and the purchaseClient and callback fields
 * are shared by every step until destroy clears the client.
 */
package com.welnemex.sdk.core.thirdparty.onestore.iab;

import android.app.Activity;
import android.content.Intent;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.core.session.IabOrderInfo;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.core.thirdparty.onestore.OneStoreApi;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagedProductHelper {
    private final String tag = "ManagedProductHelper";
    /**
     * Created in startBuy and set back to null by destroy, so null here means the flow has not
     * started or has already ended.
     */
    private PurchaseClient purchaseClient;
    /**
     * Receives the outcome of the current purchase; it is not cleared by destroy, so the next
     * startBuy simply replaces it.
     */
    private ISDK.Callback<String> callback;
    private final boolean enabled = false;

    /**
     * Third step, reached once billing is supported: asks the store to sign the user in, and the
     * result comes back through onActivityResult with REQUEST_CODE_LOGIN_FLOW. Success moves on to
     * checkPurchases; each error kind maps to its own ErrorCodes value and ends the flow through
     * onError2.
     */
    private void checkLoginFlow(final Activity activity, final IabOrderInfo iabPayData){
        BlackLog.showLogD(tag, "checkLoginFlow called");
        final Activity act = activity;

        purchaseClient.launchLoginFlowAsync(OneStoreApi.IAP_API_VERSION, activity, OneStoreApi.REQUEST_CODE_LOGIN_FLOW, new PurchaseClient.LoginFlowListener() {

            @Override
            public void onSuccess() {
                BlackLog.showLogD(tag, "launchLoginFlowAsync onSuccess");
                checkPurchases(act, iabPayData);
            }

            @Override
            public void onError(IapResult result) {
                if(result != null) {
                    BlackLog.showLogE(tag, "launchLoginFlowAsync onError -> " + result.toString());
                    // The store's own code and description are passed through unchanged, so the
                    // caller sees the store's reason.
                    onError2(act, new ErrorInfo(result.getCode(), result.getDescription()));
                }
                else{
                    BlackLog.showLogW(tag, "launchLoginFlowAsync onError -> Null");
                    // With no result object there is nothing to copy, so a generic unknown error
                    // is reported.
                    onError2(act, ErrorCodes.ERROR_UNKNOWN);
                }
            }

            @Override
            public void onErrorRemoteException() {
                BlackLog.showLogE(tag, "launchLoginFlowAsync onErrorRemoteException");
                onError2(act, ErrorCodes.ERROR_ONE_STORE_REMOTE);
            }

            @Override
            public void onErrorSecurityException() {
                BlackLog.showLogE(tag, "launchLoginFlowAsync onErrorNeedUpdateException");
                onError2(act, ErrorCodes.ERROR_ONE_STORE_SECURITY);
            }

            @Override
            public void onErrorNeedUpdateException() {
                BlackLog.showLogE(tag, "launchLoginFlowAsync onErrorNeedUpdateException");
                onError2(act, ErrorCodes.ERROR_ONE_STORE_UPDATE_NEEDED);
            }
        });
    }


    /**
     * Looks for an owned, unconsumed in-app item with the ordered product id before charging
     * again. The first match is passed to PurchaseDataHelper together with this helper and the
     * client, and no purchase flow is started; with no match, or after any query error, the flow
     * continues to launchOrder, so a failed query never blocks buying.
     */
    private void checkPurchases(final Activity activity, final IabOrderInfo iabPayData){
        BlackLog.showLogD(tag, "checkPurchases called");
        final Activity act = activity;
        // After destroy the client is gone, so the flow ends here with an error instead of
        // querying.
        if(purchaseClient==null){
            onError2(act, ErrorCodes.ERROR_PURCHASE_CLIENT_NULL);
            return;
        }

        if(iabPayData.productId.startsWith("sub_"))
        {
            onError2(act, ErrorCodes.ERROR_PRODUCT_TYPE);
        }

        purchaseClient.queryPurchasesAsync(5, "inapp", new PurchaseClient.QueryPurchaseListener(){
            @Override
            public void onSuccess(List<PurchaseData> purchases, String ProductType) {
                BlackLog.showLogD(tag, "PurchasesResult -> onSuccess ProductType: "+ProductType+"List<PurchaseData> :" + purchases);
                boolean notice = false;
                // A null or empty list leaves notice false, which leads straight to launchOrder.
                if(purchases!=null && purchases.size()>0){
                    for (PurchaseData purchaseData : purchases) {
                        String productId = purchaseData.getProductId();
                        // Example: an order for "gem_100" with owned items [gem_50, gem_100] stops
                        // at the second entry and hands it over; with only [gem_50] a new purchase
                        // is launched.
                        if(productId.equals(iabPayData.productId)){
                            BlackLog.showLogD(tag, "purchaseData.getProductId() : "+productId);
                            notice = true;
                            PurchaseDataHelper.notifyNoConsumePurchaseToSdkServer(act,ManagedProductHelper.this,purchaseClient,purchaseData,iabPayData);
                            // Only the first matching purchase is handed over.
                            break;
                        }
                    }
                }
                if(!notice){
                    launchOrder(activity, iabPayData);
                }
            }

            @Override
            public void onError(IapResult result) {
                BlackLog.showLogE(tag, "queryPurchasesAsync onError -> " + (result == null ? "Null" : result.toString()));
                // Query errors are not treated as fatal; the purchase is attempted anyway.
                launchOrder(activity, iabPayData);
            }

            @Override
            public void onErrorRemoteException() {
                BlackLog.showLogE(tag, "queryPurchasesAsync onErrorRemoteException");
                launchOrder(activity, iabPayData);
            }

            @Override
            public void onErrorSecurityException() {
                BlackLog.showLogE(tag, "queryPurchasesAsync onErrorRemoteException");
                launchOrder(activity, iabPayData);
            }

            @Override
            public void onErrorNeedUpdateException() {
                BlackLog.showLogE(tag, "queryPurchasesAsync onErrorRemoteException");
                launchOrder(activity, iabPayData);
            }
        });
    }

    /**
     * Second step, reached after the service connects: confirms the store supports billing and, on
     * success, moves on to checkLoginFlow. Every failure kind ends the flow through onError2 with
     * a matching error.
     */
    private void checkBillingSupported(final Activity activity, final IabOrderInfo iabPayData){
        BlackLog.showLogD(tag, "checkBillingSupported called");
        final Activity act = activity;

        purchaseClient.isBillingSupportedAsync(5, new PurchaseClient.BillingSupportedListener() {
            @Override
            public void onSuccess() {
                BlackLog.showLogD(tag, "isBillingSupportedAsync onSuccess");
                checkLoginFlow(act,iabPayData);
            }

            @Override
            public void onError(IapResult result) {
                if(result != null) {
                    BlackLog.showLogE(tag, "isBillingSupportedAsync onError -> " + result.toString());
                    // Same mapping as in the login step: the store's code and description become
                    // the ErrorInfo.
                    onError2(act, new ErrorInfo(result.getCode(), result.getDescription()));
                }
                else{
                    BlackLog.showLogW(tag, "isBillingSupportedAsync onError -> Null");
                    onError2(act, ErrorCodes.ERROR_UNKNOWN);
                }
            }

            @Override
            public void onErrorRemoteException() {
                BlackLog.showLogE(tag, "isBillingSupportedAsync onErrorRemoteException");
                onError2(act, ErrorCodes.ERROR_ONE_STORE_REMOTE);
            }

            @Override
            public void onErrorSecurityException() {
                BlackLog.showLogE(tag, "isBillingSupportedAsync onErrorSecurityException");
                onError2(act, ErrorCodes.ERROR_ONE_STORE_SECURITY);
            }

            @Override
            public void onErrorNeedUpdateException() {
                BlackLog.showLogE(tag, "isBillingSupportedAsync onErrorNeedUpdateException");
                onError2(act, ErrorCodes.ERROR_ONE_STORE_UPDATE_NEEDED);
            }
        });
    }

    /**
     * 发起内购
     */
    public void startBuy(final Activity activity, final IabOrderInfo iabPayData, ISDK.Callback<String> iCallback) {
        // Entry point: stores the callback, builds a new client with the license key from
        // GameConfig and connects it; the rest of the chain only starts from onConnected.
        BlackLog.showLogD(tag, "startBuy called");
        final Activity act = activity;
        // Stored before connecting so that every later error or success path can reach it.
        this.callback = iCallback;

        purchaseClient = new PurchaseClient(activity, GameConfig.getOneStoreLicenseKey());

        purchaseClient.connect(new PurchaseClient.ServiceConnectionListener() {
            @Override
            public void onConnected() {
                BlackLog.showLogD(tag, "Service connected");
                // A connected service is the precondition for every later client call in the
                // chain.
                checkBillingSupported(activity, iabPayData);
            }

            @Override
            public void onErrorNeedUpdateException() {
                // This path shows a notice and opens the store's update or install flow; it does
                // not go through onError2, so neither the callback nor destroy is invoked from
                // here.
                BlackLog.showLogW(tag, "connect onError, 需要更新ONE store客户端");
                CustomLog.Toast(act, R.string.vsdk_onestore_update_or_installflow_notice,true);
                PurchaseClient.launchUpdateOrInstallFlow(act);
            }

            @Override
            public void onDisconnected() {
                // Disconnection is only logged; the flow state is left as it is.
                BlackLog.showLogI(tag, "Service disconnected");
            }
        });
    }

    /**
     * Delivers success on the UI thread after a one-second wait: builds a JSON object with
     * pay_type and the order's trade number, extra data, store product id and goods id, passes its
     * string to the callback, then calls destroy. A null order yields JSON holding only pay_type.
     */
    void onSuccessComplete(Activity activity, final IabOrderInfo iabPayData){
        BlackLog.showLogD(tag, "onSuccessComplete called");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BlackLog.showLogD(tag, "onSuccess() ProductId:" + (iabPayData == null ? "" : iabPayData.productId));
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    JSONObject j = new JSONObject();
                    try {
                        j.put("pay_type", "google");
                        if (iabPayData != null) {
                            j.put("cp_trade_sn", iabPayData.cpTradeSn);
                            j.put("ext_data", iabPayData.extData);
                            j.put("third_goods_id", iabPayData.productId);
                            j.put("goods_id", iabPayData.goodsId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(j.toString());
                }
                //已经处理，释放资源
                ManagedProductHelper.this.destroy();
            }
        });
    }

    /**
     * Final step: starts the store's purchase screen for the order, and its result returns through
     * onActivityResult with REQUEST_CODE_IN_APP_PURCHASE. A successful purchase whose product id
     * matches the order is passed to PurchaseDataHelper; errors end the flow through onError2.
     */
    void launchOrder(final Activity activity, final IabOrderInfo iabPayData){
        BlackLog.showLogD(tag, "launchOrder called");
        final Activity act = activity;
        String userId = iabPayData.userId;
        String productId = iabPayData.productId;
        String productName = iabPayData.productName;
        String productType = "inapp";
        // Example: "sub_monthly" is launched as "subs", while "gem_100" stays "inapp".
        if(productId.startsWith("sub_")){
            productType = "subs";
        }
        // The orderId is sent as the developer payload so the server can match the store purchase
        // to the order. The request code must match the purchase branch in onActivityResult.
        String developerPayLoad = iabPayData.orderId;
        // Once destroy has cleared the client, no purchase flow is started and nothing more
        // happens on this path.
        if(purchaseClient!=null) {
            purchaseClient.launchPurchaseFlowAsync(OneStoreApi.IAP_API_VERSION, activity, OneStoreApi.REQUEST_CODE_IN_APP_PURCHASE, productId, productName, productType, developerPayLoad, userId, false,
                    new PurchaseClient.PurchaseFlowListener() {
                @Override
                public void onSuccess(PurchaseData purchaseData) {
                    BlackLog.showLogD(tag, "launchPurchaseFlowAsync -> onSuccess");
                    // A success callback without purchase data cannot be matched to the order, so
                    // it is reported as an error.
                    if (purchaseData == null) {
                        onError2(act, ErrorCodes.ERROR_UNKNOWN);
                    } else {
                        BlackLog.showLogD(tag, "launchPurchaseFlowAsync onSuccess -> purchaseData = " + purchaseData.toString());
                        // A purchase for a different product id than the order's is neither
                        // forwarded nor reported.
                        if (iabPayData.productId.equals(purchaseData.getProductId())) {
                            PurchaseDataHelper.notifyCurrentInAppPurchaseToSdkServer(act, ManagedProductHelper.this, purchaseClient,purchaseData, iabPayData);
                        }
                    }
                }

                @Override
                public void onError(IapResult result) {
                    if(result != null) {
                        BlackLog.showLogE(tag, "launchPurchaseFlowAsync onError -> " + result.toString());
                        onError2(act, new ErrorInfo(result.getCode(), result.getDescription()));
                    }
                    else{
                        BlackLog.showLogW(tag, "launchPurchaseFlowAsync onError -> Null");
                        onError2(act, ErrorCodes.ERROR_UNKNOWN);
                    }
                }

                @Override
                public void onErrorRemoteException() {
                    BlackLog.showLogE(tag, "launchPurchaseFlowAsync onErrorRemoteException");
                    onError2(act, ErrorCodes.ERROR_ONE_STORE_REMOTE);
                }

                @Override
                public void onErrorSecurityException() {
                    BlackLog.showLogE(tag, "launchPurchaseFlowAsync onErrorSecurityException");
                    onError2(act, ErrorCodes.ERROR_ONE_STORE_SECURITY);
                }

                @Override
                public void onErrorNeedUpdateException() {
                    BlackLog.showLogE(tag, "launchPurchaseFlowAsync onErrorNeedUpdateException");
                    onError2(act, ErrorCodes.ERROR_ONE_STORE_UPDATE_NEEDED);
                }

            });
        }
    }

    /**
     * 支付结果处理
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Must be called from the host activity's onActivityResult. For the purchase and login
        // request codes, RESULT_OK hands the intent to the client, which then fires the pending
        // purchase or login listener. Any other result code ends the flow with ERROR_UNKNOWN, and
        // other request codes are ignored.
        BlackLog.showLogD(tag,"onActivityResult resultCode " + resultCode);
        if (requestCode == OneStoreApi.REQUEST_CODE_IN_APP_PURCHASE) { //这是支付操作的结果
            if (resultCode == Activity.RESULT_OK) {//支付成功
                if(purchaseClient!=null){//处理结果，会回调launchPurchaseFlowAsync
                    // A false return is only logged; no callback or destroy follows from this
                    // branch.
                    if (purchaseClient.handlePurchaseData(data)) {
                        BlackLog.showLogI(tag, "onActivityResult handlePurchaseData success");
                    } else {
                        BlackLog.showLogW(tag, "onActivityResult handlePurchaseData fail");
                    }
                }
                else {
                    onError2(activity, ErrorCodes.ERROR_UNKNOWN);
                }
            } else {//支付取消
                BlackLog.showLogD(tag, "onActivityResult user canceled");
                onError2(activity, ErrorCodes.ERROR_UNKNOWN);
            }
        }
        else if (requestCode == OneStoreApi.REQUEST_CODE_LOGIN_FLOW) {//这是登陆的结果
            if(resultCode == Activity.RESULT_OK){//登录成功
                if(purchaseClient!=null){//同上，处理结果
                    // As with purchases, a false return is only logged and the login listener
                    // decides the outcome.
                    if (purchaseClient.handleLoginData(data)){
                        BlackLog.showLogI(tag, "onActivityResult handleLoginData success");
                    }
                    else{
                        BlackLog.showLogW(tag, "onActivityResult handleLoginData fail");
                    }
                }
                else {
                    onError2(activity, ErrorCodes.ERROR_UNKNOWN);
                }
            }
            else {//登录取消
                BlackLog.showLogD(tag, "onActivityResult user canceled");
                onError2(activity, ErrorCodes.ERROR_UNKNOWN);
            }
        }
    }

    /**
     * Lets PurchaseDataHelper consume a purchase through this helper's client. It returns false
     * when the client has already been destroyed; true only means the request was sent, and the
     * result arrives through the given listener.
     */
    public boolean launchConsume(PurchaseData purchaseData, PurchaseClient.ConsumeListener consumeListener){
        BlackLog.showLogD(tag,"launchConsume called");

        if(purchaseClient==null){
            return false;
        }
        purchaseClient.consumeAsync(5,purchaseData,consumeListener);
        return true;
    }

    /**
     * Can be called more than once: later calls find a null client and only log a warning. Every
     * success, cancel and error path ends here.
     */
    public void destroy(){
        BlackLog.showLogD(tag, "destroy called");
        if(purchaseClient==null){
            BlackLog.showLogW(tag, "PurchaseClient is not initialized");
            return;
        }
        // Releases the store service connection before the reference is dropped.
        purchaseClient.terminate();

        purchaseClient = null;
    }

    /**
     * 支付取消
     */
    void onCancel2(final Activity activity) {
        // Runs on the UI thread so the callback is always invoked there, then calls destroy.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BlackLog.showLogW(tag, "onCancel() called in thread " + Thread.currentThread().getId());
                if (callback != null) {
                    callback.onCancel();
                }

                ManagedProductHelper.this.destroy();
            }
        });
    }

    /**
     * 支付失败
     */
    void onError2(final Activity activity, final ErrorInfo error) {
        // Reports a failure on the UI thread: the callback gets the error and LogReportControl
        // records it. A null error skips both, but destroy still runs, so the flow always ends.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    BlackLog.showLogE(tag, "onError() State:" + error.getState() + " Msg:"+error.getMsg());
                    if (callback != null) {
                        callback.onError(error);
                    }

                    LogReportControl.reportUserPayError(activity,error);
                }
                ManagedProductHelper.this.destroy();
            }
        });
    }
}
