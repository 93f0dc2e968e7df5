package com.welnemex.sdk.core.control;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * 促销兑换询问回调
 */
final class PromoCallback implements ISDK.Callback<String> {

    /**
     * The activity that receives the redeem result on its UI thread, and the purchase the user was
     * asked about.
     */
    final Activity activity;
    final Purchase purchase;

    PromoCallback(Activity activity, Purchase purchase) {
        this.activity = activity;
        this.purchase = purchase;
    }

    @Override
    public void onSuccess(String productId) {
        // A new thread is used because submitCpTradeSn blocks on the listener. Errors and cancels
        // leave the purchase unconsumed.
        new Thread(new PromoFetchTask(this, productId)).start();
    }

    @Override
    public void onError(ErrorInfo error) {
    }

    @Override
    public void onCancel() {
    }
}
