// Stand-in for Google Play Billing 3.0 (billing service; not rebuilt): the price-change confirmation listener.
package com.android.billingclient.api;

public interface PriceChangeConfirmationListener {
    void onPriceChangeConfirmationResult(BillingResult billingResult);
}
