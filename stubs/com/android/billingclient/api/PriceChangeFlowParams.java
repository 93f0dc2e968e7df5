// Stand-in for Google Play Billing 3.0 (billing service; not rebuilt): the price-change confirmation request.
package com.android.billingclient.api;

public final class PriceChangeFlowParams {
    private SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public static final class Builder {
        private final PriceChangeFlowParams params = new PriceChangeFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public PriceChangeFlowParams build() {
            return params;
        }
    }
}
