// Stand-in for Amazon Appstore IAP 2.0 (billing service; not rebuilt): the SDK's broadcast receiver, named only in a presence check.
package com.amazon.device.iap;

public class ResponseReceiver {
}
