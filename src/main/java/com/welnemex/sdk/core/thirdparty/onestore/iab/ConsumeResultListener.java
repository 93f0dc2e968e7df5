/*
 * Receives the outcome of the OneStore consume started by ConsumeRunnable and, on every outcome,
 * wakes the PurchaseNotifyThread that paused itself to wait for it; only a successful consume
 * first calls RefillOrderHelper's resubmitOrder with that thread's activity.
 */
package com.welnemex.sdk.core.thirdparty.onestore.iab;

import com.black.tools.log.BlackLog;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

class ConsumeResultListener implements PurchaseClient.ConsumeListener { final ConsumeRunnable runnable;


 ConsumeResultListener(ConsumeRunnable runnable) {
  this.runnable = runnable;
 }

 @Override
 public void onSuccess(PurchaseData purchaseData) {
  BlackLog.showLogD("OneStoreApi_PurchaseDataHelper", "consumeAsync onSuccess");
  RefillOrderHelper.getInstance().resubmitOrder(runnable.thread.act);
  runnable.thread.resumeThread();
 }

 @Override
 public void onError(IapResult result) {
  BlackLog.showLogD("OneStoreApi_PurchaseDataHelper", "consumeAsync onError -> " + result.toString());
  // Errors are only logged, but resuming still matters, because the notify loop stays blocked on
  // its lock until resumeThread is called.
  runnable.thread.resumeThread();
 }

 @Override
 public void onErrorRemoteException() {
  BlackLog.showLogD("OneStoreApi_PurchaseDataHelper", "consumeAsync onErrorRemoteException");
  runnable.thread.resumeThread();
 }

 @Override
 public void onErrorSecurityException() {
  BlackLog.showLogD("OneStoreApi_PurchaseDataHelper", "consumeAsync onErrorSecurityException");
  runnable.thread.resumeThread();
 }

 @Override
 public void onErrorNeedUpdateException() {
  BlackLog.showLogD("OneStoreApi_PurchaseDataHelper", "consumeAsync onErrorNeedUpdateException");
  runnable.thread.resumeThread();
 }
}
