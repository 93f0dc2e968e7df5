/*
 * Handles OneStore purchases after payment: a purchase record is written to an SD card file and a
 * local database, sent to the SDK server, and the store purchase is consumed. For an unconsumed
 * earlier purchase, notifyNoConsumePurchaseToSdkServer stores it, starts the reissue handler,
 * consumes it and then relaunches the order. For the current purchase,
 * notifyCurrentInAppPurchaseToSdkServer builds the record through insertOrderOffToDb and hands it
 * to PurchaseNotifyThread, which notifies the server and later calls pollOrderResult to query the
 * order status on a background thread.
 */
package com.welnemex.sdk.core.thirdparty.onestore.iab;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.core.api.CommonRequests;
import com.welnemex.sdk.core.api.PayRequests;
import com.welnemex.sdk.core.session.IabOrderInfo;
import com.welnemex.sdk.core.control.SdCardFileHelper;
import com.welnemex.sdk.core.control.TradeFlow;
import com.welnemex.sdk.core.util.FileDownloader;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class PurchaseDataHelper {

  private static final String LOG_TAG = "OneStoreApi_PurchaseDataHelper";

  /**
   * 将未消耗的 OneStore 订单凭证存入本地并启动补单处理，然后消耗该订单；消耗成功后继续下单流程。
   *
   * @param act 当前应用的页面
   * @param helper 流程处理器（回调接口执行层）
   * @param client OneStore 支付客户端
   * @param pd 订单凭证
   * @param iabPayData 创建订单需要的数据
   */
  static void notifyNoConsumePurchaseToSdkServer(final Activity act,
      final ManagedProductHelper helper, PurchaseClient client, final PurchaseData pd,
      final IabOrderInfo iabPayData) {

    BlackLog.showLogD("notifyNoConsumePurchaseToSdkServer() is called");

    // With an empty platform order id, a purchase without a developer payload returns null here
    // and is not stored; the return value is not used either way.
    insertOrderOffToDb(act.getApplicationContext(), pd, null, "");

    // Started right after storing and before the consume, so it runs whatever the consume outcome
    // is.
    IabOrderReissueHandler.startReissue(act.getApplicationContext());

    BlackLog.showLogD("notifyNoConsumePurchaseToSdkServer() purchaseString -> " + pd.toString());
    // The order is launched again only after a successful consume; every failure path reports an
    // error to the helper instead.
    client.consumeAsync(5, pd, new PurchaseClient.ConsumeListener() {
      @Override
      public void onSuccess(PurchaseData purchaseData) {
        BlackLog.showLogD(LOG_TAG, "consumeAsync onSuccess");
        helper.launchOrder(act, iabPayData);
      }

      @Override
      public void onError(IapResult result) {
        if (result != null) {
          BlackLog.showLogD(LOG_TAG, "consumeAsync onError -> " + result.toString());
          helper.onError2(act, new ErrorInfo(result.getCode(), result.getDescription()));
        } else {
          BlackLog.showLogW(LOG_TAG, "consumeAsync onError -> Null");
          helper.onError2(act, ErrorCodes.ERROR_UNKNOWN);
        }
      }

      @Override
      public void onErrorRemoteException() {
        BlackLog.showLogD(LOG_TAG, "consumeAsync onErrorRemoteException");
        helper.onError2(act, ErrorCodes.ERROR_ONE_STORE_REMOTE);
      }

      @Override
      public void onErrorSecurityException() {
        BlackLog.showLogD(LOG_TAG, "consumeAsync onErrorSecurityException");
        helper.onError2(act, ErrorCodes.ERROR_ONE_STORE_SECURITY);
      }

      @Override
      public void onErrorNeedUpdateException() {
        BlackLog.showLogD(LOG_TAG, "consumeAsync onErrorNeedUpdateException");
        helper.onError2(act, ErrorCodes.ERROR_ONE_STORE_UPDATE_NEEDED);
      }
    });

  }

  /**
   * Returns the record to send to the server, or null when the purchase is null, when the
   * no-payload branch rejects it, or when the payload order is already in the database. A non-null
   * dbHelper is reused, otherwise a new one is opened.
   */
  static PayRequests.PurchaseRecord insertOrderOffToDb(Context context, PurchaseData purchase,
      PayResultDbHelper dbHelper, String platformOrderId) {

    BlackLog.showLogD("insertOrderOffToDB() is called -> platformOrderId:" + platformOrderId);

    // 非空判断
    if (purchase == null) {
      return null;
    }
    BlackLog.showLogD("insertOrderOffToDB purchase -> " + purchase.toString());

    final String order = purchase.getDeveloperPayload();
    String orderId = purchase.getOrderId();
    String productId = purchase.getProductId();
    String paramString = purchase.getPurchaseData();
    String signature = purchase.getSignature();

    /*
     * Without a developerPayload the platform order id is used as the order key
     */
    if (TextUtils.isEmpty(order)) {
      if (!TextUtils.isEmpty(orderId) || TextUtils.isEmpty(productId) || TextUtils
          .isEmpty(platformOrderId)) {
        return null;
      }
      String orderContent = "OneStore-OrderId = " + orderId + " OneStore-ProductId = " + productId;
      SdCardFileHelper.saveIabOrder(context, platformOrderId, orderContent, "onestore");
      BlackLog.showLogD("insertOrderOffToDB orderContent -> " + orderContent);
      // In this branch the record is keyed by platformOrderId and returned without the database
      // duplicate check or save done below.
      return new PayRequests.PurchaseRecord(context, platformOrderId, paramString, signature,
          "onestore");
    }
    /*
     * Save orders to SD card
     */
    String orderContent = "OneStore-OrderId = " + orderId + " OneStore-ProductId = " + productId;
    // The SD card copy is written before the duplicate check, so it is written again even for an
    // order already in the database.
    SdCardFileHelper.saveIabOrder(context, order, orderContent, "onestore");
    BlackLog.showLogD("insertOrderOffToDB orderContent -> " + orderContent);

    PayResultDbHelper resultDbHelper = null;
    // If the upper level has opened the object, it is used directly, if not, create
    if (dbHelper != null) {
      resultDbHelper = dbHelper;
    } else {
      resultDbHelper = new PayResultDbHelper(context);
    }
    // 判断order日志是否已经存在数据库中了
    if (resultDbHelper.isOrderSaved(order)) {
      // 已经存在了就不需要重复插入了
      return null;
    }
    BlackLog.showLogD("insertOrderOffToDB order = " + order
        + " is missed, so notify OffOrder To SDK Server");
    final PayRequests.PurchaseRecord iabPayResultRequest = new PayRequests.PurchaseRecord(context,
        order, paramString, signature, "onestore");
    // If the database save throws, the failure is reported to the server with code -6006 and the
    // record is still returned, so notification goes ahead without a local copy.
    try {
      resultDbHelper.savePayResult(iabPayResultRequest);
    } catch (Exception e) {

      TradeFlow.notifySdkServerRequest(context, iabPayResultRequest, -6006,
          "OneStoreDB InsertNewPayResult Exception");
    }
    return iabPayResultRequest;
  }

  /**
   * <p>
   * Queries the order result up to three times; if no query succeeds, a default success
   * response is delivered
   *
   * @param act current activity
   * @param iabPayData iab's callback data
   * @param callback sdk callback function
   */
  static void pollOrderResult(final Activity act, final IabOrderInfo iabPayData,
      final ISDK.Callback<CommonRequests.EmptyResponse> callback) {

    // Runs off the caller's thread: it waits 1 s, then makes up to three attempts, each preceded
    // by 1 s; every empty or unsuccessful response calls onError, so the callback can get several
    // onError calls before its single onSuccess.
    Thread thread = new Thread() {
      @Override
      public void run() {
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }

        boolean finished = false;
        for (int i = 3; i > 0; i--) {
          try {
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          // executeRequest returns the response text directly, so each attempt blocks this thread
          // until the status request completes.
          String resultListRequest = FileDownloader.executeRequest(
              new PayRequests.OrderStatusRequest(act, iabPayData.userId, iabPayData.orderId));

          if (TextUtils.isEmpty(resultListRequest)) {
            callback.onError(ErrorCodes.ERROR_NULL_RESPONSE);
          } else {
            BaseEntity.Response resultListResponse = new BaseEntity.Response(resultListRequest);
            if (resultListResponse.isSuccess()) {
              CommonRequests.EmptyResponse response = new CommonRequests.EmptyResponse(
                  resultListRequest);
              callback.onSuccess(response);
              finished = true;
            } else {
              callback.onError(resultListResponse.getError());
            }
          }

          if (finished) {
            break;
          }
        }

        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        // Worked case: three failed attempts give three onError calls, then after a final 0.5 s
        // this fixed state 1 response is delivered as success, about 4.5 s after start plus
        // request time.
        if (!finished) {
          CommonRequests.EmptyResponse response = new CommonRequests.EmptyResponse(
              "{\"state\":1,\"message\":\"Order Notification Game Success\",\"data\":[]}");
          callback.onSuccess(response);
        }
      }
    };

    thread.start();

  }

  /**
   * if the current order is a subscription order, ignored; <p> do the following tasks: 1. get the
   * pay-request; 2. make sure the request is valid; 3. update it to server;
   *
   * @param activity current activity
   */
  public static void notifyCurrentInAppPurchaseToSdkServer(Activity activity,
      ManagedProductHelper helper, PurchaseClient client, PurchaseData pd,
      IabOrderInfo iabPayData) {

    /**
     * 排除订阅order
     */
    if (iabPayData.productId.startsWith("sub_")) {
      // Product ids starting with sub_ return here without any callback to the helper.
      return;
    }

    BlackLog.showLogD("notifyCurrentInAppPurchaseToSdkServer() is called");

    // The app order id is passed as the platform order id, which keys the record when the purchase
    // has no developer payload.
    PayRequests.PurchaseRecord iabPayResultRequest = insertOrderOffToDb(
        activity.getApplicationContext(), pd, null, iabPayData.orderId);

    // Null covers a missing purchase, a rejected purchase without payload and an order already
    // saved; each ends with ERROR_ONE_STORE_CALLBACK_EMPTY when a helper is present.
    if (iabPayResultRequest == null) {
      if (helper != null) {
        helper.onError2(activity, ErrorCodes.ERROR_ONE_STORE_CALLBACK_EMPTY);
      }
      return;
    }
    // From here the thread drives the rest of the flow: notifying, consuming, polling and the
    // final success or error callback.
    PurchaseNotifyThread thread = new PurchaseNotifyThread(activity, client, iabPayResultRequest, pd,
        iabPayData, helper);
    thread.start();
  }

}
