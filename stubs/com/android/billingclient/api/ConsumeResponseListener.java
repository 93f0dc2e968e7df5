// Stand-in for Google Play Billing 3.0 (billing service; not rebuilt): the consume listener.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
