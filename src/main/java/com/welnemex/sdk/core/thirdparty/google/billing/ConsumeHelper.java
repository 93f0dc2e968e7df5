/*
 * Consumes one Google Play purchase by its purchase token so the product can be bought again. It
 * reports the token on success, or an ErrorInfo on failure, through an optional callback. The
 * input is checked before the asynchronous consumeAsync call is made.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class ConsumeHelper {

    private static final String TAG = "IabConsumeHelper";
    /**
     * Error state this class reports when the token is null or empty.
     */
    private static final int PURCHASE_TOKEN_NULL_CODE = 10;

    public static void consume(BillingClient billingClient, String purchaseToken, final ISDK.Callback<String> callback) {
        BlackLog.showLogD(TAG, "launchConsume -> purchaseToken -> " + purchaseToken);
        // The token is checked before the client, so an empty token combined with a null client
        // reports PURCHASE_TOKEN_NULL rather than SERVICE_UNAVAILABLE.
        if (TextUtils.isEmpty(purchaseToken)) {
            if (callback != null) {
                callback.onError(new ErrorInfo(PURCHASE_TOKEN_NULL_CODE, "PURCHASE_TOKEN_NULL"));
            }
            return;
        }
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        // A null client, or one whose connection is not ready, is reported as SERVICE_UNAVAILABLE
        // and no consume is attempted.
        if (billingClient == null || !billingClient.isReady()) {
            if (callback != null) {
                callback.onError(new ErrorInfo(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "SERVICE_UNAVAILABLE"));
            }
            return;
        }

        // The looper check only changes the log line; both branches make the same consumeAsync
        // call with the same result handling.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BlackLog.showLogD(TAG, "launchConsume in MainLooper");
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    int checkCode = billingResult.getResponseCode();
                    BlackLog.showLogD(TAG, "launchConsume onConsumeResponse -> responseCode:" + checkCode + " purchaseToken:" + purchaseToken);
                    // On failure, the ErrorInfo carries the Play response code as its state and
                    // the purchase token as its message.
                    if (checkCode == BillingClient.BillingResponseCode.OK) {
                        if (callback != null) {
                            callback.onSuccess(purchaseToken);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(new ErrorInfo(checkCode, purchaseToken));
                        }
                    }
                }
            });
        } else {
            BlackLog.showLogD(TAG, "launchConsume in Looper");
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    int checkCode = billingResult.getResponseCode();
                    BlackLog.showLogD(TAG, "launchConsume onConsumeResponse -> responseCode:" + checkCode + " purchaseToken:" + purchaseToken);
                    if (checkCode == BillingClient.BillingResponseCode.OK) {
                        if (callback != null) {
                            callback.onSuccess(purchaseToken);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(new ErrorInfo(checkCode, purchaseToken));
                        }
                    }
                }
            });
        }
    }
}
