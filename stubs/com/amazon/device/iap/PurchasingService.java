// Stand-in for Amazon Appstore IAP 2.0 (billing service; not rebuilt): the purchasing entry point. It answers unpaid: user data comes back, purchase updates list nothing, and a purchase ends FAILED (the store's answer when the user cancels) unless a test has called setPurchaseMadeForTest.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class PurchasingService {
    public static final boolean IS_SANDBOX_MODE = false;

    private static PurchasingListener listener;
    private static Handler handler;
    private static final UserData userData = new UserData(UUID.randomUUID().toString(), Locale.getDefault().getCountry());
    private static Receipt purchaseMadeForTest;
    /** Receipts that a purchase delivered and nothing fulfilled yet. */
    private static final List<Receipt> unfulfilled = new ArrayList<>();

    private PurchasingService() {
    }

    /** Test hook: the next purchases deliver this receipt; null restores the unpaid answer. */
    public static void setPurchaseMadeForTest(Receipt receipt) {
        purchaseMadeForTest = receipt;
        if (receipt == null) {
            unfulfilled.clear();
        }
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
        handler = new Handler(Looper.getMainLooper());
    }

    public static RequestId getUserData() {
        final RequestId requestId = new RequestId();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onUserDataResponse(new UserDataResponse(requestId, UserDataResponse.RequestStatus.SUCCESSFUL, userData));
            }
        });
        return requestId;
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId requestId = new RequestId();
        final List<Receipt> receipts = new ArrayList<>(unfulfilled);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, userData, receipts, false));
            }
        });
        return requestId;
    }

    public static RequestId purchase(String sku) {
        final RequestId requestId = new RequestId();
        final Receipt made = purchaseMadeForTest;
        if (made != null) {
            unfulfilled.add(made);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResponse(made != null
                        ? new PurchaseResponse(requestId, userData, PurchaseResponse.RequestStatus.SUCCESSFUL, made)
                        : new PurchaseResponse(requestId, userData, PurchaseResponse.RequestStatus.FAILED, null));
            }
        });
        return requestId;
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
        for (Receipt receipt : unfulfilled) {
            if (receipt.getReceiptId().equals(receiptId)) {
                unfulfilled.remove(receipt);
                return;
            }
        }
    }

    /** Replies go to the registered listener on the main looper; with no listener there is none. */
    private static void post(Runnable reply) {
        if (listener != null) {
            handler.post(reply);
        }
    }
}
