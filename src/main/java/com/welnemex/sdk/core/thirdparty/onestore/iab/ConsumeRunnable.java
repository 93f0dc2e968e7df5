/*
 * Posted to the UI thread by PurchaseNotifyThread, it starts consuming the given purchase and lets
 * ConsumeResultListener resume that thread afterwards.
 */
package com.welnemex.sdk.core.thirdparty.onestore.iab;

import com.onestore.iap.api.PurchaseData;

class ConsumeRunnable implements Runnable { final PurchaseData purchaseData;

 final PurchaseNotifyThread thread;


 ConsumeRunnable(PurchaseNotifyThread thread, PurchaseData data) {
  this.thread = thread;
  this.purchaseData = data;
 }

 @Override
 public void run() {
  thread.client
      .consumeAsync(5, purchaseData, new ConsumeResultListener(this));
 }
}
