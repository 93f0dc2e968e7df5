/*
 * Builds the payment requests and parses the payment responses. An order is created from an
 * IabOrderInfo through PayInfoRequest and its subclasses and answered by OrderResponse or
 * PayUrlResponse. A finished purchase is reported by PurchaseRecord, which can also be written to
 * and rebuilt from a database row so it can be sent again later; PurchaseStateRequest adds a state
 * and a message to it. Several requests choose between a one-time and a subscription endpoint by
 * checking whether the product id starts with "sub_".
 */
package com.welnemex.sdk.core.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.black.tools.algorithm.Base64;
import com.black.tools.algorithm.Encryption;
import com.black.tools.data.ApkUtils;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.session.IabOrderInfo;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.core.store.ApiUrls;
import com.welnemex.sdk.core.util.SdkUtils;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequests {

    /**
     * Parameter and JSON key names shared by the nested requests and responses, so that both sides
     * use the same spelling.
     */
    private static final String PAY_URL_KEY = "pay_url";
    private static final String PAY_TYPE_KEY = "pay_type";
    private static final String ORDER_KEY = "order";
    public static final String AMOUNT_TYPE_KEY = "amount_type";
    public static final String AMOUNT_KEY = "amount";
    public static final String PRODUCT_ID_KEY = "product_id";
    private static final String MONEY_TYPE_KEY = "money_type";
    private static final String MONEY_KEY = "money";
    private static final String CP_TRADE_SN_KEY = "cp_trade_sn";
    private static final String GOODS_ID_KEY = "goods_id";
    private static final String GOODS_NAME_KEY = "goods_name";
    private static final String GOODS_DESC_KEY = "goods_desc";//"道具详情"
    private static final String THIRD_GOODS_ID_KEY = "third_goods_id";
    private static final String THIRD_GOODS_NAME_KEY = "third_goods_name";

    /**
     * 支付凭证请求，可存入数据库并从数据库记录重建
     */
    public static class PurchaseRecord extends BaseEntity.Request {
        public static final String IAB_ORDER = "order_id";
        public static final String IAB_ORIGINAL_JSON = "original_json";
        public static final String IAB_SIGNATURE = "purchase_signature";

        private final String INAPP_PURCHASE_DATA_KEY = "inapp_purchase_data";
        private final String PURCHASE_SIGNATURE_KEY = "purchase_signature";
        private final String ORDER_PROOF_MD5_KEY = "order_proof_md5";
        private String orderId;
        private String originalJson;
        private String purchaseSignature;
        /**
         * productId is parsed from originalJson only by the five-argument constructor. With the
         * four-argument one it stays null, and getRequestUrl then always picks the one-time
         * callback.
         */
        String productId;
        /**
         * Sent as pay_type. It keeps this default unless the five-argument constructor sets it; it
         * also decides which JSON field holds the product id.
         */
        String payType = "google";


        public PurchaseRecord(Context context, String orderId, String originalJson, String purchaseSignature) {
            super(context);
            this.orderId = orderId;
            this.originalJson = originalJson;
            this.purchaseSignature = purchaseSignature;
        }

        public PurchaseRecord(Context context, String orderId, String originalJson, String purchaseSignature, String payType) {
            super(context);
            this.payType = payType;
            this.orderId = orderId;
            this.originalJson = originalJson;
            this.purchaseSignature = purchaseSignature;
            // Without JSON there is nothing to parse, so productId stays null.
            if (TextUtils.isEmpty(originalJson)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(originalJson);
                // One pay type keeps the id under sku; every other type, including the default,
                // reads productId. A missing field yields "", and invalid JSON leaves productId
                // null after the stack trace is printed.
                switch (payType) {
                    case "amazon":
                        productId = jsonObject.optString("sku", "");
                        break;
                    default:
                        productId = jsonObject.optString("productId", "");
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Rebuilds a record from the row the cursor is on; the caller must position the cursor,
         * because it is not moved here. Returns null for a null cursor, for a cursor past the last
         * row, or for any exception while reading, and a missing column yields "" for that value.
         * The column names match those written by toContenValues, so a stored record round-trips,
         * with payType supplied by the caller.
         */
        public static PurchaseRecord buildPayResultFromCursor(Context context, Cursor cursor,  String payType) {
            if (cursor == null || cursor.isAfterLast()) {
                return null;
            }
            try {
                int orderIdIndex = cursor.getColumnIndex("order_id");
                String orderId = orderIdIndex >= 0 ? cursor.getString(orderIdIndex) : "";

                int originalJsonIndex = cursor.getColumnIndex("original_json");
                String originalJson = originalJsonIndex >= 0 ? cursor.getString(originalJsonIndex) : "";

                int purchaseSignatureIndex = cursor.getColumnIndex("pruchase_signature");
                String purchaseSignature = purchaseSignatureIndex >= 0 ? cursor.getString(purchaseSignatureIndex) : "";

                PurchaseRecord payResult = new PurchaseRecord(context, orderId, originalJson, purchaseSignature, payType);
                return payResult;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Sends the order id, the raw purchase JSON, the pay type and the signature. user_id is
         * read from UserInfoManager at build time rather than at construction.
         */
        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap paramsMap = super.buildRequestParams();
            paramsMap.put(ORDER_KEY, orderId);
            paramsMap.put(INAPP_PURCHASE_DATA_KEY, originalJson);
            paramsMap.put(PAY_TYPE_KEY, payType);
            paramsMap.put(PURCHASE_SIGNATURE_KEY, purchaseSignature);
            paramsMap.put("user_id", UserInfoManager.getInstance().getUserName());
            // order_proof_md5 is the Encryption.encodeMD5 digest of the signature, recomputed on
            // every build.
            String orderProofMd5 = Encryption.encodeMD5(purchaseSignature);
            paramsMap.put(ORDER_PROOF_MD5_KEY, orderProofMd5);
            BlackLog.showLogI("ORDER_PROOF_MD5 -> "+orderProofMd5);
            return paramsMap;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getOriginalJson() {
            return originalJson;
        }

        public String getPurchaseSignature() {
            return purchaseSignature;
        }

        /**
         * Example: productId "sub_month" selects the subscription callback URL, while "gem_100",
         * "" or null select the regular one.
         */
        @Override
        public String getRequestUrl() {
            return !TextUtils.isEmpty(productId) && productId.startsWith("sub_") ? ApiUrls.getPaySubCallbackUrl() : ApiUrls.getPayCallbackUrl();
        }

        /**
         * Stores only the order id, the JSON and the signature. payType is not stored, which is
         * why buildPayResultFromCursor takes it as an argument.
         */
        public ContentValues toContenValues() {
            ContentValues contentValues = new ContentValues();
            contentValues.put("order_id", orderId);
            contentValues.put("original_json", originalJson);
            contentValues.put("pruchase_signature", purchaseSignature);
            return contentValues;
        }
    }

    /**
     * 支付验证,交易状态更新
     */

    public static class PurchaseStateRequest extends PurchaseRecord {
        private String state;
        private String message;

        public PurchaseStateRequest(Context context, String orderId, String originalJson, String purchaseSignature, String state, String message) {
            // Passes a fixed pay type, so productId is read from the JSON productId field and the
            // sub_ check in getRequestUrl can apply.
            super(context, orderId, originalJson, purchaseSignature, "google");
            this.state = state;
            this.message = message;
        }

        /**
         * Sends every PurchaseRecord parameter, including the MD5 proof, plus state and message as
         * given.
         */
        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap paramsMap = super.buildRequestParams();
            paramsMap.put("state", state);
            paramsMap.put("message", message);
            return paramsMap;
        }

        @Override
        public String getRequestUrl() {
            // Same sub_ prefix rule as the parent, but choosing between the subscription URL and
            // the one-time log URL.
            return !TextUtils.isEmpty(productId) && productId.startsWith("sub_") ? ApiUrls.getGoogleSubUrl() : ApiUrls.getGooglePayLogUrl();
        }
    }

    /**
     * Reads product details from the response data. The product id arrives under third_goods_id,
     * the same key PayInfoRequest uses to send payInfo.productId.
     */
    public static class ProductResponse extends BaseEntity.Response {

        private String productId;
        private String amount;
        private String amountType;

        public ProductResponse(String responseStr) {
            super(responseStr);
        }

        public String getAmount() {
            return amount;
        }

        public String getAmountType() {
            return amountType;
        }

        public String getProductId() {
            return productId;
        }

        @Override
        protected void parseDataJSON(JSONObject jsonObject) {
            // A null data object leaves all three fields null rather than "".
            if (jsonObject == null) return;
            productId = jsonObject.optString(THIRD_GOODS_ID_KEY, "");
            amount = jsonObject.optString(AMOUNT_KEY, "");
            amountType = jsonObject.optString(AMOUNT_TYPE_KEY, "");
        }
    }

    /**
     * Asks the product info URL about an order id; only the order and the base parameters are
     * sent.
     */
    public static class OrderQueryRequest extends BaseEntity.Request {
        private String orderId;

        public OrderQueryRequest(Context context, String orderId) {
            super(context);
            this.orderId = orderId;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap paramsMap = super.buildRequestParams();
            paramsMap.put(ORDER_KEY, orderId);
            return paramsMap;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getProductInfoUrl();
        }
    }

    /**
     * Queries an order for a user id passed in by the caller rather than read from
     * UserInfoManager. The subscription flag chooses the endpoint.
     */
    public static class OrderStatusRequest extends BaseEntity.Request {

        private String userId;
        private String orderId;

        private boolean subscription;

        public OrderStatusRequest(Context context, String userId, String orderId) {
            // Defaults to the one-time order endpoint.
            this(context, userId, orderId, false);
        }

        public OrderStatusRequest(Context context, String userId, String orderId, boolean subscription) {
            super(context);
            this.userId = userId;
            this.orderId = orderId;
            this.subscription = subscription;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap paramsMap = super.buildRequestParams();
            paramsMap.put("user_id", userId);
            paramsMap.put(ORDER_KEY, orderId);
            return paramsMap;
        }

        @Override
        public String getRequestUrl() {
            return subscription ? ApiUrls.getSubOrderInfoUrl() : ApiUrls.getOrderInfoUrl();
        }
    }

    /**
     * Maps the IabOrderInfo fields into the order parameters. payInfo must be non-null, and its
     * fields are read on each build, so changes to payInfo after construction are sent.
     */
    public static class PayInfoRequest extends BaseEntity.Request {

        private IabOrderInfo payInfo;

        public PayInfoRequest(Context context, IabOrderInfo payInfo) {
            super(context);
            this.payInfo = payInfo;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap paramsMap = super.buildRequestParams();
            paramsMap.put("user_id", payInfo.userId);
            paramsMap.put(MONEY_KEY, payInfo.money);
            paramsMap.put(MONEY_TYPE_KEY, payInfo.moneyType);
            paramsMap.put("game_name", payInfo.gameName);
            paramsMap.put("server_id", payInfo.serverId);
            paramsMap.put("server_name", payInfo.serverName);
            paramsMap.put("role_id", payInfo.roleId);
            paramsMap.put("role_name", payInfo.roleName);
            paramsMap.put("role_level", payInfo.roleLevel);

            paramsMap.put(GOODS_ID_KEY, payInfo.goodsId);
            paramsMap.put(GOODS_NAME_KEY, payInfo.goodsName);
            paramsMap.put(GOODS_DESC_KEY, payInfo.goodsDesc);
            // productId and productName go out under the third_goods keys, next to goods_id and
            // goods_name, which are filled from goodsId and goodsName.
            paramsMap.put(THIRD_GOODS_ID_KEY, payInfo.productId);
            paramsMap.put(THIRD_GOODS_NAME_KEY, payInfo.productName);
            paramsMap.put(CP_TRADE_SN_KEY, payInfo.cpTradeSn);
            paramsMap.put("ext_data", payInfo.extData);
            return paramsMap;
        }

        @Override
        public String getRequestUrl() {
            return "";
        }

        /**
         * Checks the user id held in payInfo, not the one in UserInfoManager.
         */
        public boolean isHaveUserId() {
            return !TextUtils.isEmpty(payInfo.userId);
        }
    }

    public static class TypedPayInfoRequest extends PayInfoRequest {
        String payType = "google";
        String productId;

        public TypedPayInfoRequest(Context context, IabOrderInfo payInfo) {
            super(context, payInfo);
            // productId is copied once here. The URL choice therefore follows the id at
            // construction even if payInfo.productId changes later, while third_goods_id follows
            // the current payInfo.
            this.productId = payInfo.productId;
        }

        public TypedPayInfoRequest(Context context, IabOrderInfo payInfo, String payType) {
            super(context, payInfo);
            this.productId = payInfo.productId;
            this.payType = payType;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap paramsMap = super.buildRequestParams();
            paramsMap.put(PAY_TYPE_KEY, payType);
            return paramsMap;
        }

        @Override
        public String getRequestUrl() {
            // payInfo.productId must have been non-null at construction, because startsWith is
            // called without a check. "sub_year" selects the subscription order URL, and anything
            // else selects the pay order URL.
            return !productId.startsWith("sub_") ? ApiUrls.getPayOrderUrl() : ApiUrls.getSubOrderUrl();
        }
    }


    /**
     * Holds the order id taken from the order field of the data; a missing field gives "".
     */
    public static class OrderResponse extends BaseEntity.Response {
        private String order;

        public OrderResponse(String responseStr) {
            super(responseStr);
        }

        public String getOrder() {

            return order;
        }

        @Override
        protected void parseDataJSON(JSONObject jsonObject) {
            order = jsonObject.optString(ORDER_KEY, "");
        }
    }

    /**
     * Keeps the pay URL from the response data and the pay type supplied by the caller.
     */
    public static class PayUrlResponse extends BaseEntity.Response {
        private String payUrl;
        private String payType;

        public PayUrlResponse(String responseStr,String payType) {
            super(responseStr);
            this.payType = payType;
        }

        /**
         * Logs the raw URL and returns what SdkUtils.appendQuery builds from it and payType. The
         * result is recomputed on each call.
         */
        public String getPayUrl() {
            BlackLog.showLogD("payUrl = "+payUrl);
            return SdkUtils.appendQuery(payUrl,payType);
        }

        @Override
        protected void parseDataJSON(JSONObject jsonObject) {
            payUrl = jsonObject.optString(PAY_URL_KEY, "");
        }
    }

    /**
     * Order request for the third-party pay URL. It also reports whether a specific app is
     * installed and sends ext_data in Base64.
     */
    public static class GopayInstallPayRequest extends PayInfoRequest {
        private final String IS_INSTALL_GOPAY_KEY = "is_install_gopay";

        public GopayInstallPayRequest(Context context, IabOrderInfo payInfo) {
            super(context, payInfo);
        }

        /**
         * Returns 1 only when context is non-null and ApkUtils reports the checked package as
         * available; otherwise it returns 0.
         */
        private int checkGopayInstalled(Context context) {
            if (context != null) {
                if (ApkUtils.isAvilible(context, "com.gojek.app")) {
                    return 1;
                }
            }
            return 0;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap paramsMap = super.buildRequestParams();
            // is_install_gopay：0：没安装；1：已安装；ext_data 以 base64 编码
            paramsMap.put(IS_INSTALL_GOPAY_KEY, checkGopayInstalled(mCtx) + "");
            // Takes the plain ext_data put by PayInfoRequest and replaces it with its Base64 form;
            // a null value is treated as an empty string first. getBytes uses the platform default
            // charset, which is UTF-8 on Android.
            String extDataTemp = paramsMap.get("ext_data");
            if (TextUtils.isEmpty(extDataTemp)) {
                extDataTemp = "";
            }
            String extData64 = Base64.encode(extDataTemp.getBytes());
            paramsMap.put("ext_data", extData64);
            return paramsMap;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getThirdUrl();
        }

        /**
         * Builds the parameters again and returns what getSignAndURLEncodeStr gives for them, so
         * the install check and the encoding repeat on every call.
         */
        public String getWebUrlSuffix() {
            return buildRequestParams().getSignAndURLEncodeStr();
        }

    }
}
