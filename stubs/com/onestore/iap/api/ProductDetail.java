// Stand-in for ONE store IAP API v5 (billing service; not rebuilt): a product's details.
package com.onestore.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProductDetail {
    private final String productId;
    private final String type;

    public ProductDetail(String productId, String type) {
        this.productId = productId;
        this.type = type;
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("productId", productId).put("type", type).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
