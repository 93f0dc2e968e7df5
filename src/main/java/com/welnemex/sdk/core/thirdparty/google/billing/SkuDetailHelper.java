/*
 * Fetches Google Play product details for a list of product ids and returns them by product id,
 * either as SkuDetails objects or as each product's raw JSON string. Each public query first
 * stores its callback in a field. loadSkus then builds a fresh BillingClient, waits for setup, and
 * runs one details query. The results are filtered down to the requested ids. The error branches
 * report through notifyError, which picks the callback from the isJson flag so that the two kinds
 * of query never deliver to each other's callback.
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
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SkuDetailHelper {
    private final String logTag ="SkuDetailHelper";
    /**
     * Receives results of querySkuDetails. Each call replaces it, so a response goes to whichever
     * callback is stored when that response arrives.
     */
    private ISDK.Callback<HashMap<String, SkuDetails>> skuDetailsCallback;
    /**
     * Plays the same role for queryJsonDetails. It is kept apart from skuDetailsCallback so that
     * the isJson flag decides which of the two fires.
     */
    private  ISDK.Callback<HashMap<String, String>> jsonCallback;
    public SkuDetailHelper(){
         skuDetailsCallback = null;
         jsonCallback = null;
    }

    private void notifySkuDetailsSuccess(final HashMap<String, SkuDetails> res) {
        BlackLog.showLogD(logTag,"onSuccessWithSkuDetail() Map:"+(res != null ?""+res.size():"null"));
        if(skuDetailsCallback != null){
            skuDetailsCallback.onSuccess(res);
        }
    }
    /**
     * Builds a separate client for each query. Its purchase listener only logs, because no
     * purchase flow is started through this client.
     */
    private BillingClient createBillingClient(Context context){
        return BillingClient.newBuilder(context).enablePendingPurchases().setListener(
                new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                        BlackLog.showLogE(logTag,"loadSkuDetailsAsync -> onPurchasesUpdated ResponseCode: " + billingResult.getResponseCode());
                    }
                }).build();
    }
    /**
     * Wraps the array as a fixed-size list view and asks for SkuDetails objects. A null array
     * throws from Arrays.asList before any callback runs.
     */
    public void querySkuDetails(Context context,String[] googleSkus,String type,final ISDK.Callback<HashMap<String, SkuDetails>> callback){
        skuDetailsCallback = callback;
        loadSkus(context,Arrays.asList(googleSkus),type,false);
    }
    /**
     * Same lookup, but each result is the product's original JSON string. A null or empty list
     * fails through jsonCallback.
     */
    public void queryJsonDetails(Context context,List<String> subsSkuList,String type,final ISDK.Callback<HashMap<String,String>> jsonCallback){
        this.jsonCallback = jsonCallback;
        loadSkus(context,subsSkuList,type,true);
    }
    //获取一次性商品订阅商品信息
    private void loadSkus(Context context,List<String> skuList,String type,boolean isJson){
        // A null context or an empty list ends here with state 0, before any client is created or
        // connected.
        if(context == null || skuList == null || skuList.size() <= 0){
            notifyError(new ErrorInfo(0,"loadJsonAsync parameter error"),isJson);
            return;
        }
        final BillingClient billingClient = createBillingClient(context);
        // The setup result arrives asynchronously. The details query below is issued only after an
        // OK setup response.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                BlackLog.showLogD(logTag, "startConnection -> onBillingServiceDisconnected ");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int billingResponseCode = billingResult.getResponseCode();
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    // When the query parameters are built just below, a null or empty type falls
                    // back to one-time in-app products.
                    BlackLog.showLogD(logTag, "startConnection -> onBillingSetupFinished billingResponseCode: " + billingResponseCode);
                    //拉取商品信息
                    SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(TextUtils.isEmpty(type)?BillingClient.SkuType.INAPP:type).build();
                    billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                BlackLog.showLogI(logTag, "loadJsonAsync -> load response success");
                                // A response code of OK that carries no details is still reported
                                // as an error.
                                if (skuDetailsList == null || skuDetailsList.size() <= 0) {
                                    BlackLog.showLogE(logTag, "loadJsonAsync -> skuDetailsList is null");
                                    notifyError(new ErrorInfo(0,"skuDetailsList is null"),isJson);
                                    return;
                                } else {
                                    BlackLog.showLogI(logTag, "skuDetailsList -> size: " + skuDetailsList.size());
                                    HashMap<String,SkuDetails> skuSkuMap = new HashMap<>();
                                    HashMap<String,String> skuJsonMap = new HashMap<>();
                                    // Walks the requested ids in order and takes the first detail
                                    // whose sku matches. Ids the store did not return are dropped,
                                    // and duplicate ids collapse to one map entry. Example:
                                    // requesting [a, b] and receiving details only for b yields a
                                    // map holding just b.
                                    for (String googleSku : skuList) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            if (googleSku.equals(skuDetails.getSku())) {
                                                if(isJson){
                                                    skuJsonMap.put(googleSku, skuDetails.getOriginalJson());
                                                }else{
                                                    skuSkuMap.put(googleSku, skuDetails);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    // Only the map selected by isJson was filled. A non-empty
                                    // details list with no matching sku leaves that map empty and
                                    // leads to the error branch.
                                    int skuMapSize = isJson?skuJsonMap.size():skuSkuMap.size();
                                    if(skuMapSize > 0){
                                        if(isJson){
                                            notifyJsonSuccess(skuJsonMap);
                                        }else{
                                            notifySkuDetailsSuccess(skuSkuMap);
                                        }
                                    }else{
                                        BlackLog.showLogE(logTag,"loadAsync -> SkuMapSize:"+skuMapSize+" skuList.size:"+skuList.size()+" skuDetailsList:"+Arrays.toString(skuDetailsList.toArray()));
                                        notifyError(new ErrorInfo(0,"SkuMapSize <= 0"),isJson);
                                    }
                                }
                            } else {
                                BlackLog.showLogE(logTag, "loadAsync -> load response fail!");
                                notifyError(new ErrorInfo(0,"load response fail"),isJson);
                            }
                            // Releases the per-query client after the success or failure callback
                            // has been called.
                            billingClient.endConnection();
                        }
                    });
                } else {
                    BlackLog.showLogE(logTag, "startConnection -> onBillingSetupFinished billingResponseCode: " + billingResponseCode);
                    notifyError(new ErrorInfo(0,"connection fail"),isJson);
                }
            }
        });

    }
    private void notifyJsonSuccess(final HashMap<String, String> res) {
        BlackLog.showLogD(logTag,"onSuccessWithJson() Map:"+(res != null ?""+res.size():"null"));
        if(jsonCallback != null){
            jsonCallback.onSuccess(res);
        }
    }

    /**
     * Routes the error to the JSON or SkuDetails callback according to isJson. When the chosen
     * callback is null, the error is only logged.
     */
    private void notifyError(final ErrorInfo error,boolean isJson) {
        if(error != null){
            BlackLog.showLogE(logTag,"onError() State:"+error.getState()+" Msg:"+error.getMsg());
        }else{
            BlackLog.showLogE(logTag,"onError() error:null");
        }
        if(isJson){
            if(jsonCallback != null){
                jsonCallback.onError(error);
            }
        }else{
            if(skuDetailsCallback != null){
                skuDetailsCallback.onError(error);
            }
        }

    }
    private void notifyCancel(ISDK.Callback<?> callback) {
        BlackLog.showLogW(logTag,"onCancel() called in thread "+Thread.currentThread().getId());
        if(callback != null){
            callback.onCancel();
        }
    }
}
