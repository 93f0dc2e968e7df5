/*
 * Drives three Google Play subscription flows: a new purchase, a switch from an older
 * subscription, and a price-change confirmation. Each public start method records the order type,
 * order info and callback in fields, then calls startBilling. startBilling builds a BillingClient
 * whose setup handler dispatches on the stored order type. Product details are fetched through
 * SkuDetailHelper before the billing or price-change screen is launched. Purchase results come
 * back through the client's purchase listener, which forwards matching purchases to
 * IabPurchaseHelper. Success, error and cancel outcomes reach the caller through notifySuccess,
 * notifyError and notifyCancel, each of which is posted to the activity's UI thread.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.black.tools.algorithm.Base64;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.core.session.IabOrderInfo;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.core.control.ExternalLinks;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubsHelper {
    private final String logTag ="SubsHelper";
    /**
     * Created anew by each startBilling call. The launch methods that run after setup reuse it.
     */
    private BillingClient billingClient;
    /**
     * The order being processed. The launch methods and the purchase listener read productId and
     * orderId from it, so a start method must set it before startBilling runs.
     */
    private IabOrderInfo payInfo;
    private ISDK.Callback<String> payCallback;
    private final String buyOrderType = "buy_order";
    private final String changePriceType = "change_price";
    private final String changeOrderType = "change_order";
    /**
     * Holds one of the three type constants above and selects which flow runs once the connection
     * is ready. A value that matches none of them makes setup do nothing further.
     */
    private String orderType;
    /**
     * Product type used for the existing-purchase lookup, for the new-order detail query, and for
     * the old sku in a change.
     */
    private String subsType = BillingClient.SkuType.SUBS;
    /**
     * The product being replaced. Only startChangeOrder sets it, and launchChangeOrder reads it.
     */
    private String oldSkuId;
    private void startBilling(final Activity act) {
        // This listener fires after the user finishes a flow launched on this client. It therefore
        // handles the purchase results of both the new-order and change-order flows.
        billingClient = BillingClient.newBuilder(act).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                int responseCode = billingResult.getResponseCode();
                BlackLog.showLogD(logTag,"onPurchasesUpdated -> responseCode:"+responseCode);
                // On OK, only purchases whose sku equals the current order's productId are passed
                // on. Null entries and other skus are skipped.
                if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (purchase == null) {
                            continue;
                        }
                        //订阅续订状态
                        BlackLog.showLogD(logTag, "purchase -> " + purchase.toString() + " isAutoRenewing -> " + purchase.isAutoRenewing());
                        if (payInfo.productId.equals(purchase.getSku())) {
                            IabPurchaseHelper.notifyCurrentSubsPurchase(act, SubsHelper.this, purchase, payInfo);
                        }
                    }
                } else if (responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                    BlackLog.showLogE(logTag, "buyInapp purchases ITEM_NOT_OWNED");
                } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    BlackLog.showLogD(logTag, "ITEM_ALREADY_OWNED productId -> " + payInfo.productId);
                } else if (responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
                    BlackLog.showLogE(logTag, "Requested product is not available for purchases");
                    notifyError(act,new ErrorInfo(responseCode,"Requested product is not available for purchases"));
                }else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // A cancel inside the purchase screen maps to the cancel callback, not to an
                    // error.
                    notifyCancel(act);
                }else if (responseCode == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                    BlackLog.showLogE(logTag, "buyInapp DEVELOPER_ERROR");
                    notifyError(act,new ErrorInfo(responseCode,"buyInapp purchases DEVELOPER_ERROR"));
                }  else {
                    BlackLog.showLogE(logTag, "buyInapp purchases fail");
                    notifyError(act,new ErrorInfo(responseCode,"buyInapp purchases fail"));
                }
            }
        }).build();

        // The flow chosen by the start method runs only after an OK setup. Any other setup code is
        // reported as an error carrying that code.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                BlackLog.showLogD(logTag,"startConnection -> onBillingServiceDisconnected ");
            }
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int billingResponseCode = billingResult.getResponseCode();
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    BlackLog.showLogD(logTag,"startConnection -> onBillingSetupFinished billingResponseCode: "+billingResponseCode);
                    //检查已存在订阅
                    switch (orderType){
                        // A new order first checks for an existing subscription. A change order or
                        // a price change goes straight to its own flow.
                        case buyOrderType:
                            checkExistingPurchase(act);
                            break;
                        case changeOrderType:
                            launchChangeOrder(act);
                            break;
                        case changePriceType:
                            launchPriceChange(act);
                            break;
                    }
                } else {
                    BlackLog.showLogE(logTag,"startConnection -> onBillingSetupFinished billingResponseCode: "+billingResponseCode);
                    notifyError(act,new ErrorInfo(billingResponseCode,"buyInapp billing setup fail"));
                }
            }
        });
    }

    /**
     * 检测已存在订阅
     */
    private void checkExistingPurchase(Activity activity){
        // Calls the billing client's synchronous query for purchases it already holds, so it
        // relies on the connection set up by startBilling.
        if(billingClient == null){
            notifyError(activity, ErrorCodes.ERROR_GOOGLE_BILLING_CLIENT_NULL);
            return;
        }
        Purchase.PurchasesResult result = billingClient.queryPurchases(subsType);
        BlackLog.showLogD(logTag,"PurchasesResult -> ResponseCode : "+result.getResponseCode());
        // If the query does not return OK, or returns no list, the check is skipped and the order
        // launches as usual.
        if(result.getResponseCode() == BillingClient.BillingResponseCode.OK){
            List<Purchase> purchases = result.getPurchasesList();
            if(purchases != null){
                BlackLog.showLogD(logTag,"PurchasesResult -> purchasesList : "+purchases.size());
                for(Purchase purchase : purchases){
                    BlackLog.showLogD(logTag,"purchase : "+purchase.toString()+" iabPayData.productId:"+payInfo.productId);
                    // Every matching purchase reports the subscription-exists error. Only a match
                    // that is not auto-renewing also opens the Play subscriptions page for this
                    // sku and package, and then returns without launching a new order.
                    if(purchase.getSku().equals(payInfo.productId)){
                        //当前已订阅
                        notifyError(activity,ErrorCodes.ERROR_GOOGLE_SUBSCRIPTION_EXISTS);
                        if(purchase.isAutoRenewing()){
                            continue;
                        }
                        //未开启续订，跳转到 google play 订阅页面
                        ExternalLinks.openGooglePlayUrl(activity,"https://play.google.com/store/account/subscriptions?sku="+payInfo.productId+"&package="+activity.getPackageName());
                        return;
                    }
                }
            }else{
                BlackLog.showLogD(logTag,"PurchasesResult -> purchasesList = null");
            }
        }
        // Reached when no match that is not auto-renewing was found in the list.
        launchOrder(activity);
    }

    /**
     * Entry point for a new subscription purchase. The fields are set before startBilling because
     * the setup callback reads them.
     */
    public void startOrder(Activity activity, IabOrderInfo payInfo, ISDK.Callback<String> payCallback) {
        this.orderType = buyOrderType;
        this.payInfo = payInfo;
        this.payCallback = payCallback;
        startBilling(activity);
    }
    void launchOrder(final Activity act){
        BlackLog.showLogD(logTag, "launchOrder -> skuId:" + payInfo.productId + " order:" + payInfo.orderId);
        final String developerPayload = payInfo.orderId;
        SkuDetailHelper skuFun = new SkuDetailHelper();
        // Looks up the single product through a fresh SkuDetailHelper, which opens its own
        // connection separate from billingClient.
        skuFun.querySkuDetails(act, new String[]{payInfo.productId}, subsType, new ISDK.Callback<HashMap<String, SkuDetails>>() {
            @Override
            public void onSuccess(HashMap<String, SkuDetails> res) {
                // The map is keyed by requested id, so a lookup by productId fetches the one
                // product asked for.
                if(res != null && res.size() > 0){
                    SkuDetails skuDetails = res.get(payInfo.productId);
                    if(skuDetails == null){
                        notifyError(act,new ErrorInfo(0,"launch billing change flow failed. SkuDetail == null"));
                        return;
                    }
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
                            .setObfuscatedAccountId(Base64.encode(UserInfoManager.getInstance().getUserName().getBytes()))
                            .setObfuscatedProfileId(com.black.tools.algorithm.Base64.encode(developerPayload.getBytes())).build();
                    // No flow is launched when there is no client.
                    if(billingClient == null){
                        return;
                    }
                    int responseCode = billingClient.launchBillingFlow(act, billingFlowParams).getResponseCode();
                    BlackLog.showLogD(logTag, "launchOrder -> launchBillingFlow:" + responseCode);
                    // Any non-OK code at launch is reported as an error. Results after a
                    // successful launch arrive in the purchase listener built in startBilling.
                    if (responseCode != BillingClient.BillingResponseCode.OK) {
                        notifyError(act,new ErrorInfo(responseCode,"buyInapp launch billing flow fail"));
                    }
                }else{
                    notifyError(act,new ErrorInfo(0,"launch billing change flow failed. SkuDetails == Null/0"));
                }
            }
            @Override
            public void onError(ErrorInfo error){
                notifyError(act,error);
            }

            @Override
            public void onCancel() {
                notifyCancel(act);
            }
        });
    }


    /**
     * Starts an upgrade or downgrade from oldSkuId to payInfo.productId. It runs after setup for
     * the change-order type and needs oldSkuId set by startChangeOrder.
     */
    public void launchChangeOrder(final Activity act){
        SkuDetailHelper skuFun = new SkuDetailHelper();
        skuFun.querySkuDetails(act, new String[]{payInfo.productId}, BillingClient.SkuType.SUBS, new ISDK.Callback<HashMap<String, SkuDetails>>() {
            @Override
            public void onSuccess(HashMap<String, SkuDetails> res) {
                if(res != null && res.size() > 0){
                    SkuDetails skuDetails = res.get(payInfo.productId);
                    if(skuDetails == null){
                        notifyError(act,new ErrorInfo(0,"launch billing change flow failed. SkuDetail == null"));
                        return;
                    }
                    // Uses the same payload encoding as launchOrder, adding the old sku and a
                    // proration mode for the replacement.
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
                            .setReplaceSkusProrationMode(4)
                            .setOldSku(oldSkuId,subsType)
                            .setObfuscatedAccountId(Base64.encode(UserInfoManager.getInstance().getUserName().getBytes()))
                            .setObfuscatedProfileId(Base64.encode(payInfo.orderId.getBytes())).build();
                    if(billingClient == null){
                        return;
                    }
                    int responseCode = billingClient.launchBillingFlow(act, billingFlowParams).getResponseCode();
                    BlackLog.showLogD(logTag,"launchBillingFlow -> responseCode : "+responseCode);
                    // Unlike launchOrder, a cancel code at launch is reported as a cancel rather
                    // than as an error.
                    if (responseCode != BillingClient.BillingResponseCode.OK) {
                        if(responseCode == BillingClient.BillingResponseCode.USER_CANCELED){
                            notifyCancel(act);
                        }else {
                            notifyError(act,new ErrorInfo(responseCode,"launch billing change flow failed"));
                        }
                    }

                }else{
                    notifyError(act,new ErrorInfo(0,"launch billing change flow failed. SkuDetails == Null/0"));
                }
            }
            @Override
            public void onError(ErrorInfo error){
                notifyError(act,error);
            }

            @Override
            public void onCancel() {
                notifyCancel(act);
            }
        });
    }


    /**
     * Records the sku being replaced together with the order before connecting.
     */
    public void startChangeOrder(Activity activity, IabOrderInfo payInfo, String oldSkuId, ISDK.Callback<String> payCallback) {
        this.orderType = changeOrderType;
        this.payInfo = payInfo;
        this.payCallback = payCallback;
        this.oldSkuId = oldSkuId;
        startBilling(activity);
    }
    /**
     * A price change buys nothing new. It only asks the user to confirm a changed price for
     * payInfo.productId.
     */
    public void startPriceChange(Activity activity, IabOrderInfo payInfo, ISDK.Callback<String> payCallback) {
        this.orderType = changePriceType;
        this.payInfo = payInfo;
        this.payCallback = payCallback;
        startBilling(activity);
    }
    public void launchPriceChange(final Activity act) {
        SkuDetailHelper skuFun = new SkuDetailHelper();
        skuFun.querySkuDetails(act, new String[]{payInfo.productId}, BillingClient.SkuType.SUBS, new ISDK.Callback<HashMap<String, SkuDetails>>() {
            @Override
            public void onSuccess(HashMap<String, SkuDetails> res) {
                if(res != null && res.size() > 0){
                    SkuDetails skuDetails = res.get(payInfo.productId);
                    BlackLog.showLogI(logTag,"productId -> "+payInfo.productId+" skuDetails ->"+(skuDetails == null?"Null":skuDetails.toString()));
                    // Builds the confirmation request from the looked-up details. The listener
                    // maps OK to success, a cancel to the cancel callback, and any other code to
                    // an error.
                    PriceChangeFlowParams priceChangeFlowParams = PriceChangeFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                    billingClient.launchPriceChangeConfirmationFlow(act, priceChangeFlowParams, new PriceChangeConfirmationListener() {
                        @Override
                        public void onPriceChangeConfirmationResult(BillingResult billingResult) {
                            int responseCode = billingResult.getResponseCode();
                            if(responseCode == BillingClient.BillingResponseCode.OK){
                                // A confirmed price change reports through notifySuccess, which
                                // also carries the order fields.
                                notifySuccess(act);
                            }else if(responseCode == BillingClient.BillingResponseCode.USER_CANCELED){
                                notifyCancel(act);
                            }else {
                                notifyError(act,new ErrorInfo(responseCode,"tips price change failed"));
                            }
                        }
                    });

                }else{
                    notifyError(act,new ErrorInfo(0,"HashMap<String, SkuDetails> == null || .size() <= 0"));
                }
            }
            @Override
            public void onError(ErrorInfo error){
                notifyError(act,error);
            }

            @Override
            public void onCancel() {
                notifyCancel(act);
            }
        });
    }
    /**
     * Posted to the UI thread so the caller's callback runs there, whichever thread the billing
     * result came on.
     */
    void notifyCancel(Activity act){
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BlackLog.showLogW(logTag,"onCancel() called in thread "+Thread.currentThread().getId());
                if(payCallback != null){
                    payCallback.onCancel();
                }
            }
        });
    }
    /**
     * A null error is ignored entirely. Otherwise the error is logged, passed to the callback if
     * one is set, and also sent to LogReportControl along with the activity.
     */
    void notifyError(final Activity act, final ErrorInfo error){
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(error != null){
                    BlackLog.showLogE(logTag,"onError() State:"+error.getState()+" Msg:"+error.getMsg());
                    if(payCallback != null){
                        payCallback.onError(error);
                    }
                    LogReportControl.reportUserPayError(act,error);
                }
            }
        });
    }
    /**
     * Builds the success payload as JSON. pay_type is fixed to google, and when order info is
     * present the payload also holds the trade number, extra data, store product id and goods id.
     */
    void notifySuccess(final Activity act){
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BlackLog.showLogD(logTag, "onSuccess() Sku:" + (payInfo != null ? payInfo.productId : ""));
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // With no callback set, no payload is built.
                if (payCallback != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("pay_type", "google");
                        if (payInfo != null) {
                            jsonObject.put("cp_trade_sn",payInfo.cpTradeSn);
                            jsonObject.put("ext_data", payInfo.extData);
                            jsonObject.put("third_goods_id",payInfo.productId);
                            jsonObject.put("goods_id",payInfo.goodsId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    payCallback.onSuccess(jsonObject.toString());
                }
            }
        });

    }
}
