/*
 * Runs one Google Play in-app purchase and reports its outcome through a single caller callback.
 * startPurchase builds a new BillingClient and connects it. Once setup succeeds,
 * checkExistingPurchases looks for an owned copy of the requested product and hands any match to
 * IabPurchaseHelper; otherwise launchBillingFlow fetches the product details and opens the Play
 * purchase screen. The result of that screen arrives in the PurchasesUpdatedListener, which passes
 * the matching purchase to IabPurchaseHelper. The callback and billingClient fields are shared by
 * all these steps and replaced on every startPurchase call, and each notify method posts its
 * result to the UI thread before calling the callback.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.black.tools.algorithm.Base64;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.session.IabOrderInfo;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.core.thirdparty.google.GoogleApi;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper {

    private final String TAG = "IabHelper";
    /**
     * Client for the purchase in progress, created in startPurchase and then used by
     * checkExistingPurchases, launchBillingFlow and the IabPurchaseHelper calls; a later
     * startPurchase replaces it.
     */
    private BillingClient billingClient;
    /**
     * Callback of the latest startPurchase call; every notify method reports to it, so a second
     * purchase started before the first ends receives the first one's later results.
     */
    private ISDK.Callback<String> callback;
    /**
     * Product type for both the owned-purchase query and the purchase flow; it is set to INAPP and
     * not reassigned in this class.
     */
    private String skuType = BillingClient.SkuType.INAPP;

    public void startPurchase(final Activity act, final IabOrderInfo iabPayData, final ISDK.Callback<String> callback) {
        this.callback = callback;
        // enablePendingPurchases is set on the builder, and the listener receives the result of
        // the purchase screen opened by launchBillingFlow.
        billingClient = BillingClient.newBuilder(act).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                int responseCode = billingResult.getResponseCode();
                BlackLog.showLogD(TAG, "onPurchasesUpdated -> responseCode:" + responseCode);
                // On OK, only the first non-null purchase whose sku equals the requested productId
                // is passed on, and the method then returns; if no purchase matches, no callback
                // is made.
                if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (purchase == null) {
                            continue;
                        }
                        BlackLog.showLogD(TAG, "purchase -> " + purchase.toString() + " isAutoRenewing -> " + purchase.isAutoRenewing());
                        if (iabPayData.productId.equals(purchase.getSku())) {
                            IabPurchaseHelper.notifyCurrentInAppPurchase(act, BillingHelper.this, billingClient, purchase, iabPayData);
                            return;
                        }
                    }
                } else {
                    // ITEM_NOT_OWNED and ITEM_ALREADY_OWNED are only logged and do not reach the
                    // callback; the other codes end the purchase through notifyError or
                    // notifyCancel.
                    if (responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                        BlackLog.showLogE(TAG, "buyInapp purchases ITEM_NOT_OWNED");
                    } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        BlackLog.showLogD(TAG, "ITEM_ALREADY_OWNED" + " productId -> " + iabPayData.productId);
                    } else if (responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
                        BlackLog.showLogE(TAG, "Requested product is not available for purchases");
                        notifyError(act, new ErrorInfo(responseCode, "Requested product is not available for purchases"));
                    } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                        // A user cancel goes to onCancel and, unlike errors, is not sent to the
                        // pay error report.
                        notifyCancel(act);
                    } else if (responseCode == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                        BlackLog.showLogE(TAG, "buyInapp DEVELOPER_ERROR");
                        notifyError(act, new ErrorInfo(responseCode, "buyInapp purchases DEVELOPER_ERROR"));
                    } else {
                        BlackLog.showLogE(TAG, "buyInapp purchases fail");
                        notifyError(act, new ErrorInfo(responseCode, "buyInapp purchases fail"));
                    }
                }

            }
        }).build();
        // Setup is asynchronous, so the owned-purchase check and the purchase flow start only
        // after onBillingSetupFinished reports OK.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    BlackLog.showLogE(TAG, "startConnection -> onBillingSetupFinished responseCode: " + responseCode);
                    // A failed setup ends the purchase here, with the setup response code as the
                    // error state.
                    notifyError(act, new ErrorInfo(responseCode, "buyInapp billing setup fail"));
                } else {
                    BlackLog.showLogD(TAG, "startConnection -> onBillingSetupFinished responseCode: " + responseCode);
                    checkExistingPurchases(act, iabPayData);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; the connection is not restarted here.
                BlackLog.showLogD(TAG, "startConnection -> onBillingServiceDisconnected ");
            }
        });
    }

    /**
     * Decides between reusing an already owned purchase and starting a new one; queryPurchases
     * reads the owned purchases synchronously from the connected client.
     */
    private void checkExistingPurchases(Activity act, IabOrderInfo iabPayData) {
        if (this.billingClient == null) {
            notifyError(act, ErrorCodes.ERROR_GOOGLE_BILLING_CLIENT_NULL);
            return;
        }
        Purchase.PurchasesResult purchasesResult = this.billingClient.queryPurchases(skuType);
        BlackLog.showLogD(TAG, "PurchasesResult -> ResponseCode : " + purchasesResult.getResponseCode());
        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> purchasesList = purchasesResult.getPurchasesList();
            if (purchasesList != null) {
                BlackLog.showLogD(TAG, "PurchasesResult -> purchasesList : " + purchasesList.size());
                boolean disablePurchase = false;
                for (Purchase purchase : purchasesList) {
                    BlackLog.showLogD(TAG, "purchase : " + purchase.toString() + " " + iabPayData.productId);

                    String purchaseProductId = purchase.getSku();
                    // Product ids starting with "sub_" never match here, so they always go on to a
                    // new purchase flow; for any other id, an owned purchase with the same sku
                    // stops the new purchase.
                    if (!iabPayData.productId.startsWith("sub_") && purchaseProductId.equals(iabPayData.productId)) {
                        BlackLog.showLogD(TAG, "purchase.getSku : " + purchaseProductId);
                        disablePurchase = true;
                        String oldPayLoadCp = GoogleApi.getInstance().convertPurchasObfuscatedProfileIdOfToDeveloperPayload(purchase);
                        // An owned purchase with no payload and no order id needs the user's
                        // confirmation first: the dialog is shown, and only its onSuccess hands
                        // the purchase on, while cancel and error do nothing.
                        if (TextUtils.isEmpty(oldPayLoadCp) && TextUtils.isEmpty(purchase.getOrderId()) && !TextUtils.isEmpty(purchaseProductId)) {
                            PromptDialog.getInstance(act).showPurchaseAction("ask_redeem_promo", purchase, new ISDK.Callback<String>() {
                                @Override
                                public void onSuccess(String s) {
                                    IabPurchaseHelper.notifyCurrentInAppPurchase(act, BillingHelper.this, billingClient, purchase, iabPayData);
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onError(ErrorInfo info) {

                                }
                            }).show();
                            return;
                        }
                        // Otherwise the owned purchase is passed to IabPurchaseHelper with the
                        // order id of the current request, and no new purchase flow is launched.
                        IabPurchaseHelper.notifyNoConsumePurchase(act, this, this.billingClient, purchase, skuType, iabPayData.orderId);
                        return;
                    }
                }
                if (disablePurchase) {
                    return;
                }
            } else {
                BlackLog.showLogD(TAG, "PurchasesResult -> purchasesList = null");
            }
        }
        // Reached when the query failed, the list was null or no owned purchase matched; in each
        // case a new purchase starts with the order id as payload.
        launchBillingFlow(act, iabPayData.productId, skuType, iabPayData.orderId);
    }

    /**
     * @param act          用於啟動支付的Activty
     * @param sku          支付的商品Id
     * @param skuType      支付商品的型別可以為{@link BillingClient.SkuType.SUBS}(訂閱),
     *                     也可以設定為{@link BillingClient.SkuType.INAPP}(一次性購物)
     * @param developerPay 開發者對payLoad的資訊
     */
    void launchBillingFlow(final Activity act, final String sku, String skuType, final String developerPay) {
        // Product details are looked up first because the flow parameters need a SkuDetails
        // object, so the purchase screen opens only inside the asynchronous onSuccess.
        String[] products = new String[]{sku};
        SkuDetailHelper skuDetailHelper = new SkuDetailHelper();
        skuDetailHelper.querySkuDetails(act, products, skuType, new ISDK.Callback<HashMap<String,SkuDetails>>() {
            @Override
            public void onSuccess(HashMap<String, SkuDetails> orderData) {
                if (orderData != null && orderData.size() > 0) {
                    // The map is keyed by product id, so a non-empty map that lacks the requested
                    // id still fails with state 0.
                    SkuDetails oldSkuDetails = orderData.get(sku);
                    if (oldSkuDetails == null){
                        notifyError(act, new ErrorInfo(0, "launch billing change flow failed. SkuDetail == null"));
                        return;
                    }
                    // The account id is the Base64 of the current user name and the profile id is
                    // the Base64 of developerPay; Play keeps both on the resulting purchase.
                    com.android.billingclient.api.BillingFlowParams flowParams = BillingFlowParams.newBuilder().
                            setSkuDetails(oldSkuDetails).
                            setObfuscatedAccountId(Base64.encode(UserInfoManager.getInstance().getUserName().getBytes())).
                            setObfuscatedProfileId(Base64.encode(developerPay.getBytes())).build();
                    if (billingClient != null) {
                        BillingResult checkPayCode = billingClient.launchBillingFlow(act, flowParams);
                        int responseCode = checkPayCode.getResponseCode();
                        BlackLog.showLogD(TAG, "launchBillingFlow -> responseCode : " + responseCode);
                        // A non-OK launch code ends the purchase with that code; an OK code means
                        // the outcome arrives later in onPurchasesUpdated.
                        if (responseCode != BillingClient.BillingResponseCode.OK) {
                            notifyError(act, new ErrorInfo(responseCode, "buyInapp launch billing flow fail"));
                        }
                    }
                }else {
                    notifyError(act, new ErrorInfo(0, "launch billing change flow failed. SkuDetails == Null/0"));
                }
            }

            @Override
            public void onCancel() {
                notifyCancel(act);
            }

            @Override
            public void onError(ErrorInfo info) {
                notifyError(act, info);
            }
        });
    }

    /**
     * Builds the success JSON on the UI thread after a one-second wait. pay_type is always
     * "google", and the order fields are added only when iabPayData is non-null; for example, a
     * null iabPayData gives {"pay_type":"google"}. A JSONException skips the remaining fields, but
     * the callback still receives the partial object.
     */
    void notifySuccess(Activity act, final IabOrderInfo iabPayData) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String sku = iabPayData != null ? iabPayData.productId : "";
                BlackLog.showLogD(TAG, "onSuccess() Sku:" + sku);
                try{
                    Thread.sleep(1000);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
                if (callback != null) {
                    JSONObject paramsJson = new JSONObject();
                    try {
                        paramsJson.put("pay_type", "google");
                        if(iabPayData != null){
                            paramsJson.put("cp_trade_sn", iabPayData.cpTradeSn);
                            paramsJson.put("ext_data", iabPayData.extData);
                            paramsJson.put("third_goods_id", iabPayData.productId);
                            paramsJson.put("goods_id", iabPayData.goodsId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(paramsJson.toString());
                }
            }
        });
    }

    /**
     * Posts onCancel to the UI thread; no error report is sent for a cancel.
     */
    void notifyCancel(Activity act) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BlackLog.showLogW(TAG, "onCancel() called in thread " + Thread.currentThread().getId());
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * Posts the error to the UI thread. A null error is dropped without a callback or a report;
     * any other error goes to the callback and then to LogReportControl, even when callback is
     * null.
     */
    void notifyError(Activity act, final ErrorInfo error) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    return;
                }

                BlackLog.showLogE(TAG, "onError() State:" + error.getState() + " Msg:" + error.getMsg());
                if (callback != null) {
                    callback.onError(error);
                }
                LogReportControl.reportUserPayError(act, error);
            }
        });
    }
}
