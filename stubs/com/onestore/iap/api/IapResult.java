// Stand-in for ONE store IAP API v5 (billing service; not rebuilt): a failed call's result code and description.
package com.onestore.iap.api;

public enum IapResult {
    RESULT_USER_CANCELED(1, "User pressed back or canceled a dialog"),
    RESULT_ITEM_NOT_OWNED(8, "Failure to consume since item is not owned");

    private final int code;
    private final String description;

    IapResult(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
