/*
 * Static payment flows for the SDK, switched by the active store channel through
 * LaunchState.isChannelEnabled. startPay checks and builds an IabOrderInfo. It then either resumes
 * an unconsumed Google purchase, sends subscriptions to submitSdkIabOrder, or tries a third-party
 * pay link in startWebPay and falls back to submitSdkIabOrder. submitSdkIabOrder has postIabOrder
 * create the server order, then starts the store purchase with that order id. Promo redemption
 * runs startAskRedeemPromo, PromoCallback, PromoFetchTask, submitCpTradeSn and redeemPromo, and
 * needs setSubmitCpTradeSnListener called first. notifySdkServer and filterCallback report store
 * purchases to the server and throttle repeats per order.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.core.api.CommonRequests.BaseUserRequest;
import com.welnemex.sdk.core.api.PayRequests.GopayInstallPayRequest;
import com.welnemex.sdk.core.api.PayRequests.OrderResponse;
import com.welnemex.sdk.core.api.PayRequests.OrderQueryRequest;
import com.welnemex.sdk.core.api.PayRequests.PayUrlResponse;
import com.welnemex.sdk.core.api.PayRequests.ProductResponse;
import com.welnemex.sdk.core.api.PayRequests.PurchaseRecord;
import com.welnemex.sdk.core.api.PayRequests.PurchaseStateRequest;
import com.welnemex.sdk.core.api.PayRequests.TypedPayInfoRequest;
import com.welnemex.sdk.core.api.ReportRequests.SessionReportRequest;
import com.welnemex.sdk.core.session.IabOrderInfo;
import com.welnemex.sdk.core.session.RoleInfo;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.core.common.storage.IabCallbackDatabase;
import com.welnemex.sdk.core.store.ApiUrls;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.core.thirdparty.amazon.AmazonApi;
import com.welnemex.sdk.core.thirdparty.facebook.FacebookApi;
import com.welnemex.sdk.core.thirdparty.google.GoogleApi;
import com.welnemex.sdk.core.thirdparty.google.billing.IabPurchaseHelper;
import com.welnemex.sdk.core.thirdparty.google.billing.IabRefillOrderHelper;
import com.welnemex.sdk.core.thirdparty.onestore.OneStoreApi;
import com.welnemex.sdk.core.ui.dialog.AuthDialog;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.core.ui.dialog.WebDialog;
import com.welnemex.sdk.core.util.FileDownloader;
import com.welnemex.sdk.core.util.SdkUtils;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.callback.SubmitCpTradeSnListener;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.OrderInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TradeFlow {

    /* Filtering status description */
    public static final int STATE_EXPIRED = -1;
    /**
     * Results of filterCallback. STATE_REJECT covers a null record, an order id of 8 characters or
     * fewer, a repeat inside the back-off window, or any exception. STATE_EXPIRED means the date
     * prefix is more than 30 days old. STATE_PASS means the callback may go ahead.
     */
    public static final int STATE_REJECT = 0;
    public static final int STATE_PASS = 1;
    /**
     * Static and shared by startAskRedeemPromo and submitCpTradeSn. It stays null until
     * setSubmitCpTradeSnListener is called, and while it is null the promo flow stops before any
     * prompt.
     */
    private static ISDK.SubmitCpTradeSnListener cpTradeSnListener;

    /**
     * 设置获取CP订单ID流程
     *
     * @param submitCpTradeSnListener submitCpTradeSnListener
     */
    public static void setSubmitCpTradeSnListener(final ISDK.SubmitCpTradeSnListener submitCpTradeSnListener) {
        BlackLog.showLogI("setSubmitCpTradeSnFlow called");
        // Replaces any earlier listener. Passing null turns promo redemption off for later calls.
        cpTradeSnListener = submitCpTradeSnListener;
    }

    /**
     * Called from PromoFetchTask on a background thread, because the listener answers
     * synchronously. Returns null, with an error log, when there is no listener, when the listener
     * returns null or an incomplete order, or when no user name is set. Otherwise it copies the
     * CP's order fields into a new IabOrderInfo whose orderId is still unset; redeemPromo fills
     * that in from the server.
     */
    static IabOrderInfo submitCpTradeSn(String productId) {
        // The field is read once into a local, so a concurrent setSubmitCpTradeSnListener(null)
        // cannot make it null between the check and the call.
        SubmitCpTradeSnListener submitCpTradeSnListener = cpTradeSnListener;
        if (submitCpTradeSnListener == null) {
            BlackLog.showLogE("submitCpTradeSn() ->  SubmitCpTradeSnListener == null");
            return null;
        }
        // Blocks this thread until the CP listener returns its order for the product id chosen in
        // the prompt.
        OrderInfo orderInfo = submitCpTradeSnListener.submitRequestSync(productId);
        if (orderInfo == null) {
            BlackLog.showLogE("submitCpTradeSn() ->  orderInfo == null");
            return null;
        }

        CustomLog.showLogI("submitCpTradeSn() orderInfo -> " + orderInfo.toString());
        if (orderInfo.isIncomplete()) {
            BlackLog.showLogE("submitCpTradeSn() ->  orderInfo.isIncomplete() = true");
            return null;
        }

        // The signed-in user name serves as the user id, the same source that startPay and the
        // other order builders use.
        String userId = UserInfoManager.getInstance().getUserName();
        if (TextUtils.isEmpty(userId)) {
            BlackLog.showLogE("submitCpTradeSn() ->  userId == null | Empty ");
            return null;
        }
        IabOrderInfo iabOrderInfo = new IabOrderInfo();
        // Field userId carries the user name. submitSdkIabOrder rejects an order whose userId is empty.
        iabOrderInfo.userId = userId;

        iabOrderInfo.money = orderInfo.getAmount();             // 显示的展示金额数值
        iabOrderInfo.moneyType = orderInfo.getCurrencyCode();       // 显示的展示金额货币代码
        iabOrderInfo.gameName = orderInfo.getGameName();           // 游戏名称
        iabOrderInfo.serverId = orderInfo.getServerId();           // 服ID
        iabOrderInfo.serverName = orderInfo.getServerName();         // 服名称
        iabOrderInfo.roleId = orderInfo.getRoleId();             // 角色ID
        iabOrderInfo.roleName = orderInfo.getRoleName();           // 角色名称
        iabOrderInfo.roleLevel = orderInfo.getRoleLevel();          // 角色等级
        iabOrderInfo.goodsId = orderInfo.getGoodsId();            // 商品ID
        iabOrderInfo.goodsName = orderInfo.getGoodsName();          // 商品名称
        iabOrderInfo.goodsDesc = orderInfo.getGoodsDesc();          // 商品描述
        iabOrderInfo.productId = orderInfo.getProductId();          // 商品ID
        iabOrderInfo.productName = orderInfo.getProductName();        // 商品名称
        iabOrderInfo.cpTradeSn = orderInfo.getCpTradeSn();          // CP的订单ID
        // extData is copied as given here, while startPay turns a null or empty value into "".
        iabOrderInfo.extData = orderInfo.getExtData();            // CP透传参数， 在回调时原样返回

        return iabOrderInfo;
    }

    /*
     * 询问用户是否兑换未消耗的促销购买(只处理第一条)
     */
    public static void startAskRedeemPromo(Activity activity) {
        // 查询未被消耗的记录
        List<Purchase> promotionPurchaseList = IabRefillOrderHelper.getInstance().getUnconsumedPurchases();
        // A null list ends here without a prompt. An empty list passes through and the loop shows
        // nothing.
        if (promotionPurchaseList == null) {
            BlackLog.showLogE("startAskRedeemPromo() ->  promotionPurchaseList == null");
            return;
        }
        // Without a listener, submitCpTradeSn would return null later anyway, so no prompt is
        // shown.
        if (cpTradeSnListener == null) {
            BlackLog.showLogE("startAskRedeemPromo() ->  mSubmitCpTradeSnListener == null");
            return;
        }
        int length = promotionPurchaseList.size();

        Purchase purchase;
        // Only the first non-null purchase is offered. The break leaves any others for a later
        // call of this method.
        for (int i = 0; i < length; i++) {
            purchase = promotionPurchaseList.get(i);
            if (purchase != null) {
                // If the dialog reports success with a product id, PromoCallback starts
                // PromoFetchTask on a new thread. Its error and cancel handlers do nothing.
                PromptDialog.getInstance(activity)
                        .showPurchaseAction("ask_redeem_promo", purchase, new PromoCallback(activity, purchase))
                        .show();
                break;
            }
        }
    }

    /*
     * 内购发起流程
     */
    public static void submitSdkIabOrder(
            final Activity activity,
            final IabOrderInfo iabOrderInfo,
            final ISDK.Callback<String> callback
    ) {
        // An order without a user id is refused at once with a localized error, and no request is
        // sent.
        if (TextUtils.isEmpty(iabOrderInfo.userId)) {
            String error = activity.getResources().getString(R.string.vsdk_user_id_incorrect_error);
            callback.onError(new ErrorInfo(0, error));
            return;
        }

        // postIabOrder picks the request type for the channel and reports a parsed OrderResponse.
        // The store purchase starts only after the server has created the order.
        postIabOrder(activity, iabOrderInfo, new ISDK.Callback<OrderResponse>() {
            @Override
            public void onSuccess(OrderResponse data) {
                // The order id returned by the server becomes the order's orderId. Every store
                // purchase and every stored key below depends on it.
                if (TextUtils.isEmpty(data.getOrder())) {
                    if (null != callback) {
                        callback.onError(new ErrorInfo(0, activity.getString(R.string.vsdk_order_id_empty)));
                    }
                    return;
                }

                // 保存订单号
                iabOrderInfo.orderId = data.getOrder();
                BlackLog.showLogI("submitSdkIabOrder() ->  Do....");
                // Dispatches to the active store. Every branch here returns false, and the result
                // of isChannelEnabled is not used.
                LaunchState.isChannelEnabled(new LaunchState.ChannelChecker() {
                    @Override
                    public boolean GooglePlay() {
                        // Product ids starting with "sub_" are subscriptions. Google Play is the
                        // only channel in this switch that starts a subscription purchase.
                        if (iabOrderInfo.productId.startsWith("sub_")) {
                            GoogleApi.getInstance().startSubsBuy(activity, iabOrderInfo, callback);
                        } else {
                            // Stores the order's money under "Sdk_Trade_Sn:" plus the order id, so
                            // an orderId of X with money "10.32" writes key "Sdk_Trade_Sn:X" with
                            // value "10.32". Amazon, ONE store and redeemPromo write the same key
                            // form. Subscriptions do not.
                            PrefsStore.putString(activity, "Sdk_Trade_Sn:" + iabOrderInfo.orderId, iabOrderInfo.money);// "10.32"
                            GoogleApi.getInstance().startInAppBuy(activity, iabOrderInfo, callback);
                        }
                        return false;
                    }

                    @Override
                    public boolean Amazon() {
                        // Amazon refuses subscriptions with ERROR_STORE_NO_SUBSCRIPTIONS. This
                        // check runs after the server order has already been created.
                        if (iabOrderInfo.productId.startsWith("sub_")) {
                            BlackLog.showLogE("submitSdkIabOrder() ->  The Amazon does not support subscriptions");
                            callback.onError(ErrorCodes.ERROR_STORE_NO_SUBSCRIPTIONS);
                        } else {
                            PrefsStore.putString(activity, "Sdk_Trade_Sn:" + iabOrderInfo.orderId, iabOrderInfo.money);// "10.32"
                            AmazonApi.getInstance().startInAppBuy(activity, iabOrderInfo, callback);
                        }
                        return false;
                    }

                    @Override
                    public boolean Web() {
                        // On the Web channel a subscription is refused through the callback. For
                        // other products this method does nothing once the order is created.
                        if (iabOrderInfo.productId.startsWith("sub_")) {
                            BlackLog.showLogE("submitSdkIabOrder() ->  The Web does not support subscriptions");
                            callback.onError(ErrorCodes.ERROR_WEB_NO_SUBSCRIPTIONS);
                        }
                        return false;
                    }

                    @Override
                    public boolean OneStore() {
                        // postIabOrder already refuses "sub_" products on ONE store before
                        // posting, so only non-subscription orders reach this point.
                        if (iabOrderInfo.productId.startsWith("sub_")) {
                            BlackLog.showLogE("submitSdkIabOrder() ->  The ONEStore does not support subscriptions");
                            callback.onError(ErrorCodes.ERROR_ONE_STORE_NO_SUBSCRIPTIONS);
                        } else {
                            PrefsStore.putString(activity, "Sdk_Trade_Sn:" + iabOrderInfo.orderId, iabOrderInfo.money);// "10.32"
                            OneStoreApi.getInstance().startInAppBuy(activity, iabOrderInfo, callback);
                        }
                        return false;
                    }
                });
            }

            @Override
            public void onError(ErrorInfo error) {
                // Server and transport errors from postIabOrder are passed to the caller
                // unchanged.
                BlackLog.showLogE("submitSdkIabOrder onError -> " + error.toString());
                if (null != callback) {
                    callback.onError(error);
                }
            }

            @Override
            public void onCancel() {
                BlackLog.showLogE("submitSdkIabOrder onCancel");
                if (null != callback) {
                    callback.onCancel();
                }
            }
        });
    }

    /*
     * GPlay Google订阅变更金额提示
     */
    public static void subPriceChangeTipsPopUp(
            final Activity activity,
            final String money,
            final String moneyType,
            final String gameName,
            final String serverId,
            final String serverName,
            final String roleId,
            final String roleName,
            final String roleLevel,
            final String goodsId,
            final String goodsName,
            final String goodsDesc,
            final String productId,
            final String productName,
            final String cpTradeSn,
            final String extData,
            final ISDK.Callback<String> callback
    ) {
        // Only Google Play supports the subscription price-change prompt. The other channels
        // answer the callback with their own no-subscription error and return true, which ends the
        // method below.
        boolean isChannel = LaunchState.isChannelEnabled(new LaunchState.ChannelChecker() {
            @Override
            public boolean GooglePlay() {
                return false;
            }

            @Override
            public boolean Amazon() {
                BlackLog.showLogE("subPriceChangeTipsPopUp() ->  The Amazon does not support subscriptions");
                callback.onError(ErrorCodes.ERROR_STORE_NO_SUBSCRIPTIONS);
                return true;
            }

            @Override
            public boolean Web() {
                BlackLog.showLogE("subPriceChangeTipsPopUp() ->  The Web does not support subscriptions");
                callback.onError(ErrorCodes.ERROR_WEB_NO_SUBSCRIPTIONS);
                return true;
            }

            @Override
            public boolean OneStore() {
                BlackLog.showLogE("subPriceChangeTipsPopUp() ->  The ONE store does not support subscriptions");
                callback.onError(ErrorCodes.ERROR_ONE_STORE_NO_SUBSCRIPTIONS);
                return true;
            }
        });
        if (isChannel) {
            return;
        }

        // The empty-user check runs only after the channel check, so on a non-Google channel the
        // channel error is reported instead.
        String userId = UserInfoManager.getInstance().getUserName();

        if (TextUtils.isEmpty(userId)) {
            BlackLog.showLogE("startPay() ->  userId == null | Empty ");
            callback.onError(ErrorCodes.ERROR_EMPTY_USER_ID);
            return;
        }

        // No order is posted to the server on this path, so the IabOrderInfo reaches GoogleApi
        // without an orderId.
        IabOrderInfo iabOrderInfo = new IabOrderInfo();
        iabOrderInfo.userId = userId;

        iabOrderInfo.money = money;
        iabOrderInfo.moneyType = moneyType;
        iabOrderInfo.gameName = gameName;
        iabOrderInfo.serverId = serverId;
        iabOrderInfo.serverName = serverName;
        iabOrderInfo.roleId = roleId;
        iabOrderInfo.roleName = roleName;
        iabOrderInfo.roleLevel = roleLevel;
        iabOrderInfo.goodsId = goodsId;
        iabOrderInfo.goodsName = goodsName;
        iabOrderInfo.goodsDesc = goodsDesc;
        iabOrderInfo.productId = productId;
        iabOrderInfo.productName = productName;
        iabOrderInfo.cpTradeSn = cpTradeSn;
        iabOrderInfo.extData = extData;

        GoogleApi.getInstance().startTipsSubPriceChange(activity, iabOrderInfo, callback);
    }

    /**
     * Entry point for a purchase. It refuses subscriptions on ONE store, an empty user name, and a
     * role level that is not a positive integer, then builds the order. On Google Play, an
     * unconsumed purchase of the same product sends the order straight to submitSdkIabOrder.
     * Otherwise subscriptions go to submitSdkIabOrder and other products go to startWebPay.
     */
    public static void startPay(
            final Activity activity,
            final String money,
            final String moneyType,
            final String gameName,
            final String serverId,
            final String serverName,
            final String roleId,
            final String roleName,
            final String roleLevel,
            final String goodsId,
            final String goodsName,
            final String goodsDesc,
            final String productId,
            final String productName,
            final String cpTradeSn,
            final String extData,
            final ISDK.Callback<String> callback
    ) {
        // Returns true only for a "sub_" product on ONE store, after the callback has already been
        // given the error.
        boolean isChannel = LaunchState.isChannelEnabled(new LaunchState.ChannelChecker() {
            @Override
            public boolean GooglePlay() {
                return false;
            }

            @Override
            public boolean Amazon() {
                return false;
            }

            @Override
            public boolean OneStore() {
                if (productId.startsWith("sub_")) {
                    BlackLog.showLogE("startPay() ->  The ONEStore does not support subscriptions");
                    callback.onError(ErrorCodes.ERROR_ONE_STORE_NO_SUBSCRIPTIONS);
                    return true;
                }
                return false;
            }

            @Override
            public boolean Web() {
                return false;
            }
        });
        if (isChannel) {
            return;
        }

        String userId = UserInfoManager.getInstance().getUserName();
        if (TextUtils.isEmpty(userId)) {
            BlackLog.showLogE("startPay() ->  userId == null | Empty ");
            callback.onError(ErrorCodes.ERROR_EMPTY_USER_ID);
            return;
        }
        // roleLevel has to be a numeric string. A non-numeric value is treated as level 0. Zero or
        // a negative level is refused.
        int level;
        try {
            // A null roleLevel also throws NumberFormatException, so it is refused like "abc".
            // Examples: "3" gives level 3 and passes; "0", "-2" and " 5" (with a leading space)
            // are all refused.
            level = Integer.parseInt(roleLevel);
        } catch (NumberFormatException e) {
            level = 0;
        }
        if (level <= 0) {
            BlackLog.showLogE("startPay() ->  roleLevel <= 0");
            callback.onError(ErrorCodes.ERROR_PAYER_LEVEL_INVALID);
            return;
        }

        IabOrderInfo iabOrderInfo = new IabOrderInfo();
        iabOrderInfo.userId = userId;

        iabOrderInfo.money = money;
        iabOrderInfo.moneyType = moneyType;
        iabOrderInfo.gameName = gameName;
        iabOrderInfo.serverId = serverId;
        iabOrderInfo.serverName = serverName;
        iabOrderInfo.roleId = roleId;
        iabOrderInfo.roleName = roleName;
        iabOrderInfo.roleLevel = roleLevel;
        iabOrderInfo.goodsId = goodsId;
        iabOrderInfo.goodsName = goodsName;
        iabOrderInfo.goodsDesc = goodsDesc;
        iabOrderInfo.productId = productId;
        iabOrderInfo.productName = productName;
        iabOrderInfo.cpTradeSn = cpTradeSn;
        // Only this builder turns a null or empty extData into "". The other builders keep the
        // value as passed.
        iabOrderInfo.extData = TextUtils.isEmpty(extData) ? "" : extData;

        // 谷歌商店中存在同一商品未消耗的购买时直接走内购流程
        boolean isReFillIng = LaunchState.isChannelEnabled(new LaunchState.ChannelChecker() {
            @Override
            public boolean GooglePlay() {
                // 查询未被消耗的记录
                List<Purchase> gplayPurchaseList = IabRefillOrderHelper.getInstance().getUnconsumedPurchases();
                // A null purchase list simply falls through to the normal route below.
                if (gplayPurchaseList != null) {
                    int length = gplayPurchaseList.size();
                    for (int i = 0; i < length; i++) {
                        Purchase purchase = gplayPurchaseList.get(i);
                        // The match is made on purchase.getSku() against the order's productId.
                        if (purchase != null && iabOrderInfo.productId.equals(purchase.getSku())) {
                            TradeFlow.submitSdkIabOrder(activity, iabOrderInfo, callback);
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public boolean Amazon() {
                return false;
            }

            @Override
            public boolean OneStore() {
                return false;
            }

            @Override
            public boolean Web() {
                return false;
            }
        });
        if (isReFillIng) {
            return;
        }

        // Subscriptions skip the third-party pay link and go straight to the store. Other products
        // first ask the server for a pay URL.
        if (iabOrderInfo.productId.startsWith("sub_")) {
            submitSdkIabOrder(activity, iabOrderInfo, callback);
        } else {
            startWebPay(activity, iabOrderInfo, callback);
        }
    }

    // 先请求第三方支付链接，失败时回到内购流程(Web渠道打开公用收银台)
    private static void startWebPay(final Activity activity, final IabOrderInfo iabOrderInfo, final ISDK.Callback<String> callback) {
        // The request also provides the query suffix, which is reused for the shared cashier URL
        // on every Web-channel outcome below.
        GopayInstallPayRequest request = new GopayInstallPayRequest(activity.getApplicationContext(), iabOrderInfo);
        final String webUrlSuffix = request.getWebUrlSuffix();
        RequestControl.getInstance().requestWithLoading(activity, request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String data) {
                // On the Web channel every outcome opens a WebDialog and the store flow is never
                // reached. A successful response with an http URL opens that URL; anything else
                // opens the shared cashier list URL with the suffix appended.
                boolean isChannel = LaunchState.isChannelEnabled(new LaunchState.ChannelChecker() {
                    @Override
                    public boolean Web() {
                        if (!TextUtils.isEmpty(data)) {
                            PayUrlResponse response = new PayUrlResponse(data, webUrlSuffix);
                            if (response.isSuccess()) {
                                String payUrl = response.getPayUrl();
                                BlackLog.showLogD("GetThirdUrlResponseData pay_url = " + payUrl);
                                if (SdkUtils.isHttpUrl(payUrl)) {
                                    WebDialog.obtain(activity).openUrlPage(payUrl, null).show();
                                    return true;
                                }
                            }
                        }

                        //后台错误，跳转到后台公用的收银台
                        String webUrl = SdkUtils.appendQuery(ApiUrls.getPaySpecialListUrl(), webUrlSuffix);
                        WebDialog.obtain(activity).openUrlPage(webUrl, null).show();
                        return true;
                    }

                    @Override
                    public boolean GooglePlay() {
                        return false;
                    }

                    @Override
                    public boolean Amazon() {
                        return false;
                    }

                    @Override
                    public boolean OneStore() {
                        return false;
                    }
                });
                if (isChannel) {
                    return;
                }

                // On other channels an empty body falls back to the store purchase through
                // submitSdkIabOrder.
                if (TextUtils.isEmpty(data)) {
                    submitSdkIabOrder(activity, iabOrderInfo, callback);
                    return;
                }

                // The body is parsed again here, because the parse inside Web() only runs on the
                // Web channel.
                PayUrlResponse response = new PayUrlResponse(data, webUrlSuffix);
                if (response.isSuccess()) {
                    String payUrl = response.getPayUrl();
                    BlackLog.showLogD("GetThirdUrlResponseData pay_url = " + payUrl);
                    if (SdkUtils.isHttpUrl(payUrl)) {
                        // A successful response with an http pay URL opens AuthDialog with the
                        // order and the caller's callback instead of the store flow. Any other
                        // response falls back to the store purchase.
                        AuthDialog.create(activity).setPayParams(iabOrderInfo, payUrl, callback).show();
                        return;
                    }
                }
                submitSdkIabOrder(activity, iabOrderInfo, callback);
            }

            @Override
            public void onError(ErrorInfo error) {
                // On a request error the Web channel still opens the shared cashier. Other
                // channels fall back to the store flow, so the caller hears from submitSdkIabOrder
                // rather than receiving this error.
                boolean isChannel = LaunchState.isChannelEnabled(new LaunchState.ChannelChecker() {
                    @Override
                    public boolean GooglePlay() {
                        return false;
                    }

                    @Override
                    public boolean Amazon() {
                        return false;
                    }

                    @Override
                    public boolean OneStore() {
                        return false;
                    }

                    @Override
                    public boolean Web() {
                        //后台错误，跳转到后台公用的收银台
                        String webUrl = SdkUtils.appendQuery(ApiUrls.getPaySpecialListUrl(), webUrlSuffix);
                        WebDialog.obtain(activity).openUrlPage(webUrl, null).show();
                        return true;
                    }
                });
                if (isChannel) {
                    return;
                }

                submitSdkIabOrder(activity, iabOrderInfo, callback);
            }

            @Override
            public void onCancel() {
                // A cancelled request is handled like an error: the shared cashier on Web, the
                // store flow elsewhere.
                boolean isChannel = LaunchState.isChannelEnabled(new LaunchState.ChannelChecker() {
                    @Override
                    public boolean GooglePlay() {
                        return false;
                    }

                    @Override
                    public boolean Amazon() {
                        return false;
                    }

                    @Override
                    public boolean OneStore() {
                        return false;
                    }

                    @Override
                    public boolean Web() {
                        String webUrl = SdkUtils.appendQuery(ApiUrls.getPaySpecialListUrl(), webUrlSuffix);
                        WebDialog.obtain(activity).openUrlPage(webUrl, null).show();
                        return true;
                    }
                });
                if (isChannel) {
                    return;
                }

                submitSdkIabOrder(activity, iabOrderInfo, callback);
            }
        });
    }

    /**
     * 内购修改订阅发起流程
     */
    public static void startSubChangeOrder(
            final Activity activity,
            final String money,
            final String moneyType,
            final String gameName,
            final String serverId,
            final String serverName,
            final String roleId,
            final String roleName,
            final String roleLevel,
            final String goodsId,
            final String goodsName,
            final String goodsDesc,
            final String productId,
            final String productName,
            final String cpTradeSn,
            final String extData,
            final String oldSkuId,
            final ISDK.Callback<String> callback
    ) {
        // Subscription changes exist only on Google Play. Every other channel reports its
        // no-subscription error and stops here.
        boolean r = LaunchState.isChannelEnabled(new LaunchState.ChannelChecker() {
            @Override
            public boolean GooglePlay() {
                return false;
            }

            @Override
            public boolean Amazon() {
                BlackLog.showLogE("startSubChangeOrder() ->  The amazon store does not support subscriptions");
                callback.onError(ErrorCodes.ERROR_STORE_NO_SUBSCRIPTIONS);
                return true;
            }

            @Override
            public boolean OneStore() {
                BlackLog.showLogE("startSubChangeOrder() ->  The ONE store does not support subscriptions");
                callback.onError(ErrorCodes.ERROR_ONE_STORE_NO_SUBSCRIPTIONS);
                return true;
            }

            @Override
            public boolean Web() {
                BlackLog.showLogE("startSubChangeOrder() ->  The web does not support subscriptions");
                callback.onError(ErrorCodes.ERROR_WEB_NO_SUBSCRIPTIONS);
                return true;
            }
        });
        if (r) {
            return;
        }

        String userId = UserInfoManager.getInstance().getUserName();

        // Checked after the channel check and before any request, so no server order is created
        // for an empty user.
        if (TextUtils.isEmpty(userId)) {
            BlackLog.showLogE("startSubChangeOrder() ->  userId == null | Empty ");
            callback.onError(ErrorCodes.ERROR_EMPTY_USER_ID);
            return;
        }

        IabOrderInfo iabOrderInfo = new IabOrderInfo();
        iabOrderInfo.userId = userId;

        iabOrderInfo.money = money;
        iabOrderInfo.moneyType = moneyType;
        iabOrderInfo.gameName = gameName;
        iabOrderInfo.serverId = serverId;
        iabOrderInfo.serverName = serverName;
        iabOrderInfo.roleId = roleId;
        iabOrderInfo.roleName = roleName;
        iabOrderInfo.roleLevel = roleLevel;
        iabOrderInfo.goodsId = goodsId;
        iabOrderInfo.goodsName = goodsName;
        iabOrderInfo.goodsDesc = goodsDesc;
        iabOrderInfo.productId = productId;
        iabOrderInfo.productName = productName;
        iabOrderInfo.cpTradeSn = cpTradeSn;
        iabOrderInfo.extData = extData;

        // The sub order is posted first; the store's change flow carries its id, as submitSdkIabOrder does.
        postIabOrder(activity, iabOrderInfo, new ISDK.Callback<OrderResponse>() {
            @Override
            public void onSuccess(OrderResponse data) {
                // An empty order id ends with the same localized error that submitSdkIabOrder
                // uses.
                if (TextUtils.isEmpty(data.getOrder())) {
                    callback.onError(new ErrorInfo(0, activity.getString(R.string.vsdk_order_id_empty)));
                    return;
                }
                iabOrderInfo.orderId = data.getOrder();
                // oldSkuId is handed to GoogleApi together with the newly created order id, for
                // the subscription being replaced.
                GoogleApi.getInstance().startSubChangeOrder(activity, iabOrderInfo, oldSkuId, callback);
            }

            @Override
            public void onError(ErrorInfo error) {
                callback.onError(error);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }


    /*
     * 角色VIP状态检查
     */
    public static void queryRoleVip(Context context) {
        BlackLog.showLogD("queryRoleVip come ");
        // Nothing is sent until RoleInfo reports complete role data and the request carries a user
        // id.
        if (!RoleInfo.getInstance().isRoleInfoComplete()) {
            BlackLog.showLogE("RoleVipRequest AllDataNotEmpty false");
            return;
        }

        final BaseUserRequest request = new SessionReportRequest(context);
        if (!request.isHaveUserId()) {
            BlackLog.showLogE("queryRoleVip user id is Empty");
            return;
        }

        // VIP compliance is set true only when the response parses as success. A failed response
        // or a transport error sets it false, and a cancel leaves the earlier value in place.
        RequestControl.getInstance().request(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String s) {
                BaseEntity.Response response = new BaseEntity.Response(s);
                if (response.isSuccess()) {
                    RoleInfo.getInstance().setVipCompliance(true);  // vip
                } else {
                    RoleInfo.getInstance().setVipCompliance(false); // no vip
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(ErrorInfo error) {
                RoleInfo.getInstance().setVipCompliance(false);
            }
        });
    }

    /**
     * 查询商店中可以销售的商品
     *
     * @param activity    calling activity
     * @param productIDs  an array product IDs
     * @param productType the product type
     * @param callback    the callback of result for query result
     */
    public static void queryProducts(
            final Activity activity,
            final ArrayList<String> productIDs,
            final String productType,
            final ISDK.Callback<HashMap<String, String>> callback
    ) {
        // Google Play and ONE store answer through their own queries. Amazon and Web have no
        // product query and answer with onCancel. productType is used only on Google Play, while
        // ONE store always queries in-app products.
        LaunchState.isChannelEnabled(new LaunchState.ChannelChecker() {
            @Override
            public boolean GooglePlay() {
                // 去查询商品价格, 然后把价格返回给SDK.
                GoogleApi.getInstance().getProducts(activity, productIDs, productType, callback);
                return false;
            }

            @Override
            public boolean Amazon() {
                if (null != callback) {
                    callback.onCancel();
                }
                return true;
            }

            @Override
            public boolean OneStore() {
                OneStoreApi.getInstance().queryInAppProducts(activity, productIDs, callback);
                return false;
            }

            @Override
            public boolean Web() {
                if (null != callback) {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    /**
     * Same channel split as queryProducts, except that Google Play is asked only for in-app
     * products.
     */
    public static void queryInAppProducts(
            final Activity activity,
            final ArrayList<String> productIDs,
            final ISDK.Callback<HashMap<String, String>> callback
    ) {
        // 去查询商品价格, 然后把价格返回给SDK.
        LaunchState.isChannelEnabled(new LaunchState.ChannelChecker() {
            @Override
            public boolean GooglePlay() {
                GoogleApi.getInstance().getInappProducts(activity, productIDs, callback);
                return false;
            }

            @Override
            public boolean Amazon() {
                if (null != callback) {
                    callback.onCancel();
                }
                return true;
            }

            @Override
            public boolean OneStore() {
                OneStoreApi.getInstance().queryInAppProducts(activity, productIDs, callback);
                return false;
            }

            @Override
            public boolean Web() {
                if (null != callback) {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    /*
     * 通知SDK后台谷歌订单状态
     */
    public static int notifySdkServer(Context context, PurchaseRecord record) {
        // A null record returns 0 without any request. Otherwise the method returns the state
        // parsed from the server response.
        if (null == record) {
            return 0;
        }

        String sdkOrderId = record.getOrderId();
        // FileDownloader.post returns the response body directly, so this call waits for the
        // server before parsing.
        String responseJson = FileDownloader.post(record);
        BaseEntity.Response response = new BaseEntity.Response(responseJson);

        // On failure, the error's state and message are sent back to the server in a second
        // request. On success, a purchase event is logged for the order.
        if (!response.isSuccess()) {
            BlackLog.showLogE("notifySDKServer -> notify fail");
            ErrorInfo error = response.getError();
            notifySdkServerRequest(context, record, error.getState(), error.getMsg());// SDK回调异常上报
        } else {
            BlackLog.showLogI("notifySDKServer -> notify success");
            logPurchaseEvent(context, sdkOrderId);
        }

        return response.getState();
    }

    // 上报订单通知失败的状态
    public static int notifySdkServerRequest(Context context, BaseEntity.Request request, int errorState, String errorMsg) {
        // The cast requires a PurchaseRecord, so any other request type throws ClassCastException
        // here.
        PurchaseRecord record = (PurchaseRecord) request;
        // errorState is sent as its decimal string, so a state of 1003 is sent as "1003".
        PurchaseStateRequest stateRequest = new PurchaseStateRequest(
                context,
                record.getOrderId(),
                record.getOriginalJson(),
                record.getPurchaseSignature(),
                errorState + "",
                errorMsg
        );
        String responseJson = FileDownloader.post(stateRequest);
        BaseEntity.Response response = new BaseEntity.Response(responseJson);

        // Returns the state of this report's response, not the error state that was reported.
        return response.getState();
    }

    /*
     * 促销购买补单: 向SDK后台创建订单后通知并消耗该购买
     */
    static void redeemPromo(final Activity activity, final IabOrderInfo iabOrderInfo, final Purchase purchase) {
        // Any null argument ends the redeem with no log and no request.
        if (null == activity || null == iabOrderInfo || null == purchase) {
            return;
        }
        BlackLog.showLogI("Redeem Promo start -> " + iabOrderInfo.toString());
        // Errors and cancels from the order post are only logged, and nothing is reported to the
        // game.
        postIabOrder(activity, iabOrderInfo, new ISDK.Callback<OrderResponse>() {
            @Override
            public void onSuccess(OrderResponse data) {
                if (TextUtils.isEmpty(data.getOrder())) {
                    BlackLog.showLogE("Redeem Promo submitGoogleIabOrder onSuccess -> TextUtils.isEmpty(data.getOrder()");
                    return;
                }

                // Subscription purchases get a server order but are not notified here. Only
                // non-"sub_" products get the orderId, the stored money key, and
                // notifyCurrentInAppPurchase using the refill helper's billing client.
                if (!iabOrderInfo.productId.startsWith("sub_")) {
                    iabOrderInfo.orderId = data.getOrder();
                    PrefsStore.putString(activity, "Sdk_Trade_Sn:" + iabOrderInfo.orderId, iabOrderInfo.money);// "10.32"
                    IabPurchaseHelper.notifyCurrentInAppPurchase(activity, null, IabRefillOrderHelper.getInstance().getBillingClient(), purchase, iabOrderInfo);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                BlackLog.showLogE("Redeem Promo submitGoogleIabOrder onError -> " + error.toString());
            }

            @Override
            public void onCancel() {
                BlackLog.showLogE("Redeem Promo submitGoogleIabOrder onCancel");
            }
        });
    }

    // 按渠道向SDK后台提交内购订单
    private static void postIabOrder(
            final Activity activity,
            final IabOrderInfo iabOrder,
            final ISDK.Callback<OrderResponse> callback
    ) {
        // Builds a TypedPayInfoRequest for the current channel and posts it with loading UI. The
        // anonymous checker keeps the request in a field so that doPost, shared by all channel
        // methods, can send it.
        LaunchState.isChannelEnabled(new LaunchState.ChannelChecker() {
            TypedPayInfoRequest request;

            @Override
            public boolean GooglePlay() {
                request = new TypedPayInfoRequest(activity, iabOrder);
                doPost();
                return false;
            }

            @Override
            public boolean Amazon() {
                request = new TypedPayInfoRequest(activity, iabOrder);
                doPost();
                return false;
            }

            @Override
            public boolean OneStore() {
                // ONE store refuses "sub_" products before posting anything, and tags other
                // requests with "onestore". The other channels use the plain constructor.
                if (iabOrder.productId.startsWith("sub_")) {
                    BlackLog.showLogE("submitSdkIabOrder() ->  The ONE store does not support subscriptions");
                    callback.onError(ErrorCodes.ERROR_ONE_STORE_NO_SUBSCRIPTIONS);
                    return true;
                } else {
                    request = new TypedPayInfoRequest(activity, iabOrder, "onestore");
                    doPost();
                }
                return false;
            }

            @Override
            public boolean Web() {
                request = new TypedPayInfoRequest(activity, iabOrder);
                doPost();
                return false;
            }

            // Sends whichever request the channel method has just assigned, so it must be called
            // after that assignment.
            void doPost() {
                RequestControl.getInstance().requestWithLoading(activity, request, new ISDK.Callback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // Maps the result for the caller: an empty body gives ERROR_NULL_RESPONSE,
                        // success gives an OrderResponse built from the same body, and failure
                        // gives the parsed error. Transport errors and cancels pass through
                        // unchanged.
                        if (TextUtils.isEmpty(data)) {
                            if (null != callback) {
                                callback.onError(ErrorCodes.ERROR_NULL_RESPONSE);
                            }
                        } else {
                            BaseEntity.Response response = new BaseEntity.Response(data);
                            if (response.isSuccess()) {
                                if (null != callback) {
                                    callback.onSuccess(new OrderResponse(data));
                                }
                            } else {
                                if (null != callback) {
                                    callback.onError(response.getError());
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        if (null != callback) {
                            callback.onError(error);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (null != callback) {
                            callback.onCancel();
                        }
                    }
                });
            }
        });
    }


    /*
     * 过滤监听方法回调
     */
    public static int filterCallback(IabCallbackDatabase database, PurchaseRecord record, boolean appLaunchRequestFirst) {
        // Step 1. Exclude expired orders.
        if (null == record) {
            return TradeFlow.STATE_REJECT;
        }

        String orderId = record.getOrderId();
        // The first 8 characters are read as a yyyyMMdd date, so the id must be longer than that.
        // An 8-character id is rejected; a 9-character one goes on to the date check.
        if (TextUtils.isEmpty(orderId) || orderId.length() <= 8) {
            return TradeFlow.STATE_REJECT;
        }

        try {
            // 获取订单号内的时间信息
            String dateString = orderId.substring(0, 8);
            // The date is parsed with the device's default time zone. An unparsable prefix throws
            // ParseException, which the catch below turns into STATE_REJECT.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            Date date = format.parse(dateString);

            Date nowDate = new Date();
            long nowTime = nowDate.getTime();
            long dataTime = date.getTime();
            // The gap is measured from midnight at the start of the order's date, so every order
            // from the same day ages the same.
            long timeGap = nowTime - dataTime;
            // 30 days in milliseconds is 30 × 24 × 3600 × 1000 = 2,592,000,000, which is above the
            // int maximum. The 30L makes the product a long so it does not overflow.
            long expirationTime = 30L * 24 * 3600 * 1000;// 订单号对回调有效订单 30天

            // Step 1.1 差距大于30天的订单直接丢弃
            if (timeGap > expirationTime) {
                BlackLog.showLogI("callbackFiltering -> dateString = " + dateString);
                return TradeFlow.STATE_EXPIRED;
            }

            // Step 1.2 App启动后的首次请求直接通过
            if (appLaunchRequestFirst) {
                // The first request after launch passes without reading or updating the database,
                // so it does not raise the stored count.
                BlackLog.showLogI("callbackFiltering -> appLaunchRequestFirst = true = PASS");
                return TradeFlow.STATE_PASS;
            }

            // Step 2. 两次回调间隔随回调次数增加(每次90秒)
            HashMap<String, Object> query = database.queryCallback(orderId);
            // Back-off rule: with count n stored, another pass needs more than n × 90000 ms since
            // request_time. For n = 3 that means more than 270000 ms. With no stored row the count
            // is 0 and the order passes.
            int oldRequestFrequency = 0;
            if (query != null) {
                // The casts assume request_frequency is stored as an Integer and request_time as a
                // Long. A missing key or another type throws, and the catch returns STATE_REJECT.
                oldRequestFrequency = (int) query.get("request_frequency");
                long oldRequestTime = (long) query.get("request_time");
                if (nowTime - oldRequestTime <= oldRequestFrequency * 90000L) {
                    return TradeFlow.STATE_REJECT;
                }
            } else {
                BlackLog.showLogW("callbackFiltering -> query == null");
            }

            // Step 2.1 update sdk callback database
            int newRequestFrequency = oldRequestFrequency + 1;
            // Stores count n + 1, so the next wait is 90 s longer. For example, a first pass
            // stores 1 and the next one needs more than 90 s.
            database.insertCallback(orderId, newRequestFrequency);

            BlackLog.showLogI("callbackFiltering insert = PASS -> sdkOrderId:" + orderId + " newRequestFrequency:" + newRequestFrequency);

            return TradeFlow.STATE_PASS;
        } catch (Exception e) {
            BlackLog.showLogE("callbackFiltering Exception -> " + e.toString());
        }
        return TradeFlow.STATE_REJECT;
    }

    /**
     * Called after a successful notify. It looks up the order's product and amount, then logs a
     * pay event only when the amount parses to a value above zero.
     */
    private static void logPurchaseEvent(final Context context, final String sdkOrderId) {
        if (null == context || TextUtils.isEmpty(sdkOrderId)) {
            return;
        }

        // 查询购买的商品信息
        OrderQueryRequest orderQueryRequest = new OrderQueryRequest(context, sdkOrderId);
        RequestControl.getInstance().request(orderQueryRequest, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String data) {
                ProductResponse productResponse = new ProductResponse(data);
                if (productResponse.isSuccess()) {
                    String third_goods_id = productResponse.getProductId();
                    String amount = productResponse.getAmount();
                    String amountType = productResponse.getAmountType();
                    BlackLog.showLogD("payEventLogger -> third_goods_id:" + third_goods_id + " amount:" + amount + " amount_type:" + amountType);
                    if (!TextUtils.isEmpty(amount)) {
                        try {
                            // "4.99" is logged; "0" and "-1" are skipped; "abc" throws
                            // NumberFormatException and is only logged as an error.
                            double amountValue = Double.parseDouble(amount);

                            Bundle bundle = new Bundle();
                            bundle.putString("product_id", third_goods_id);
                            bundle.putString("amount", amount);
                            bundle.putString("amount_type", amountType);

                            if (amountValue > 0) {
                                // The currency argument is fixed to the US currency. The server's
                                // amount_type travels only inside the bundle.
                                FacebookApi.getInstance().eventsLogger_PAY_IN_SDK(
                                        context,
                                        amountValue,
                                        Currency.getInstance(Locale.US),
                                        bundle
                                );
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            BlackLog.showLogE("Double.parseDouble(amount) NumberFormatException e = " + e.toString());
                        }
                    }
                }
            }

            // A cancel or an error from the order query means no event is logged.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(ErrorInfo error) {
            }
        });
    }
}
