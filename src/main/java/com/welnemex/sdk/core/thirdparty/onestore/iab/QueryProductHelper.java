/*
 * Fetches OneStore in-app product details for a list of ids and reports them as a map from product
 * id to the detail's string form. A per-instance cache answers a fully cached request without
 * connecting; otherwise a new PurchaseClient is connected and queried, and it is terminated once a
 * result or error has been delivered on the UI thread. The callback and client are instance
 * fields, so each query replaces the ones a previous query stored.
 */
package com.welnemex.sdk.core.thirdparty.onestore.iab;

import android.app.Activity;

import com.black.tools.log.BlackLog;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QueryProductHelper {

  private final String LOG_TAG = "QueryProductHelper";
  /**
   * 原生sdk回调
   */
  private ISDK.Callback<HashMap<String, String>> callback;

  private PurchaseClient purchaseClient;

  /**
   * Filled by successful queries and never cleared, so it lasts as long as this helper instance.
   */
  private HashMap<String, ProductDetail> productDetailMap;

  public QueryProductHelper() {
    productDetailMap = new HashMap<>();
  }

  public void queryProducts(final Activity act, final ArrayList<String> productIdsList,
      final IapEnum.ProductType productType,
      ISDK.Callback<java.util.HashMap<String, String>> callback) {
    // Only the in-app product type is accepted; anything else fails with ERROR_INTERFACE_PARAM
    // before the callback is stored.
    if (act == null || productIdsList == null || productIdsList.size() <= 0
        || !IapEnum.ProductType.IN_APP.getType().equals(productType.getType())) {
      if (callback != null) {
        callback.onError(ErrorCodes.ERROR_INTERFACE_PARAM);
      }
      return;
    }

    this.callback = callback;

    final HashMap<String, String> map = new HashMap<>();
    // The lookup stops at the first uncached id; e.g. ids [a, b] with only a cached give map size
    // 1, not 2, so the store is queried for both.
    for (String id : productIdsList) {
      ProductDetail productDetail = productDetailMap.get(id);
      if (productDetail != null) {
        map.put(id, productDetail.toString());
      } else {
        break;
      }
    }
    if (productIdsList.size() == map.size()) {
      notifySuccess(act, map);
      return;
    }
    // A new client is made for every store query and released by terminateClient in notifySuccess
    // or notifyError.
    purchaseClient = new PurchaseClient(act, GameConfig.getOneStoreLicenseKey());
    purchaseClient.connect(new PurchaseClient.ServiceConnectionListener() {

      @Override
      public void onConnected() {
        BlackLog.showLogD(LOG_TAG, "Service connected -> onConnected");
        queryProductDetails(act, productIdsList, productType);
      }

      @Override
      public void onDisconnected() {
        // A disconnect only logs; no callback is made.
        BlackLog.showLogD(LOG_TAG, "Service disconnected");
      }

      @Override
      public void onErrorNeedUpdateException() {
        BlackLog.showLogW(LOG_TAG, "connect onError, 需要更新ONE store客户端");
        notifyError(act, ErrorCodes.ERROR_ONE_STORE_UPDATE_NEEDED);
      }
    });

  }

  private void queryProductDetails(final Activity act, final ArrayList<String> productIdsList, final IapEnum.ProductType productType){
    // The listener below fills the cache and checks that every requested id came back before
    // reporting.
    purchaseClient.queryProductsAsync(5, productIdsList, productType.getType(),
        new PurchaseClient.QueryProductsListener() {
          @Override
          public void onSuccess(List<ProductDetail> productDetailList) {
            BlackLog.showLogI(LOG_TAG, "InAppProductDetailMap -> load response success");
            if (productDetailList != null && productDetailList.size() > 0) {
              BlackLog.showLogI(LOG_TAG, "productIdsList -> size: " + productIdsList.size());
              final HashMap<String, String> map = new HashMap<>();
              /*
               * In-app product details are cached, and the map collects the products returned
               * by this query so its size can be checked against the requested ids
               */
              if (IapEnum.ProductType.IN_APP.getType().equals(productType.getType())) {
                // The type check above always passes here, since queryProducts rejected other
                // types; every returned detail is cached, even when the size check below then
                // reports an error.
                for (ProductDetail productDetail : productDetailList) {
                  if (productDetail != null) {
                    productDetailMap.put(productDetail.getProductId(), productDetail);
                    map.put(productDetail.getProductId(), productDetail.toString());
                  }
                }
              }
              // Sizes must match exactly; duplicate requested ids, e.g. [a, a], give map size 1
              // against list size 2 and end in ERROR_UNKNOWN.
              if (productIdsList.size() == map.size()) {
                notifySuccess(act, map);
              } else {
                BlackLog.showLogE(LOG_TAG, "InAppProductDetailMap -> productIdsList.size = "
                    + productIdsList.size() + " map.size = " + map.size()
                    + " productIdsList.size != map.size");
                notifyError(act, ErrorCodes.ERROR_UNKNOWN);
              }
            } else {
              BlackLog.showLogE(LOG_TAG, "InAppProductDetailMap -> productDetailList.size <= 0");
              notifyError(act, ErrorCodes.ERROR_UNKNOWN);
            }
          }

          @Override
          public void onError(IapResult result) {
            if (result != null) {
              BlackLog.showLogD(LOG_TAG, "queryProductsAsync onError -> " + result.toString());
              notifyError(act, new ErrorInfo(result.getCode(), result.getDescription()));
            } else {
              BlackLog.showLogW(LOG_TAG, "queryProductsAsync onError -> Null");
              notifyError(act, ErrorCodes.ERROR_UNKNOWN);
            }
          }

          @Override
          public void onErrorRemoteException() {
            BlackLog.showLogW(LOG_TAG, "queryProductsAsync > onErrorRemoteException");
            notifyError(act, ErrorCodes.ERROR_ONE_STORE_REMOTE);
          }

          @Override
          public void onErrorSecurityException() {
            BlackLog.showLogW(LOG_TAG, "queryProductsAsync > onErrorSecurityException");
            notifyError(act, ErrorCodes.ERROR_ONE_STORE_SECURITY);
          }

          @Override
          public void onErrorNeedUpdateException() {
            BlackLog.showLogW(LOG_TAG, "queryProductsAsync > onErrorNeedUpdateException");
            // Unlike the connect path, a needed update is reported here as ERROR_UNKNOWN.
            notifyError(act, ErrorCodes.ERROR_UNKNOWN);
          }
        });
  }

  /**
   * When no client is held, as after an earlier terminate, it only logs.
   */
  private void terminateClient(){
    if(purchaseClient == null){
      BlackLog.showLogD(LOG_TAG, "PurchaseClient is not initialized");
      return;
    }
    purchaseClient.terminate();
    purchaseClient = null;
  }

  /**
   * Delivers on the UI thread to the callback stored by the latest queryProducts call, then
   * releases the client.
   */
  void notifySuccess(final Activity activity, final HashMap<String, String> map) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        BlackLog.showLogD(LOG_TAG,
            "onSuccess() ProductId:" + (map != null ? map.size()
                : "Null"));
        if (callback != null) {
          callback.onSuccess(map);
        }
        terminateClient();
      }
    });
  }

  void notifyError(Activity activity, final ErrorInfo error) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // A null error skips the callback, so the caller gets no reply, but the client is still
        // released.
        if (error != null) {
          BlackLog.showLogE(LOG_TAG,
              "onError() State:" + error.getState() + " Msg:" + error.getMsg());
          if (callback != null) {
            callback.onError(error);
          }
        }
        terminateClient();
      }
    });
  }

}
