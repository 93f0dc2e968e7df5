// Stand-in for Amazon Appstore IAP 2.0 (billing service; not rebuilt): the fulfillment outcome reported for a receipt.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
