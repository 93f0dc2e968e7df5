/*
 * Keeps one shared PurchaseClient for resubmitting in-app purchases that the store still holds.
 * The first resubmitOrder call connects the client and runs the query once the connection is made;
 * later calls reuse the client and query directly. Each returned purchase is written through
 * PurchaseDataHelper into a PayResultDbHelper database, after which
 * IabOrderReissueHandler.startReissue runs; query errors are only logged.
 */
package com.welnemex.sdk.core.thirdparty.onestore.iab;

import android.content.Context;

import com.black.tools.log.BlackLog;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.welnemex.sdk.frame.info.GameConfig;

import java.util.List;

/**
 * 游戏自动补单, 找到所有没有消耗完成的订单并重新提交
 */
public class RefillOrderHelper {
    private static final String TAG = "OneStoreApi_IabRefillOrderHelper";

    private static RefillOrderHelper instance = null;
    private RefillOrderHelper(){}
    /**
     * Creates the instance on first use; the re-check inside the synchronized block keeps two
     * threads from both creating one.
     */
    public static RefillOrderHelper getInstance(){
        if(instance==null){
            synchronized (RefillOrderHelper.class){
                if(instance==null){
                    instance = new RefillOrderHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Kept for the life of the singleton and never terminated here; getPurchaseClient exposes it
     * to other code.
     */
    private PurchaseClient purchaseClient;


    /**
     * Asks for all in-app purchases still held by the store and stores them for reissue. This
     * needs a connected client, which is why it is only called from onConnected or on a later
     * resubmitOrder call.
     */
    private void queryUnConsumePurchases(Context context){
        BlackLog.showLogD(TAG,"---queryUnConsumePurchases starts---");
        final String productType = IapEnum.ProductType.IN_APP.getType();
        final Context ctx = context;
        purchaseClient.queryPurchasesAsync(5, productType, new PurchaseClient.QueryPurchaseListener(){
            @Override
            public void onSuccess(List<PurchaseData> purchases, String ProductType) {
                BlackLog.showLogD(TAG, "PurchasesResult -> onSuccess ProductType: "+ProductType+"List<PurchaseData> :" + purchases);
                // Results are used only when the returned type matches the requested in-app type.
                if(productType.equals(ProductType)) {
                    // A null list counts as zero purchases, so nothing is stored and reissue is
                    // not started.
                    int count = purchases == null ? 0 : purchases.size();
                    if (count > 0) {
                        // One database helper serves the whole loop.
                        PayResultDbHelper dbHelper = new PayResultDbHelper(ctx);
                        for (int i = 0; i < count; i++) {
                            PurchaseData purchaseData = purchases.get(i);
                            if (purchaseData == null) {
                                return;
                            }
                            PurchaseDataHelper.insertOrderOffToDb(ctx,purchaseData,dbHelper,"");
                        }
                        // Reissue starts once, after all purchases have been written.
                        IabOrderReissueHandler.startReissue(ctx);
                    }
                }
            }

            @Override
            public void onError(IapResult result) {
                BlackLog.showLogE(TAG, "queryPurchasesAsync onError -> " + (result == null ? "Null" : result.toString()));
            }

            @Override
            public void onErrorRemoteException() {
                BlackLog.showLogE(TAG, "queryPurchasesAsync onErrorRemoteException");
            }

            @Override
            public void onErrorSecurityException() {
                BlackLog.showLogE(TAG, "queryPurchasesAsync onErrorRemoteException");
            }

            @Override
            public void onErrorNeedUpdateException() {
                BlackLog.showLogE(TAG, "queryPurchasesAsync onErrorRemoteException");
            }
        });
    }


    public void resubmitOrder(Context context){
        BlackLog.showLogD(TAG,"---resubmitOrder starts---");
        BlackLog.showLogD(TAG,"---exists orders to resubmit");
        BlackLog.showLogD(TAG,"---onestore iab starts to set up---");

        // A null client means setup has not happened yet, so the query must wait for the
        // connection callback.
        if(purchaseClient == null) {
            setUpPurchaseClient(context);
        }
        else {
            queryUnConsumePurchases(context);
        }
    }

    private void setUpPurchaseClient(Context context){
        final Context ctx = context;
        try {
            String publicKey = GameConfig.getOneStoreLicenseKey();
            // An exception from building or connecting is caught and logged, and no query runs for
            // that call.
            purchaseClient = new PurchaseClient(context, publicKey);
            purchaseClient.connect(new PurchaseClient.ServiceConnectionListener() {
                @Override
                public void onConnected() {
                    BlackLog.showLogD(TAG, "Service connected -> onConnected");
                    queryUnConsumePurchases(ctx);
                }

                @Override
                public void onDisconnected() {
                    BlackLog.showLogD(TAG, "Service disconnected");
                }

                @Override
                public void onErrorNeedUpdateException() {
                    // When the store needs an update the query is never run; this is only logged.
                    BlackLog.showLogW(TAG, "connect onError, 需要更新ONE store客户端");
                }
            });
        }
        catch(Exception e){
            e.printStackTrace();
            BlackLog.showLogE(TAG,"exception when setup");
        }
    }

    /**
     * Returns null until setUpPurchaseClient has created the client.
     */
    public PurchaseClient getPurchaseClient() {
        return purchaseClient;
    }
}
