// Stand-in for ONE store IAP API v5 (billing service; not rebuilt): the purchase client. It answers unpaid: it connects, login and billing checks succeed, product queries return details of the ids asked for, purchase queries list nothing, and a purchase flow ends as RESULT_USER_CANCELED unless a test has called setPurchaseMadeForTest, whose purchase then comes back with the flow's developer payload.
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class PurchaseClient {

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface ErrorListener {
        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface LoginFlowListener extends ErrorListener {
        void onSuccess();
    }

    public interface BillingSupportedListener extends ErrorListener {
        void onSuccess();
    }

    public interface QueryPurchaseListener extends ErrorListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);
    }

    public interface QueryProductsListener extends ErrorListener {
        void onSuccess(List<ProductDetail> productDetailList);
    }

    public interface PurchaseFlowListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface ConsumeListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    private static PurchaseData purchaseMadeForTest;
    /** Purchases that a flow delivered and nothing consumed yet. */
    private static final List<PurchaseData> owned = new ArrayList<>();

    /** Test hook: the next purchase flows deliver this purchase; null restores the unpaid answer. */
    public static void setPurchaseMadeForTest(PurchaseData purchaseData) {
        purchaseMadeForTest = purchaseData;
        if (purchaseData == null) {
            owned.clear();
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public PurchaseClient(Context context, String base64PublicKey) {
    }

    public static void launchUpdateOrInstallFlow(Activity activity) {
    }

    public void connect(final ServiceConnectionListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnected();
            }
        });
    }

    public void terminate() {
    }

    public void launchLoginFlowAsync(int apiVersion, Activity activity, int requestCode, final LoginFlowListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    public void isBillingSupportedAsync(int apiVersion, final BillingSupportedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    public void queryPurchasesAsync(int apiVersion, final String productType, final QueryPurchaseListener listener) {
        final List<PurchaseData> purchases = new ArrayList<>(owned);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(purchases, productType);
            }
        });
    }

    public void queryProductsAsync(int apiVersion, ArrayList<String> productIdList, String productType, final QueryProductsListener listener) {
        final List<ProductDetail> details = new ArrayList<>();
        for (String productId : productIdList) {
            details.add(new ProductDetail(productId, productType));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(details);
            }
        });
    }

    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId, String productName,
                                        String productType, String developerPayload, String gameUserId, boolean promotionApplicable,
                                        final PurchaseFlowListener listener) {
        final PurchaseData made = purchaseMadeForTest == null ? null : purchaseMadeForTest.withDeveloperPayload(developerPayload);
        if (made != null) {
            owned.add(made);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (made != null) {
                    listener.onSuccess(made);
                } else {
                    listener.onError(IapResult.RESULT_USER_CANCELED);
                }
            }
        });
    }

    /** No store screen returns data here: the flows above answer their listeners themselves. */
    public boolean handlePurchaseData(Intent data) {
        return false;
    }

    public boolean handleLoginData(Intent data) {
        return false;
    }

    public void consumeAsync(int apiVersion, final PurchaseData purchaseData, final ConsumeListener listener) {
        PurchaseData found = null;
        for (PurchaseData data : owned) {
            if (data.getOrderId() != null && data.getOrderId().equals(purchaseData.getOrderId())) {
                found = data;
            }
        }
        final boolean consumed = found != null && owned.remove(found);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (consumed) {
                    listener.onSuccess(purchaseData);
                } else {
                    listener.onError(IapResult.RESULT_ITEM_NOT_OWNED);
                }
            }
        });
    }
}
