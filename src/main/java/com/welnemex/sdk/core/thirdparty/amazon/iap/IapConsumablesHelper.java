package com.welnemex.sdk.core.thirdparty.amazon.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.core.control.PrefsStore;
import com.welnemex.sdk.core.session.IabOrderInfo;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IapConsumablesHelper is a singleton that interfaces with the Amazon IAP SDK.
 */
public class IapConsumablesHelper {

    private static final String TAG = "IapConsumablesHelper";

    /**
     * Created lazily by getInstance(); the listener reaches it through getInstance() to store the
     * user data it receives.
     */
    private static IapConsumablesHelper instance = null;

    private String userId;
    private String marketplace;

    private ISDK.Callback<String> inAppCallback;
    private ISDK.Callback<String> subsCallback;
    /** The order of the purchase in flight, whose end notifyResult hands to the stored callback. */
    private IabOrderInfo order;

    private IapConsumablesHelper() {
    }

    /**
     * Double-checked locking: the outer test skips the lock once created. The field is not
     * volatile, so publication across threads is not guaranteed by the language.
     */
    public static IapConsumablesHelper getInstance() {
        if (instance == null) {
            synchronized (IapConsumablesHelper.class) {
                if (instance == null) {
                    instance = new IapConsumablesHelper();
                }
            }

        }
        return instance;
    }

    /**
     * Empty or null values are ignored, so a failed or partial user-data reply never clears the id
     * or marketplace already held.
     */
    void setUserInfo(String userId, String marketplace) {
        if (!TextUtils.isEmpty(userId)) {
            this.userId = userId;
        }
        if (!TextUtils.isEmpty(marketplace)) {
            this.marketplace = marketplace;
        }
    }

    public void release() {

    }

    /**
     * Calls the getUserData() API to get information about the current
     * customer, and then calls getPurchaseUpdates to initiate processing of
     * any pending purchase updates.
     */
    public void onResume() {
        // Get user data information. This call is asynchronous.
        // When we get the response, the data is set to member variables.
        BlackLog.showLogE(TAG, "onResume: call getUserData");
        // Asynchronous; the reply arrives in the listener's onUserDataResponse, which calls
        // setUserInfo. Until then userId may still be null.
        PurchasingService.getUserData();

        BlackLog.showLogE(TAG, "onResume: getPurchaseUpdates");
        // Kick off any processing for previous purchases for this user.
        PurchasingService.getPurchaseUpdates(false);
    }

    public void onStart() {
        BlackLog.showLogD(TAG, "onStart: call getProductData for skus");
    }


    /**
     * Register the IapConsumablesPurchasingListener.
     */
    public void initialize(Context ctx) {
        BlackLog.showLogD(TAG, "Amazon PurchasingService -> SDK_VERSION : 2.0.76.4");
        if (ctx != null) {
            BlackLog.showLogD(TAG, "init: registering PurchasingListener");
            IapConsumablesPurchasingListener listener = new IapConsumablesPurchasingListener(ctx);
            PurchasingService.registerListener(ctx.getApplicationContext(), listener);
            CustomLog.showLogE(TAG, "IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
        }
    }

    /**
     * The callback and order are kept for notifyResult. The order id is saved under
     * "Sdk_Unsent_Order" + userId + sku; with no user data yet, userId is concatenated as "null",
     * e.g. "Sdk_Unsent_Ordernull" + sku.
     */
    public void purchaseInApp(Context ctx, IabOrderInfo order, ISDK.Callback<String> callback) {
        BlackLog.showLogD(TAG, "doPurchase amazonPurchaseSku => " + order.productId);
        this.inAppCallback = callback;
        this.order = order;
        // This key must match the one read in the listener's sendPayResultToServer, built from the
        // Amazon user id of the response, or the stored receipt id is not found.
        PrefsStore.putString(ctx, "Sdk_Unsent_Order" + userId + order.productId, order.orderId);
        RequestId requestId = PurchasingService.purchase(order.productId);
        BlackLog.showLogD(TAG, "doInAppPurchase requestId => " + String.valueOf(requestId));

    }

    public void purchaseSubscription(Context ctx, IabOrderInfo order, ISDK.Callback<String> callback) {
        BlackLog.showLogD(TAG, "doPurchase amazonPurchaseSku => " + order.productId);
        this.subsCallback = callback;
        this.order = order;
        // Same key as purchaseInApp, so an in-app and a subscription purchase of the same sku by
        // one user overwrite each other.
        PrefsStore.putString(ctx, "Sdk_Unsent_Order" + userId + order.productId, order.orderId);
        RequestId requestId = PurchasingService.purchase(order.productId);
        BlackLog.showLogD(TAG, "doSubsPurchase requestId => " + String.valueOf(requestId));
    }

    /** The order of the purchase in flight if orderId is its id, else null (a receipt of an earlier purchase). */
    synchronized IabOrderInfo getOrder(String orderId) {
        return order != null && order.orderId.equals(orderId) ? order : null;
    }

    /**
     * Ends the purchase in flight once, on the main thread: its stored callback gets onCancel, else
     * onError when error is set, else onSuccess with the order JSON of the Google path. Later calls
     * find no callback.
     */
    synchronized void notifyResult(final boolean cancelled, final ErrorInfo error) {
        final IabOrderInfo info = order;
        final ISDK.Callback<String> callback = inAppCallback != null ? inAppCallback : subsCallback;
        inAppCallback = null;
        subsCallback = null;
        order = null;
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    callback.onCancel();
                } else if (error != null) {
                    callback.onError(error);
                } else {
                    JSONObject j = new JSONObject();
                    try {
                        // The pay_type value is "google", as on the Google and ONE store paths.
                        j.put("pay_type", "google");
                        j.put("cp_trade_sn", info.cpTradeSn);
                        j.put("ext_data", info.extData);
                        j.put("third_goods_id", info.productId);
                        j.put("goods_id", info.goodsId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(j.toString());
                }
            }
        });
    }

    public void consumeReceipt(Receipt receipt) {
        BlackLog.showLogD(TAG, "consumePurchase: consuming 1 orange");
        // Marks the receipt FULFILLED on Amazon regardless of server reporting; the caller must
        // have delivered the item first.
        PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
    }

}
