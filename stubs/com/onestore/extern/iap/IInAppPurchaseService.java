// Stand-in for ONE store IAP API v5 (billing service; not rebuilt): the store app's billing service interface, named only in a presence check.
package com.onestore.extern.iap;

public interface IInAppPurchaseService {
}
