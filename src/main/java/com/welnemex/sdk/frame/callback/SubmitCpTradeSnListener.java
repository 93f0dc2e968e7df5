package com.welnemex.sdk.frame.callback;

import com.welnemex.sdk.frame.info.OrderInfo;

/**
 * Called on a worker thread; the game returns the order for the product, blocking until it has one.
 */
public interface SubmitCpTradeSnListener {
    OrderInfo submitRequestSync(String productId);
}
