/*
 * Finds Google Play purchases that were left unconsumed or whose subscription state changed, and
 * reports them to the SDK server again. resubmitOrder connects the shared BillingClient if needed,
 * then runs the in-app and subscription queries. The in-app query stores records through
 * IabPurchaseHelper.buildInappPayResult, collects purchases that have no order ids, loads their
 * SkuDetails and wakes the order processor. The subscription query sends changed subscriptions on
 * a background thread and saves each one the server accepts. Other code reads the client, the
 * unconsumed list and the SKU details through the getters.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.api.PayRequests;
import com.welnemex.sdk.core.control.TradeFlow;
import com.welnemex.sdk.core.thirdparty.google.GoogleApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

public class IabRefillOrderHelper {
    private static final String TAG = "IabRefillOrderHelper";

    /**
     * Created lazily by getInstance, so every caller shares one BillingClient, one unconsumed list
     * and one SKU details map.
     */
    private static IabRefillOrderHelper instance;
    /**
     * Null until setupBillingClient runs, and replaced by a new client each time setup runs
     * because the old one was missing or not ready.
     */
    private BillingClient billingClient;
    // sku details of the unconsumed purchases, by sku
    private HashMap<String, SkuDetails> skuDetailsMap;
    //所有未正常补单的订单 ---> 没有consume。
    //未消耗的买断型的放在该队列里面，未消耗的订阅类型不放在该队列
    private List<Purchase> unconsumedPurchases;

    private IabRefillOrderHelper() {

    }

    /**
     * Double-checked creation under the class lock, so threads that race on first use still get
     * one instance.
     */
    public static IabRefillOrderHelper getInstance() {
        if (instance == null) {
            synchronized (IabRefillOrderHelper.class) {
                if (instance == null) {
                    instance = new IabRefillOrderHelper();
                }
            }
        }
        return instance;
    }


    /**
     * 查询消耗型商品的补单信息，
     */
    private void queryUnConsumePurchases(Context context) {
        BlackLog.showLogD("---queryUnConsumePurchases starts---");
        // Reads the purchases the billing client has cached locally; a failed or null result
        // leaves the previous unconsumed list untouched.
        Purchase.PurchasesResult queryPurchases = billingClient.queryPurchases("inapp");
        if (queryPurchases == null || queryPurchases.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        // Cleared only after a successful query, so the list reflects the latest query and becomes
        // null when that query finds no qualifying purchases.
        unconsumedPurchases = null;

        List<Purchase> purchasesList = queryPurchases.getPurchasesList();

        if(null == purchasesList){
            return;
        }

        int length = purchasesList.size();
        if (length <= 0) {
            return;
        }

        final PayResultDb payResultDbHelper = new PayResultDb(context);

        for (int i = 0; i < length; i++) {
            Purchase purchase = purchasesList.get(i);

            // A null entry ends the whole scan, which also skips queryPurchasesInfo and the order
            // processor trigger for this run.
            if(null == purchase){
                return;
            }

            String productId = purchase.getSku();

            String payloadOrderId = GoogleApi.getInstance().convertPurchasObfuscatedProfileIdOfToDeveloperPayload(purchase);
            String orderId = purchase.getOrderId();

            // Only purchases that have neither a payload order id nor a Google order id, but do
            // have a product id, are collected as unconsumed.
            if (TextUtils.isEmpty(payloadOrderId)
                    && TextUtils.isEmpty(orderId)
                    && !TextUtils.isEmpty(productId)) {
                if (unconsumedPurchases == null) {
                    unconsumedPurchases = new ArrayList<>();
                }
                boolean isExists = false;
                // Keeps one purchase per SKU; for example, two such purchases of the same product
                // leave only the first in the list.
                for (int j = 0; j < unconsumedPurchases.size(); j++) {
                    if (productId.equals(unconsumedPurchases.get(j).getSku())) {
                        isExists = true;
                        break;
                    }
                }
                if (!isExists) {
                    unconsumedPurchases.add(purchase);
                }
            }
            // Every purchase is passed in, but "" is given as the platform order id, so only
            // purchases with a payload order id are written to PayResultDb.
            IabPurchaseHelper.buildInappPayResult(context, purchase, payResultDbHelper, "");
        }

        // Loads SKU details for the collected purchases, then wakes the processor that resends
        // stored records.
        queryPurchasesInfo();
        // trigger processing of orders that were saved for later processing
        OrdersHandler.triggerProcessing(context);
    }

    private void setupBillingClient(final Context ctx) {
        try {

            // Purchase updates are ignored by this client; it is used only to query purchases and
            // SKU details.
            billingClient = BillingClient.newBuilder(ctx)
                    .enablePendingPurchases()
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                            //DO nothing.
                        }
                    })
                    .build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    BlackLog.showLogD(TAG, "startConnection -> onBillingServiceDisconnected ");
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int billingResponseCode = billingResult.getResponseCode();
                    if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                        BlackLog.showLogD(TAG, "startConnection -> onBillingSetupFinished billingResponseCode: " + billingResponseCode);
                        // The queries run from the setup callback, so on a fresh client they
                        // happen only after a successful connection.
                        queryUnConsumePurchases(ctx);
                        querySubsPurchases(ctx);
                    } else {
                        BlackLog.showLogE(TAG, "startConnection -> onBillingSetupFinished billingResponseCode: " + billingResponseCode);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            BlackLog.showLogE("exception when setup");
        }
    }

    /**
     * step:
     * 1、查询未消耗的消耗型商品，并记录其补单信息。
     * 2、查询订阅商品，状态有变化的上报服务器，上报成功则存入本地。
     */
    public void resubmitOrder(Context context) {
        BlackLog.showLogD("---resubmitOrder starts---");
        BlackLog.showLogD("---exists orders to resubmit");

        // resubmit orders that failed to be consumed
        BlackLog.showLogD("---google iab starts to set up---");

        // set up billing client
        if(null == billingClient || !billingClient.isReady()){
            // A missing or disconnected client is rebuilt, and the queries then run from its setup
            // callback instead of here.
            setupBillingClient(context);
        }
        else{
            // With a ready client, both queries run at once on the calling thread.
            queryUnConsumePurchases(context);
            querySubsPurchases(context);
        }
    }

    private void querySubsPurchases(final Context ctx) {
        BlackLog.showLogD("---querySubsPurchases starts---");

        // The early checks run on the calling thread; only the per-purchase server calls move to a
        // background thread.
        Purchase.PurchasesResult queryPurchases = billingClient.queryPurchases("subs");
        if (queryPurchases == null) {
            BlackLog.showLogW(TAG, "querySubsPurchases queryPurchases == null");
            return;
        }
        if (queryPurchases.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            BlackLog.showLogW(TAG, "querySubsPurchases queryPurchases.getResponseCode() != BillingResponse.OK");
            return;
        }
        final List<Purchase> purchasesList = queryPurchases.getPurchasesList();
        if (null == purchasesList) {
            BlackLog.showLogW(TAG, "querySubsPurchases purchasesList == null");
            return;
        }
        final int size = purchasesList.size();
        if (size <= 0) {
            BlackLog.showLogW(TAG, "querySubsPurchases purchasesList.size() <= 0");
            return;
        }
        // Each changed subscription is sent once with no retry; one that fails stays unsaved, so
        // the next resubmitOrder sends it again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SubsResultDatabase database = new SubsResultDatabase(ctx);
                for (int i = 0; i < size; i++) {
                    Purchase purchase = purchasesList.get(i);
                    if (purchase == null) {
                        continue;
                    }
                    BlackLog.showLogD(TAG, "querySubsPurchases purchase : " + purchase.toString() + " index:" + i);

                    boolean isStateChangeOrder = database.isRenewalChanged(purchase);
                    BlackLog.showLogD(TAG, "querySubsPurchases isStateChangeOrder:" + isStateChangeOrder);
                    if (isStateChangeOrder) {

                        String payloadOrderId = GoogleApi.getInstance().convertPurchasObfuscatedProfileIdOfToDeveloperPayload(purchase);

                        // Unlike buildSubsPayResult, this path has no platform order id to fall
                        // back on, so the payload order id is used as returned, even if empty.
                        PayRequests.PurchaseRecord googlePayResult = new PayRequests.PurchaseRecord(ctx, payloadOrderId,purchase.getOriginalJson(),purchase.getSignature(),"google");

                        // Only a return of 1 counts as accepted and leads to the purchase being
                        // saved.
                        int ret = TradeFlow.notifySdkServer(ctx, googlePayResult);
                        boolean notifyResult = (1 == ret) ? true : false;
                        if (notifyResult) {
                            // save checked subs purchase to db
                            database.saveOrder(purchase);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Returns null until queryPurchasesInfo has loaded details, and for an empty id or a SKU that
     * was never loaded.
     */
    public SkuDetails getSkuDetails(String skuId){
        SkuDetails skuDetails = null;

        if(null != skuDetailsMap && !TextUtils.isEmpty(skuId)){
            skuDetails = skuDetailsMap.get(skuId);
        }

        return skuDetails;
    }

    public BillingClient getBillingClient(){
        return billingClient;
    }

    public List<Purchase> getUnconsumedPurchases() {
        return unconsumedPurchases;
    }

    /**
     * 查询未消耗的商品信息，以及初始化
     * skuDetailsMap
     *
     */
    private void queryPurchasesInfo(){
        BlackLog.showLogD("---queryPurchasesInfo starts---");
        // Runs only when the last in-app query collected unconsumed purchases; purchases with an
        // empty SKU are left out of the request.
        if(null != unconsumedPurchases && unconsumedPurchases.size() > 0){
            List<String> skuInappList = new ArrayList<>();
            for(ListIterator<Purchase> it = unconsumedPurchases.listIterator(); it.hasNext();){
                String productId = it.next().getSku();
                if(TextUtils.isEmpty(productId)){
                    continue;
                }
                skuInappList.add(productId);
            }

            SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                    .setSkusList(skuInappList)
                    .setType("inapp")
                    .build();
            // The result arrives asynchronously, so getSkuDetails may return null for a while
            // after the query starts.
            billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        BlackLog.showLogI(TAG, "SkuInappDetailsList -> load response success");
                        if (skuDetailsList == null || skuDetailsList.size() <= 0) {
                            BlackLog.showLogE(TAG, "SkuInappDetailsList -> skuDetailsList == null || skuDetailsList.size() <= 0");
                            return;
                        }
                        BlackLog.showLogI(TAG, "skuDetailsList -> size: " + skuDetailsList.size());

                        // The map is created on first success and never cleared, so details from
                        // earlier queries stay available alongside new ones.
                        if(null == skuDetailsMap){
                            skuDetailsMap = new HashMap<>();
                        }

                        for (SkuDetails details : skuDetailsList) {
                            if (null == details) {
                                continue;
                            }
                            String skuId = details.getSku();
                            if(skuDetailsMap.containsKey(skuId)){
                                skuDetailsMap.remove(skuId);
                            }

                            skuDetailsMap.put(skuId, details);
                        }

                    } else {
                        BlackLog.showLogE(TAG, "SkuInappDetailsList -> load response fail!");
                    }
                }
            });
        }
    }
}
