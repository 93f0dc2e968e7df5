package com.welnemex.sdk.core.thirdparty.amazon.iap;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.core.api.CommonRequests;
import com.welnemex.sdk.core.api.PayRequests;
import com.welnemex.sdk.core.session.IabOrderInfo;
import com.welnemex.sdk.core.control.PrefsStore;
import com.welnemex.sdk.core.control.TradeFlow;
import com.welnemex.sdk.core.util.FileDownloader;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Amazon SDK PurchasingListener that reports purchase receipts to the server
 * and fulfils them on Amazon.
 */
public class IapConsumablesPurchasingListener implements PurchasingListener {
    private static final String TAG = "IapConsunmablesPurchasingListener";

    private Context context;

    public IapConsumablesPurchasingListener(Context context) {
        this.context = context;
    }


    /**
     * This is the callback for {@link PurchasingService#getUserData}. For
     * successful case, we get the user id and marketplace from
     * {@link UserData}; for failed case we log an error.
     *
     * @param response the UserDataResponse including the
     *                 getRequestStatus of the request, and an instance of UserData.
     */
    @Override
    public void onUserDataResponse(UserDataResponse response) {

        // getRequestId() and getRequestStatus() are read without a null check; response must not
        // be null.
        BlackLog.showLogD(TAG, "onUserDataResponse -> requestId:" + response.getRequestId() + " userIdRequestStatus:" + response.getRequestStatus());

        UserDataResponse.RequestStatus status = response.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                // Only SUCCESSFUL carries user data; the other branches just log and leave the
                // helper's stored values unchanged.
                final String userId = response.getUserData().getUserId();
                final String marketPlace = response.getUserData().getMarketplace();
                BlackLog.showLogE(TAG, "onUserDataResponse: Get AmazonUserId:" + userId + ", MarketPlace:" + marketPlace);
                IapConsumablesHelper.getInstance().setUserInfo(userId, marketPlace);
                break;
            case FAILED:
            case NOT_SUPPORTED:
                BlackLog.showLogE(TAG, "onUserDataResponse failed, status code is " + status);
                break;
        }
    }

    /**
     * This is the callback for {@link PurchasingService#getProductData}. It
     * logs the request status and the number of unavailable skus.
     *
     * @param response the ProductDataResponse including the
     *                 RequestStatus of the request, product data, and unavailable skus.
     */
    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        BlackLog.showLogD(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

        switch (status) {
            case SUCCESSFUL:
                BlackLog.showLogE(TAG, "onProductDataResponse: Successful.  The item data map in this response includes the valid SKUs");
                BlackLog.showLogE(TAG, "onProductDataResponse: " + response.getUnavailableSkus().size() + " unavailable skus");
                break;
            case FAILED:
            case NOT_SUPPORTED:
                BlackLog.showLogE(TAG, "onProductDataResponse: Failed, should retry request");
                break;
        }
    }

    /**
     * This is the callback for {@link PurchasingService#purchase}. The
     * {@link PurchaseResponse} parameter contains the information of the
     * purchase request.
     *
     * @param response PurchaseResponse object containing the information
     *                 of the purchase request.
     */
    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        final String requestId = response.getRequestId().toString();
        // The user data is read before the status switch, so this relies on every response status
        // carrying user data.
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();

        BlackLog.showLogD(TAG, "onPurchaseResponse -> requestId: " + requestId
                + " AmazonUserId:" + userId
                + " purchaseRequestStatus:" + status);

        // A purchase the store did not make ends here for the game: FAILED (also the user's cancel)
        // as cancel, the others as an error with the store's reason.
        if (status != PurchaseResponse.RequestStatus.SUCCESSFUL) {
            IapConsumablesHelper.getInstance().notifyResult(status == PurchaseResponse.RequestStatus.FAILED, new ErrorInfo(0, "amazon purchase " + status));
        }
        switch (status) {
            case SUCCESSFUL:
                Receipt receipt = response.getReceipt();
                BlackLog.showLogE(TAG, "onPurchaseResponse: receipt json:" + receipt.toJSON());
                // Receipts of types other than SUBSCRIPTION and CONSUMABLE are ignored by
                // dispatchReceipt.
                dispatchReceipt(receipt, response.getUserData());  //handle subscription and consumable receipts
                break;
            case ALREADY_PURCHASED:
                BlackLog.showLogE(TAG, "onPurchaseResponse: already purchased, should never get here for a consumable.");
                break;
            case INVALID_SKU:
                BlackLog.showLogE(TAG, "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
                Set<String> invalidSkus = new HashSet<String>();
                // The set is filled and then discarded; response.getReceipt() may carry no receipt
                // for this status.
                invalidSkus.add(response.getReceipt().getSku());
                break;
            case FAILED:
            case NOT_SUPPORTED:
                BlackLog.showLogE(TAG, "onPurchaseResponse: failed so remove purchase request from local storage");
                break;
        }
    }

    /**
     * This is the callback for {@link PurchasingService#getPurchaseUpdates}. Each receipt is
     * dispatched for handling. After that, a check is done to see if more updates are
     * available. If yes, another call to {@link PurchasingService#getPurchaseUpdates}
     * is made.
     *
     * @param response the PurchaseUpdatesResponse including the
     *                 getRequestStatus of the request, and an instance of UserData.
     */
    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        BlackLog.showLogD(TAG, "onPurchaseUpdatesResponse -> requestId:" + response.getRequestId()
                + " purchaseUpdatesResponseStatus:" + status
                + " AmazonUserId:" + response.getUserData().getUserId());

        switch (status) {
            case SUCCESSFUL:
                final List<Receipt> receipts = response.getReceipts();
                BlackLog.showLogD(TAG, "onPurchaseUpdatesResponse SUCCESSFUL receipts.size:" + receipts.size());
                // Every receipt in the page goes through dispatchReceipt, so a receipt already
                // reported may be sent to the server again.
                for (Receipt receipt1 : receipts) {
                    dispatchReceipt(receipt1, response.getUserData());
                }
                // If there are more receipts, call get purchase updates again.
                if (response.hasMore()) {
                    // false asks only for updates since the last call, not the full history.
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;
            case FAILED:
            case NOT_SUPPORTED:
                BlackLog.showLogE(TAG, "onProductDataResponse: failed, should retry request");
                break;
        }
    }

    //tell Amazon that the receipt has been fulfilled
    private void notifyFulfillment(String receiptId) {
        PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
    }

    //report the pay result to the server and fulfil the receipt once it is accepted
    private void sendPayResultToServer(final Context ctx, final Receipt receipt, final UserData userData) {

        final String amazonPurchaseToken = receipt.getReceiptId();
        ProductType productType = receipt.getProductType();
        final String amazonPurchaseSku = receipt.getSku();
        Date purchaseDate = receipt.getPurchaseDate();
        Date cancelDate = receipt.getCancelDate();
        String purchaseUserId = userData.getUserId();
        String purchaseDeviceId = userData.getMarketplace();

        // Returns "" when the purchase was not started through the helper in this install or the
        // key's user id differs.
        final String originalReceiptId = PrefsStore.getString(ctx, "Sdk_Unsent_Order" + purchaseUserId + amazonPurchaseSku, "");
        final PayRequests.PurchaseRecord amazonPayResult = new PayRequests.PurchaseRecord(
                ctx, originalReceiptId, receipt.toString(), userData.toString(), "amazon");
        // Null for a receipt of an earlier purchase: only the purchase in flight answers the game.
        final IabOrderInfo order = IapConsumablesHelper.getInstance().getOrder(originalReceiptId);

        final Receipt copyReceipt = receipt;

        new Thread() {
            public void run() {
                try {
                    // Waits one second before the first report.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                boolean notifyResult = false;
                int firstNoticeStatus = 0;
                // Up to four full reports; the first-notice loop above them does not use up an
                // attempt.
                int i = 4;
                while (i > 0) {
                    // While the first notice is not accepted (status 1) this loops with no delay
                    // or limit, so an unreachable server keeps this thread busy indefinitely.
                    if (1 != firstNoticeStatus) {
                        // the first notice is repeated until the server accepts it; it does not use up an attempt
                        firstNoticeStatus = TradeFlow.notifySdkServerRequest(ctx, amazonPayResult, 1, "First Notice of order");
                        if (1 == firstNoticeStatus) {
                            // Fulfilment is sent to Amazon as soon as the first notice is
                            // accepted, before the full report is confirmed.
                            notifyFulfillment(copyReceipt.getReceiptId());
                        }
                        continue;
                    }
                    try {
                        int nStatus = TradeFlow.notifySdkServer(ctx, amazonPayResult);
                        notifyResult = (1 == nStatus);
                        if (notifyResult) {
                            BlackLog.showLogE(TAG, "Time - Start = " + System.currentTimeMillis() + " platformOrderId:" + amazonPayResult.getOrderId());
                        } else if (107 == nStatus) {
                            // Status 107 fulfils the receipt on Amazon but still counts as a
                            // failed attempt, so reporting continues.
                            notifyFulfillment(amazonPurchaseToken);
                        }
                    } catch (Exception ex) {
                        // An exception costs an attempt and is itself reported with code -6008.
                        TradeFlow.notifySdkServerRequest(ctx, amazonPayResult, -6008, "NotifySDKServer Exception");
                        ex.printStackTrace();
                    }
                    if (notifyResult)
                        break;
                    i--;
                }

                // On success the receipt is fulfilled a second time; notifyFulfillment is called
                // again with the same id.
                if (notifyResult) {
                    BlackLog.showLogD("pay result is successfully sent to the server this time,now delete it from the db");
                    notifyFulfillment(copyReceipt.getReceiptId());
                    if (order != null) {
                        notifySubscriptionServer(ctx, order, copyReceipt.getProductType() == ProductType.SUBSCRIPTION, new ISDK.Callback<CommonRequests.EmptyResponse>() {
                            @Override
                            public void onSuccess(CommonRequests.EmptyResponse response) {
                                IapConsumablesHelper.getInstance().notifyResult(false, null);
                            }

                            @Override
                            public void onError(ErrorInfo error) {
                                IapConsumablesHelper.getInstance().notifyResult(false, error);
                            }

                            @Override
                            public void onCancel() {
                                IapConsumablesHelper.getInstance().notifyResult(true, null);
                            }
                        });
                    }
                } else {
                    BlackLog.showLogE("failed to send pay result to the server this time,now start the sending thread to handle it");
                    // After four failures the outcome is only reported with code -6009; no further
                    // retry is started here.
                    TradeFlow.notifySdkServerRequest(ctx, amazonPayResult, -6009, "NotifyResult == false");
                    if (order != null) {
                        IapConsumablesHelper.getInstance().notifyResult(false, ErrorCodes.ERROR_GOOGLE_SERVER_RESPONSE);
                    }
                }
            }
        }.start();
    }

    //send non-canceled subscription receipts to the server
    private void handleSubscription(Receipt receipt, UserData userData) {
        try {
            // Canceled receipts are neither sent to the server nor fulfilled.
            if (!receipt.isCanceled()) {
                sendPayResultToServer(context, receipt, userData);
            }
        } catch (Throwable ex) {
            final String errorMessage = "Purchase cannot be completed, please retry";
            BlackLog.showLogE(TAG, "showMessage -> " + errorMessage);
            // Same message as above, in Chinese.
            BlackLog.showLogE(TAG, "showMessage -> \u8d2d\u4e70\u65e0\u6cd5\u5b8c\u6210\uff0c\u8bf7\u91cd\u8bd5");
        }
    }

    //send non-canceled consumable receipts to the server
    private void handleConsumable(Receipt receipt, UserData userData) {
        try {
            if (!receipt.isCanceled()) {
                sendPayResultToServer(context, receipt, userData);
            }
        } catch (Throwable ex) {
            final String errorMessage = "Purchase cannot be completed, please retry";
            BlackLog.showLogE(TAG, "showMessage -> " + errorMessage);
            BlackLog.showLogE(TAG, "showMessage -> \u8d2d\u4e70\u65e0\u6cd5\u5b8c\u6210\uff0c\u8bf7\u91cd\u8bd5");
        }
    }

    //only subscription and consumable receipts are handled
    private void dispatchReceipt(Receipt receipt, UserData userData) {
        BlackLog.showLogI(TAG, "handleReceipt -> receipt:" + receipt.toString() + " userData:" + userData.toString());
        // A null product type would throw a NullPointerException from this switch.
        switch (receipt.getProductType()) {
            case SUBSCRIPTION:
                handleSubscription(receipt, userData);
                break;
            case CONSUMABLE:
                handleConsumable(receipt, userData);
                break;
        }
    }

    /**
     * Sends up to three status requests; callback gets onSuccess at the first success, or once
     * onError with the last try's error.
     */
    private static void notifySubscriptionServer(final Context ctx, final IabOrderInfo iabPayData, final boolean isSubOrder, final ISDK.Callback<CommonRequests.EmptyResponse> callback) {
        new Thread() {
            public void run() {

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                boolean orderSuccess = false;
                ErrorInfo lastError = null;

                // Each try waits one second first, on top of the initial one-second wait: about 4
                // seconds before the last of three requests.
                for (int j = 3; j > 0; j--) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    String jstr = FileDownloader.post(new PayRequests.OrderStatusRequest(ctx, iabPayData.userId, iabPayData.orderId, isSubOrder));

                    if (TextUtils.isEmpty(jstr)) {
                        // An empty reply counts as a failed try with ERROR_NULL_RESPONSE.
                        lastError = ErrorCodes.ERROR_NULL_RESPONSE;
                        continue;
                    }

                    BaseEntity.Response call_result = new BaseEntity.Response(jstr);
                    if (call_result.isSuccess()) {
                        callback.onSuccess(new CommonRequests.EmptyResponse(jstr));
                        orderSuccess = true;
                    } else {
                        lastError = call_result.getError();
                    }

                    if (orderSuccess)
                        break;
                }
                if (!orderSuccess) {
                    callback.onError(lastError);
                }

                try {
                    // Short pause after the last try; the result has already been delivered
                    // through callback.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
