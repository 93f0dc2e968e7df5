/*
 * Background worker that delivers one purchase record to the SDK server and coordinates the
 * OneStore consume with it. Its run loop sends a first notice until the server accepts it, posts a
 * consume to the UI thread and pauses on a lock until ConsumeResultListener calls resumeThread,
 * then tries the full notify up to four times. On success it polls the order result and deletes
 * the record from the local database; otherwise it starts the reissue handler, reports the failure
 * to the server and calls the helper's error.
 */
package com.welnemex.sdk.core.thirdparty.onestore.iab;

import android.app.Activity;

import com.black.tools.log.BlackLog;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.core.api.CommonRequests;
import com.welnemex.sdk.core.api.PayRequests;
import com.welnemex.sdk.core.session.IabOrderInfo;
import com.welnemex.sdk.core.control.TradeFlow;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

final class PurchaseNotifyThread extends Thread { private static final String LOG_TAG = "OneStoreApi_PurchaseDataHelper";

 final PayRequests.PurchaseRecord iabPayResultRequest;

 final PurchaseClient client;

 final PurchaseData purchaseData;

 final IabOrderInfo iabPayData;

 final Activity act;

 final ManagedProductHelper helper;


 PurchaseNotifyThread(Activity activity, PurchaseClient client,
     PayRequests.PurchaseRecord iabPayResultRequest, PurchaseData purchaseData,
     IabOrderInfo iabPayData, ManagedProductHelper helper) {
  this.act = activity;
  this.client = client;
  this.iabPayResultRequest = iabPayResultRequest;
  this.purchaseData = purchaseData;
  this.iabPayData = iabPayData;
  this.helper = helper;
 }

 /**
  * Monitor that run waits on while paused; resumeThread notifies it.
  */
 private final Object lock = new Object();

 private boolean paused = false;

 @Override
 public void run() {
  try {
   Thread.sleep(1000);
  } catch (InterruptedException e) {
   e.printStackTrace();
  }

  // Counts only failed full notifies; a first-notice pass continues without decrementing it.
  int notifyCount = 4;
  int firstNoticeCode = 0;
  boolean notifyResult = false;

  while (notifyCount > 0) {
   // The flag is rechecked after each wake-up, so the thread stays blocked until resumeThread has
   // cleared paused.
   while (paused) {
    onPause();
   }
   // First notice of the order; once accepted, the purchase is consumed before notifying again
   if (1 != firstNoticeCode) {
    firstNoticeCode = TradeFlow
        .notifySdkServerRequest(act.getApplicationContext(), iabPayResultRequest, 1,
            "First Notice of order");
    // When accepted, the consume is posted and paused is set, so the next pass blocks until the
    // consume callback resumes the thread.
    if (firstNoticeCode == 1) {
     purchaseConsume(purchaseData);
    }
    // continue skips the countdown, so a refused first notice is simply sent again on the next
    // pass.
    continue;
   }

   try {
    int notifyCode = TradeFlow
        .notifySdkServer(act.getApplicationContext(), iabPayResultRequest);
    notifyResult = notifyCode == 1;
    if (notifyResult) {
     try {
      BlackLog.showLogE(LOG_TAG,
          "Time - Start = " + System.currentTimeMillis() + " platformOrderId:"
              + iabPayResultRequest.getOrderId());
      // Polling runs on its own thread; this loop breaks right after starting it, and only a
      // success response reaches helper.onSuccessComplete.
      PurchaseDataHelper.pollOrderResult(act, iabPayData, new ISDK.Callback<CommonRequests.EmptyResponse>() {
       @Override
       public void onSuccess(CommonRequests.EmptyResponse response) {
        BlackLog.showLogD(LOG_TAG, "getOrderQueryResult - onSuccess" + response.getRawResponse());
        if (response.isSuccess()) {
         if (helper != null) {
          helper.onSuccessComplete(act, iabPayData);
         }
         BlackLog.showLogE(LOG_TAG, "Time - End = " + System.currentTimeMillis());
        }
       }

       @Override
       public void onError(ErrorInfo error) {
        BlackLog.showLogE(LOG_TAG, "getOrderQueryResult - onError error:" + error.toString());
       }

       @Override
       public void onCancel() {
        BlackLog.showLogW(LOG_TAG, "getOrderQueryResult - onCancel");
       }
      });
     } catch (Exception e) {
      TradeFlow
          .notifySdkServerRequest(act.getApplicationContext(), iabPayResultRequest, -6008,
              "NotifySDKServer Exception");
      e.printStackTrace();
     }
    } else {
     // Code 107 also triggers a consume and pause, but the pass still counts as a failed attempt.
     if (107 == notifyCode) {
      purchaseConsume(purchaseData);
     }
    }
   } catch (Exception e) {
    TradeFlow
        .notifySdkServerRequest(act.getApplicationContext(), iabPayResultRequest, -6008,
            "NotifySDKServer Exception");
    e.printStackTrace();
   }

   if (notifyResult) {
    break;
   } else {
    // Worked case: four passes without code 1 bring notifyCount from 4 to 0 and lead to the
    // reissue branch below.
    notifyCount--;
   }
  }

  /**
   * After the server is sent successfully, the local database data needs to be deleted
   */
  if (notifyResult) {

   BlackLog
       .showLogD("pay result is successfully sent to the server this time,now delete it from the db");
   try {
    PayResultDbHelper dbHelper = new PayResultDbHelper(act.getApplicationContext());
    dbHelper.deletePayResult(iabPayResultRequest);
   } catch (Exception e) {
    e.printStackTrace();
   }
  } else {

   BlackLog.showLogE("failed to send pay result to the server this time,now start the sending thread to handle it");
   IabOrderReissueHandler.startReissue(act.getApplicationContext());

   TradeFlow
       .notifySdkServerRequest(act.getApplicationContext(), iabPayResultRequest, -6009,
           "NotifyResult == false");
   if (helper != null) {
    helper.onError2(act, ErrorCodes.ERROR_GOOGLE_SERVER_RESPONSE);
   }
  }
 }

 /**
  * Blocks on the lock until resumeThread calls notifyAll; an interrupt only logs and returns to
  * the paused check in run.
  */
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

 /**
  * Posts the consume to the UI thread through the activity, then sets the pause flag checked at
  * the top of the run loop.
  */
 void purchaseConsume(PurchaseData data) {
  Runnable consumeRunnable = new ConsumeRunnable(this, data);
  act.runOnUiThread(consumeRunnable);
  pauseThread();
 }

 void resumeThread() {
  paused = false;
  synchronized (lock) {
   lock.notifyAll();
  }
 }
}
