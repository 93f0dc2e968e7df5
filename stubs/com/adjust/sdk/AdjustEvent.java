// Stand-in for the Adjust Android SDK 4.x (attribution service; not rebuilt): a tracked event.
package com.adjust.sdk;

public class AdjustEvent {
    final String eventToken;
    String orderId;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
