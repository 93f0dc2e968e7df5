// Stand-in for Amazon Appstore IAP 2.0 (billing service; not rebuilt): a product's type.
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE, SUBSCRIPTION
}
