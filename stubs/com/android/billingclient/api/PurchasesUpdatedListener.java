// Stand-in for Google Play Billing 3.0 (billing service; not rebuilt): the purchase flow's result listener.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
