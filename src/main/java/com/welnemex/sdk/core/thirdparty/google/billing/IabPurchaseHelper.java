/*
 * Reports Google Play purchases to the SDK server and consumes one-time purchases once the server
 * accepts them. Each notify method builds a purchase record, the in-app one with
 * buildInappPayResult and the subscription one with buildSubsPayResult. It then starts a
 * background thread that sends a first notice, retries the full notification up to four times, and
 * on success starts pollOrderQuery before telling the helper. Records for in-app purchases are
 * kept in PayResultDb until the server accepts them. Subscription purchases are written to
 * SubsResultDatabase only after success. Failures report a negative status code to the server and
 * an error to the helper.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.core.api.CommonRequests;
import com.welnemex.sdk.core.api.PayRequests;
import com.welnemex.sdk.core.session.IabOrderInfo;
import com.welnemex.sdk.core.control.SdCardFileHelper;
import com.welnemex.sdk.core.control.TradeFlow;
import com.welnemex.sdk.core.util.FileDownloader;
import com.welnemex.sdk.core.thirdparty.google.GoogleApi;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class IabPurchaseHelper {

    private static final String TAG = "IabPurchaseHelper";

    /**
     * Runs off the caller's thread and asks the server for the order status up to three times. The
     * first request goes out after two seconds (one initial second plus one per attempt), and the
     * last after four seconds. The callback can receive onError once for each failed attempt
     * before it finally receives onSuccess, or receive only errors.
     */
    private static void pollOrderQuery(final Activity activity, final IabOrderInfo iabPayData, final boolean isSubOrder, final ISDK.Callback<CommonRequests.EmptyResponse> cb) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                boolean isSuccess = false;
                // Counts down the attempts; a successful response breaks out before the decrement,
                // so at most three requests are made.
                int startTimes = 3;
                while (startTimes > 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    String rawResponse = FileDownloader.executeRequest(new PayRequests.OrderStatusRequest(activity, iabPayData.userId, iabPayData.orderId, isSubOrder));
                    if (TextUtils.isEmpty(rawResponse)) {
                        // An empty body counts as a failed attempt and the loop continues, so the
                        // callback hears about every miss and not just the last one.
                        cb.onError(ErrorCodes.ERROR_NULL_RESPONSE);
                    } else {
                        BaseEntity.Response response = new BaseEntity.Response(rawResponse);
                        if (response.isSuccess()) {
                            cb.onSuccess(new CommonRequests.EmptyResponse(rawResponse));
                            isSuccess = true;
                        } else {
                            cb.onError(response.getError());
                        }
                    }

                    if (isSuccess) {
                        break;
                    }

                    --startTimes;
                }
            }
        }.start();
    }

    /**
     * Builds the pay result of an in-app purchase, records the order and,
     * if the order isn't saved yet, saves it to the pay result db.
     */
    static PayRequests.PurchaseRecord buildInappPayResult(Context context, Purchase purchase, PayResultDb payResultDbHelper, final String platformOrderId) {
        BlackLog.showLogD("insertOrderOffToDB() is called -> platformOrderId:" + platformOrderId);

        if (null == purchase) {
            return null;
        }

        BlackLog.showLogD("insertOrderOffToDB purchase -> " + purchase.toString());
        String orderId = purchase.getOrderId();
        String productId = purchase.getSku();
        String dataJson = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        String payloadOrderId = GoogleApi.getInstance().convertPurchasObfuscatedProfileIdOfToDeveloperPayload(purchase);

        PayRequests.PurchaseRecord payResult;

        // With no order id carried in the purchase payload, a record can only be built from the
        // caller's platform order id. That record is never written to PayResultDb.
        if (TextUtils.isEmpty(payloadOrderId)) {

            // Only accepted when Google's order id is empty, the product id is present and the
            // caller passed a platform order id. A call with "" as platformOrderId therefore
            // always returns null on this branch.
            if (TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(platformOrderId)) {
                String orderContent = "G-OrderId = " + orderId + " G-ProductId = " + productId;

                SdCardFileHelper.saveIabOrder(context, platformOrderId, orderContent, "google");
                BlackLog.showLogD("insertOrderOffToDB orderContent -> " + orderContent);
                payResult = new PayRequests.PurchaseRecord(context, platformOrderId, dataJson, signature);
                BlackLog.showLogD("insertOrderOffToDB iabPayResultRequest -> " + payResult);
                return payResult;
            }
            return null;
        } else {

            String orderContent = "G-OrderId = " + orderId + " G-ProductId = " + productId;
            SdCardFileHelper.saveIabOrder(context, payloadOrderId, orderContent, "google");
            BlackLog.showLogD("insertOrderOffToDB orderContent -> " + orderContent);

            // Callers may pass null (both notify paths do), in which case a fresh database helper
            // is opened for this call.
            if (payResultDbHelper == null) {
                payResultDbHelper = new PayResultDb(context);
            }

            payResult = new PayRequests.PurchaseRecord(context,payloadOrderId, dataJson, signature);
            // Prevents a second row for an order already stored; the record is still returned
            // either way, so callers can notify the server for an order that is already saved.
            if (!payResultDbHelper.isOrderSaved(payloadOrderId)) {

                BlackLog.showLogD("insertOrderOffToDB order = " + payloadOrderId + " is missed, so notify OffOrder To SDK Server");
                try {
                    payResultDbHelper.savePayResult(payResult);
                } catch (Exception e) {
                    // A failed insert is not rethrown; it is reported to the server with status
                    // -6006 and the record is still returned.
                    TradeFlow.notifySdkServerRequest(context, payResult, -6006, "DB InsertNewPayResult Exception");
                }

            } else {
                BlackLog.showLogD("insertOrderOffToDB 真的是payloadOrderId不为空，且查询payResultDbHelper为空 -> " + payloadOrderId + " -> 直接生成。");
            }

        }
        return payResult;
    }

    /**
     * Only acts on "inapp" purchases. It stores the purchase's record, wakes the order processor,
     * consumes the purchase token and, once consumed, restarts the billing flow for the same SKU
     * and order. Consume cancel and error are forwarded to the helper, and no new flow is launched
     * in those cases.
     */
    static void notifyNoConsumePurchase(final Activity activity, final BillingHelper helper, final BillingClient client, final Purchase purchase, final String skuType, final String order) {
        if (!"inapp".equals(skuType)) {
            return;
        }

        BlackLog.showLogD("notifyNoConsumePurchaseToSdkServer() is called");
        // The return value is ignored and "" is passed as the platform order id, so only a
        // purchase whose payload carries an order id gets stored here.
        buildInappPayResult(activity.getApplicationContext(), purchase, null, "");
        OrdersHandler.triggerProcessing(activity.getApplicationContext());

        final String purchaseToken = purchase.getPurchaseToken();

        BlackLog.showLogD("notifyNoConsumePurchaseToSdkServer() purchaseToken -> " + purchaseToken);
        ConsumeHelper.consume(client, purchaseToken, new ISDK.Callback<String>() {

            @Override
            public void onCancel() {
                helper.notifyCancel(activity);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                helper.notifyError(activity, new ErrorInfo(errorInfo.getState(), "buyInapp consumeAsync fail"));
            }

            @Override
            public void onSuccess(String responseData) {
                helper.launchBillingFlow(activity, purchase.getSku(), skuType, order);
            }
        });

    }

    /**
     *
     * @param helper 消耗类型回调
     * @param iabPayData 由productId判断是否为消耗类型，
     */
    public static void notifyCurrentInAppPurchase(final Activity activity, final BillingHelper helper, final BillingClient client, final Purchase purchase, final IabOrderInfo iabPayData) {
        // Subscription products, identified by the "sub_" prefix, are handled by
        // notifyCurrentSubsPurchase instead.
        if (iabPayData.productId.startsWith("sub_")) {
            return;
        }

        BlackLog.showLogD("notifyCurrentInAppPurchaseToSdkServer() is called");
        final PayRequests.PurchaseRecord googlePayResult = buildInappPayResult(activity.getApplicationContext(), purchase, null, iabPayData.orderId);

        // No usable record means the purchase had neither a payload order id nor the fallback
        // conditions, so the client is told the callback order was empty.
        if (googlePayResult == null) {
            if (helper != null) {
                helper.notifyError(activity, ErrorCodes.ERROR_GOOGLE_CALLBACK_ORDER_EMPTY);
            }
            return;
        }

        // Worker that notifies the server and can block itself while a consume call is in flight.
        // purchaseConsume sets paused, and the consume callback clears it and wakes the lock, so
        // the retry loop does not continue until the consume result is in.
        new Thread() {
            private boolean paused = false;
            private final Object lock = new Object();

            // Blocks on the lock until resumeThread calls notifyAll; the caller re-checks paused
            // in a loop around this.
            void onPause() {
                synchronized (lock) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            void pauseThread() {
                paused = true;
            }

            // Starts an asynchronous consume and marks the thread paused; every callback outcome
            // resumes the thread, so a failed consume does not leave the loop stuck waiting.
            void purchaseConsume(String purchaseToken) {
                ISDK.Callback consumeCallback = new ISDK.Callback<String>() {
                    @Override
                    public void onCancel() {
                        BlackLog.showLogW(TAG, "buyInapp consumeAsync cancel!");
                        resumeThread();
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        BlackLog.showLogE(TAG, "buyInapp consumeAsync fail! error:" + (null == errorInfo ? "Null" : errorInfo.toString()));
                        resumeThread();
                    }

                    @Override
                    public void onSuccess(String responseData) {
                        BlackLog.showLogI(TAG, "buyInapp consumeAsync success! data:" + responseData);
                        // start the sending process to resend these orders
                        IabRefillOrderHelper.getInstance().resubmitOrder(activity);
                        resumeThread();
                    }
                };
                ConsumeHelper.consume(client, purchaseToken, consumeCallback);
                pauseThread();
            }

            void resumeThread() {
                paused = false;
                synchronized (lock) {
                    lock.notifyAll();
                }
            }

            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                boolean notifyResult = false;

                // Up to four full notification attempts; a success breaks out before the
                // decrement.
                int startTimes = 4;
                int ret = 0;
                int firstStatus = 0;
                String purchaseToken = purchase.getPurchaseToken();

                while (startTimes > 0) {
                    // Waits here while a consume started in the previous pass is still pending.
                    while (paused) {
                        onPause();
                    }
                    // The first notice (status 1) must be acknowledged with 1 before the full
                    // notification is tried. The purchase is consumed right after that
                    // acknowledgement.
                    if (1 != firstStatus) {
                        firstStatus = TradeFlow.notifySdkServerRequest(activity.getApplicationContext(), googlePayResult, 1, "First Notice of order");
                        if (1 == firstStatus) {
                            purchaseConsume(purchaseToken);
                        }
                        // Skips the decrement, so repeated first-notice failures do not use up any
                        // of the four notification attempts.
                        continue;
                    }

                    try {
                        // A return of 1 means the server accepted the pay result; any other value
                        // counts as a failed attempt.
                        ret = TradeFlow.notifySdkServer(activity.getApplicationContext(), googlePayResult);
                        notifyResult = (1 == ret) ? true : false;
                        if (notifyResult) {
                            BlackLog.showLogE(TAG, "Time - Start = " + System.currentTimeMillis() + " platformOrderId:" + googlePayResult.getOrderId());
                            // if this order was notified to the server successful then we should  getOrderQueryResult from server .
                            pollOrderQuery(activity, iabPayData, false, new ISDK.Callback<CommonRequests.EmptyResponse>() {
                                @Override
                                public void onCancel() {
                                    BlackLog.showLogW(TAG, "getOrderQueryResult - onCancel");
                                }

                                @Override
                                public void onError(ErrorInfo errorInfo) {
                                    BlackLog.showLogE(TAG, "getOrderQueryResult - onError error:" + errorInfo.toString());
                                }

                                @Override
                                public void onSuccess(CommonRequests.EmptyResponse response) {
                                    BlackLog.showLogD(TAG, "getOrderQueryResult - onSuccess" + response.getRawResponse());
                                    if (response.isSuccess()) {

                                        // for client notify
                                        if (helper != null) {
                                            helper.notifySuccess(activity, iabPayData);
                                        }
                                        BlackLog.showLogE(TAG, "Time - End = " + System.currentTimeMillis());
                                    }
                                }
                            });
                        } else {
                            // Return code 107 triggers a consume of the purchase token, after
                            // which the loop pauses until the consume finishes and then uses
                            // another attempt.
                            if (107 == ret) {
                                purchaseConsume(purchaseToken);
                            }
                        }
                    } catch (Exception e) {
                        // An exception is reported to the server with -6008 and still consumes one
                        // of the four attempts.
                        TradeFlow.notifySdkServerRequest(activity.getApplicationContext(), googlePayResult, -6008, "NotifySDKServer Exception");
                        e.printStackTrace();
                    }

                    if (notifyResult) {
                        break;
                    }

                    --startTimes;
                }

                // The stored record is removed only after the server accepted it. If the delete
                // fails, the row remains for the order processor.
                if (notifyResult) {
                    BlackLog.showLogD("pay result is successfully sent to the server this time,now delete it from the db");
                    try {
                        PayResultDb payResultDbHelper = new PayResultDb(activity.getApplicationContext());
                        payResultDbHelper.deletePayResult(googlePayResult);
                    } catch (Exception e) {
                        // ignore
                        e.printStackTrace();
                    }
                } else {
                    // After all attempts fail, the record stays in PayResultDb and the order
                    // processor is triggered to resend it later. The server is sent -6009 and the
                    // client gets a server-response error.
                    BlackLog.showLogE("failed to send pay result to the server this time,now start the sending thread to handle it");
                    OrdersHandler.triggerProcessing(activity.getApplicationContext());
                    TradeFlow.notifySdkServerRequest(activity.getApplicationContext(), googlePayResult, -6009, "NotifyResult == false");

                    if (helper != null) {
                        helper.notifyError(activity, ErrorCodes.ERROR_GOOGLE_SERVER_RESPONSE);
                    }
                }
            }
        }.start();
    }

    /**
     * Builds the record for a subscription purchase, returning null when no order id can be found
     * or when SubsResultDatabase reports no renewal change for this purchase. Unlike the in-app
     * path, nothing is written to a pay result table here.
     */
    static PayRequests.PurchaseRecord buildSubsPayResult(Context context, Purchase purchase, final String platformOrderId) {
        BlackLog.showLogD("buildGoogleSubsPayResultRequest() is called -> platformOrderId:" + platformOrderId);

        if (null == purchase) {
            return null;
        }

        BlackLog.showLogD("buildGoogleSubsPayResultRequest purchase -> " + purchase.toString());
        String payloadOrderId = GoogleApi.getInstance().convertPurchasObfuscatedProfileIdOfToDeveloperPayload(purchase);
        String orderId = purchase.getOrderId();
        String productId = purchase.getSku();
        String dataJson = purchase.getOriginalJson();
        String signature = purchase.getSignature();

        if (TextUtils.isEmpty(payloadOrderId)) {
            // Same fallback rule as the in-app path: the platform order id is used only when
            // Google's order id is empty and a product id is present.
            if (TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(platformOrderId)) {
                BlackLog.showLogD("buildGoogleSubsPayResultRequest payloadOrderId is missed, so notify with platformOrderId -> " + platformOrderId);
                payloadOrderId = platformOrderId;
            }
        } else {
            BlackLog.showLogD("buildGoogleSubsPayResultRequest payloadOrderId = " + payloadOrderId);
        }
        if (!TextUtils.isEmpty(payloadOrderId)) {
            SubsResultDatabase database = new SubsResultDatabase(context);
            // Only purchases whose renewal state differs from what SubsResultDatabase has recorded
            // produce a record, so an unchanged subscription yields null and is not reported
            // again.
            if (database.isRenewalChanged(purchase)) {
                String orderContent = "G-OrderId = " + orderId + " G-ProductId = " + productId;
                SdCardFileHelper.saveIabOrder(context, payloadOrderId, orderContent, "google");
                BlackLog.showLogD("buildGoogleSubsPayResultRequest orderContent -> " + orderContent);
                // This record also carries the "google" channel string, which the in-app record
                // does not pass.
                return new PayRequests.PurchaseRecord(context, payloadOrderId, dataJson, signature, "google");
            } else {
                BlackLog.showLogD("buildGoogleSubsPayResultRequest isStateChangeOrder -> orderId:" + orderId + " payloadOrderId:" + payloadOrderId);
            }
        }
        return null;
    }

    public static void notifyCurrentSubsPurchase(final Activity activity, final SubsHelper helper, final Purchase purchase, final IabOrderInfo iabPayData) {
        // Only product ids with the "sub_" prefix are handled here, and an empty id is rejected
        // first.
        if (TextUtils.isEmpty(iabPayData.productId) || !iabPayData.productId.startsWith("sub_")) {
            return;
        }

        BlackLog.showLogD("notifyCurrentSubsPurchaseToSdkServer() is called");
        final PayRequests.PurchaseRecord googlePayResult = buildSubsPayResult(activity.getApplicationContext(), purchase, iabPayData.orderId);

        if (googlePayResult == null) {
            if (helper != null) {
                helper.notifyError(activity, ErrorCodes.ERROR_GOOGLE_CALLBACK_ORDER_EMPTY);
            }
            return;
        }

        // Same first-notice and four-attempt pattern as the in-app worker. It has no consume step
        // and no pause handling, because subscription purchases are not consumed here.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                boolean notifyResult = false;

                int startTimes = 4;
                int ret = 0;
                int firstStatus = 0;
                while (startTimes > 0) {
                    if (1 != firstStatus) {
                        firstStatus = TradeFlow.notifySdkServerRequest(activity.getApplicationContext(), googlePayResult, 1, "First Notice of order");
                        // As in the in-app loop, the first notice repeats without using one of the
                        // four attempts until it returns 1.
                        continue;
                    }
                    try {
                        // Only a return of 1 counts as success; unlike the in-app loop, code 107
                        // gets no special handling.
                        ret = TradeFlow.notifySdkServer(activity.getApplicationContext(), googlePayResult);
                        notifyResult = (1 == ret) ? true : false;
                        if (notifyResult) {
                            BlackLog.showLogE(TAG, "Time - Start = " + System.currentTimeMillis() + " platformOrderId:" + googlePayResult.getOrderId());
                            // if this order was notified to the server successful then we should  getOrderQueryResult from server .
                            pollOrderQuery(activity, iabPayData, true, new ISDK.Callback<CommonRequests.EmptyResponse>() {
                                @Override
                                public void onCancel() {
                                    BlackLog.showLogW(TAG, "getOrderQueryResult - onCancel");
                                }

                                @Override
                                public void onError(ErrorInfo errorInfo) {
                                    BlackLog.showLogE(TAG, "getOrderQueryResult - onError error:" + errorInfo.toString());
                                }

                                @Override
                                public void onSuccess(CommonRequests.EmptyResponse response) {
                                    BlackLog.showLogD(TAG, "getOrderQueryResult - onSuccess" + response.getRawResponse());
                                    if (response.isSuccess()) {
                                        // for client notify
                                        if (helper != null) {
                                            helper.notifySuccess(activity);
                                        }
                                        BlackLog.showLogE(TAG, "Time - End = " + System.currentTimeMillis());
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        TradeFlow.notifySdkServerRequest(activity.getApplicationContext(), googlePayResult, -6008, "NotifySDKServer Exception");
                        e.printStackTrace();
                    }

                    if (notifyResult) {
                        break;
                    }

                    --startTimes;
                }

                // On success the purchase is recorded in SubsResultDatabase, so later
                // isRenewalChanged checks compare against this state.
                if (notifyResult) {
                    BlackLog.showLogD("pay result is successfully sent to the server this time,now delete it from the db");
                    try {
                        SubsResultDatabase database = new SubsResultDatabase(activity.getApplicationContext());
                        database.saveOrder(purchase);
                    } catch (Exception e) {
                        // ignore
                        e.printStackTrace();
                    }
                } else {
                    // On failure nothing is persisted and the order processor is not triggered;
                    // only -6009 goes to the server and an error to the client.
                    BlackLog.showLogE("failed to send pay result to the server this time,now start the sending thread to handle it");
                    TradeFlow.notifySdkServerRequest(activity.getApplicationContext(), googlePayResult, -6009, "NotifyResult == false");

                    if (helper != null) {
                        helper.notifyError(activity, ErrorCodes.ERROR_GOOGLE_SERVER_RESPONSE);
                    }
                }
            }
        }.start();
    }

}
