/*
 * Entry point to the ONE store in-app billing library, held as a lazily created singleton. init
 * checks that the billing classes can be loaded. Then, through LaunchState's ONE store channel
 * callback, it resubmits saved refill orders and starts the background reissue of unsent pay
 * results. A purchase goes through startInAppBuy, which keeps the ManagedProductHelper it creates
 * so the host activity's onActivityResult can be forwarded to it. Product queries use a fresh
 * QueryProductHelper on each call.
 */
package com.welnemex.sdk.core.thirdparty.onestore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.black.tools.log.BlackLog;
import com.onestore.extern.iap.IInAppPurchaseService;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.PurchaseClient;
import com.welnemex.sdk.core.base.ClassRunChecker;
import com.welnemex.sdk.core.session.IabOrderInfo;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.core.thirdparty.onestore.iab.IabOrderReissueHandler;
import com.welnemex.sdk.core.thirdparty.onestore.iab.ManagedProductHelper;
import com.welnemex.sdk.core.thirdparty.onestore.iab.QueryProductHelper;
import com.welnemex.sdk.core.thirdparty.onestore.iab.RefillOrderHelper;
import com.welnemex.sdk.frame.ISDK;

import java.util.ArrayList;
import java.util.HashMap;

public class OneStoreApi extends ClassRunChecker {

    public static final String TAG = "OneStoreApi";

    /**
     * Billing API version handed to the purchase client, for example to consumeAsync in
     * IabOrderReissueHandler.
     */
    public static final int IAP_API_VERSION = 5;

    public static final int REQUEST_CODE_LOGIN_FLOW = 70010;
    public static final int REQUEST_CODE_IN_APP_PURCHASE = 70012;

    private static OneStoreApi instance;

    /**
     * Set by startInAppBuy and replaced on each purchase, so activity results go to the most
     * recent purchase flow.
     */
    private ManagedProductHelper purchaseFlow;

    private OneStoreApi() { }

    public static OneStoreApi getInstance() {
        if(null == instance) {
            synchronized (OneStoreApi.class) {
                if(null == instance) {
                    instance = new OneStoreApi();
                }
            }
        }
        return instance;
    }

    public void init(final Context ctx) {

        super.init();

        if(!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }

        // Only the OneStore branch does work: it calls RefillOrderHelper.resubmitOrder and then
        // starts IabOrderReissueHandler, which sends on a thread of its own.
        LaunchState.isChannelEnabled(new LaunchState.ChannelChecker() {
            @Override
            public boolean OneStore() {
                RefillOrderHelper.getInstance().resubmitOrder(ctx);
                IabOrderReissueHandler.startReissue(ctx);
                return false;
            }

            @Override
            public boolean Amazon() {
                return false;
            }

            @Override
            public boolean GooglePlay() {
                return false;
            }

            @Override
            public boolean Web() {
                return false;
            }
        });
    }

    @Override
    public boolean isClassRun(StackTraceElement ele, Class... classes) {
        try {
            return super.isClassRun(ele, PurchaseClient.class, IInAppPurchaseService.class);
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, e.toString());
        }
        return false;
    }

    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        // Before the first startInAppBuy there is no flow, and results are dropped.
        if(null != purchaseFlow) {
            purchaseFlow.onActivityResult(act, requestCode, resultCode, data);
        }
    }

    public void queryInAppProducts(Activity act, ArrayList<String> goodsIds, ISDK.Callback<HashMap<String, String>> callback) {
        new QueryProductHelper().queryProducts(act, goodsIds, IapEnum.ProductType.IN_APP, callback);
    }

    public void startInAppBuy(Activity act, IabOrderInfo info, ISDK.Callback<String> callback) {
        purchaseFlow = new ManagedProductHelper();
        purchaseFlow.startBuy(act, info, callback);
    }

}
