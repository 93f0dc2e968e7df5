// Stand-in for Amazon Appstore IAP 2.0 (billing service; not rebuilt): the store's user and marketplace.
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserData {
    private final String userId;
    private final String marketplace;

    public UserData(String userId, String marketplace) {
        this.userId = userId;
        this.marketplace = marketplace;
    }

    public String getUserId() {
        return userId;
    }

    public String getMarketplace() {
        return marketplace;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("userId", userId).put("marketplace", marketplace).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
