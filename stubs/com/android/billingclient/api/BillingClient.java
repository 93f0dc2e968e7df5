// Stand-in for Google Play Billing 3.0 (billing service; not rebuilt): the client. It answers unpaid: setup succeeds, product queries return details of the SKUs asked for, purchase queries list nothing, and a purchase flow ends as USER_CANCELED unless a test has called setPurchaseMadeForTest, whose purchase then comes back with the flow's obfuscated ids.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /** Documented SERVICE_DISCONNECTED code, returned when the client is not connected. */
    private static final int SERVICE_DISCONNECTED = -1;

    private static Purchase purchaseMadeForTest;
    private static BillingFlowParams lastFlow;
    /** Purchases that a flow delivered and nothing consumed yet, by sku type. */
    private static final Map<String, List<Purchase>> owned = new HashMap<>();

    /** Test hook: the next purchase flows deliver this purchase; null restores the unpaid answer. */
    public static void setPurchaseMadeForTest(Purchase purchase) {
        purchaseMadeForTest = purchase;
        if (purchase == null) {
            owned.clear();
        }
    }

    /**
     * Test hook: the payment of the last purchase flow completes after that flow ended (a pending
     * payment); Play then holds the purchase, with that flow's ids, until it is consumed.
     */
    public static Purchase setLastFlowPaidForTest(Purchase purchase) {
        Purchase paid = withFlowIds(purchase, lastFlow);
        String type = lastFlow.getSkuDetails() == null ? SkuType.INAPP : lastFlow.getSkuDetails().getType();
        if (!owned.containsKey(type)) {
            owned.put(type, new ArrayList<Purchase>());
        }
        owned.get(type).add(paid);
        return paid;
    }

    /** Test hook: a promo code redeemed in the Play Store; Play holds the purchase, with no ids, until it is consumed. */
    public static void setPromoRedeemedForTest(Purchase purchase) {
        if (!owned.containsKey(SkuType.INAPP)) {
            owned.put(SkuType.INAPP, new ArrayList<Purchase>());
        }
        owned.get(SkuType.INAPP).add(purchase);
    }

    /** As Play does, the purchase carries the obfuscated ids its flow was launched with. */
    private static Purchase withFlowIds(Purchase purchase, BillingFlowParams params) {
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson());
            json.put("obfuscatedAccountId", params.getObfuscatedAccountId()).put("obfuscatedProfileId", params.getObfuscatedProfileId());
            return new Purchase(json.toString(), purchase.getSignature());
        } catch (JSONException e) {
            return purchase;
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract boolean isReady();

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener);

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new StandInClient(listener);
        }
    }

    private static final class StandInClient extends BillingClient {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final PurchasesUpdatedListener purchasesListener;
        private boolean ready;

        StandInClient(PurchasesUpdatedListener purchasesListener) {
            this.purchasesListener = purchasesListener;
        }

        @Override
        public void startConnection(final BillingClientStateListener listener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ready = true;
                    listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
                }
            });
        }

        @Override
        public void endConnection() {
            ready = false;
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            if (!ready) {
                return new Purchase.PurchasesResult(new BillingResult(SERVICE_DISCONNECTED), null);
            }
            List<Purchase> list = owned.get(skuType);
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK),
                    list == null ? new ArrayList<Purchase>() : new ArrayList<>(list));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            if (!ready) {
                return new BillingResult(SERVICE_DISCONNECTED);
            }
            lastFlow = params;
            final Purchase made = purchaseMadeForTest == null ? null : withFlowIds(purchaseMadeForTest, params);
            if (made != null) {
                String type = params.getSkuDetails() == null ? SkuType.INAPP : params.getSkuDetails().getType();
                if (!owned.containsKey(type)) {
                    owned.put(type, new ArrayList<Purchase>());
                }
                owned.get(type).add(made);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (purchasesListener == null) {
                        return;
                    }
                    if (made != null) {
                        purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(made));
                    } else {
                        purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                    }
                }
            });
            return new BillingResult(BillingResponseCode.OK);
        }

        @Override
        public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
            int code = ready ? BillingResponseCode.ITEM_NOT_OWNED : SERVICE_DISCONNECTED;
            for (List<Purchase> list : owned.values()) {
                for (Purchase purchase : list) {
                    if (ready && purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                        list.remove(purchase);
                        code = BillingResponseCode.OK;
                        break;
                    }
                }
            }
            final int responseCode = code;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConsumeResponse(new BillingResult(responseCode), params.getPurchaseToken());
                }
            });
        }

        @Override
        public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
            final List<SkuDetails> details = new ArrayList<>();
            int code = ready ? BillingResponseCode.OK : SERVICE_DISCONNECTED;
            try {
                for (String sku : params.getSkusList()) {
                    details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.getSkuType()).put("title", sku).toString()));
                }
            } catch (JSONException e) {
                code = BillingResponseCode.DEVELOPER_ERROR;
            }
            final int responseCode = code;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSkuDetailsResponse(new BillingResult(responseCode), responseCode == BillingResponseCode.OK ? details : null);
                }
            });
        }

        @Override
        public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, final PriceChangeConfirmationListener listener) {
            final int code = !ready ? SERVICE_DISCONNECTED
                    : purchaseMadeForTest != null ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPriceChangeConfirmationResult(new BillingResult(code));
                }
            });
        }
    }
}
