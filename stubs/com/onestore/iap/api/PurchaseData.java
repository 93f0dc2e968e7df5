// Stand-in for ONE store IAP API v5 (billing service; not rebuilt): a purchase.
package com.onestore.iap.api;

public final class PurchaseData {
    private String orderId;
    private String packageName;
    private String productId;
    private long purchaseTime;
    private String purchaseId;
    private String developerPayload;
    private String signature;
    private String purchaseData;

    public static Builder builder() {
        return new Builder();
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    /** As the store does, the purchase carries the developer payload its flow was launched with. */
    PurchaseData withDeveloperPayload(String payload) {
        return builder().orderId(orderId).packageName(packageName).productId(productId).purchaseTime(purchaseTime)
                .purchaseId(purchaseId).developerPayload(payload).signature(signature).purchaseData(purchaseData).build();
    }

    public static final class Builder {
        private final PurchaseData data = new PurchaseData();

        public Builder orderId(String orderId) {
            data.orderId = orderId;
            return this;
        }

        public Builder packageName(String packageName) {
            data.packageName = packageName;
            return this;
        }

        public Builder productId(String productId) {
            data.productId = productId;
            return this;
        }

        public Builder purchaseTime(long purchaseTime) {
            data.purchaseTime = purchaseTime;
            return this;
        }

        public Builder purchaseId(String purchaseId) {
            data.purchaseId = purchaseId;
            return this;
        }

        public Builder developerPayload(String developerPayload) {
            data.developerPayload = developerPayload;
            return this;
        }

        public Builder signature(String signature) {
            data.signature = signature;
            return this;
        }

        public Builder purchaseData(String purchaseData) {
            data.purchaseData = purchaseData;
            return this;
        }

        public PurchaseData build() {
            return data;
        }
    }
}
