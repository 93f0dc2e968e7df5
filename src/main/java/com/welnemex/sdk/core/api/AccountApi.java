/*
 * Builds the account request entities (password and account login, registration, guest and
 * third-party login, guest binding, token refresh) and parses the user-info, token and sign-check
 * responses. Each request takes the map from BaseEntity.Request.buildRequestParams, adds its own
 * keys, and names its endpoint through an ApiUrls getter. The three requests that take a password
 * pass it through Encryption.encodeMD5 when the map is built. TokenRefreshRequest and
 * TokenResponse share the token held by the UserInfoManager singleton: the request reads it when
 * its parameters are built, and the response replaces it when a non-empty token comes back.
 */
package com.welnemex.sdk.core.api;

import android.content.Context;
import android.text.TextUtils;

import com.black.tools.algorithm.Encryption;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.store.ApiUrls;
import com.welnemex.sdk.core.control.GuestUidControl;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.GameConfig;

import org.json.JSONObject;

/**
 * Only a holder for the nested static request and response types; it keeps no state of its own.
 */
public class AccountApi {

    /**
     * Sends an open-platform type, its token and a guest token to the third-party bind-guest URL;
     * all three are stored at construction and written into the map unchanged.
     */
    public static class OpenLoginBindingRequest extends BaseEntity.Request {

        /**
         * Public so other code can use the same "guest_token" key that GuestLoginRequest writes as
         * a literal.
         */
        public static final String _GUEST_TOKEN = "guest_token";
        private String openType;
        private String token;
        private String guestToken;

        public OpenLoginBindingRequest(Context context, String openType, String token, String guestToken) {
            super(context);
            this.openType = openType;
            this.token = token;
            this.guestToken = guestToken;
        }

        @Override
        public BaseEntity.Request.RequestParamsMap buildRequestParams() {
            BaseEntity.Request.RequestParamsMap requestParams = super.buildRequestParams();
            requestParams.put("open_type", openType);
            requestParams.put("token", token);
            requestParams.put(_GUEST_TOKEN, guestToken);

            // Only open_type is logged, so neither token reaches the log line.
            BlackLog.showLogI("OpenLoginBindingRequestData -> open_type=" + openType);
            return requestParams;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getThirdBindGuestUrl();
        }
    }

    /**
     * Sends user name, encoded password and a token to the URL from ApiUrls.getBindRegisterUrl.
     */
    public static class AccountLoginRequest extends BaseEntity.Request {

        private String userName;
        private String password;
        private String token;

        public AccountLoginRequest(Context context, String userName, String password, String token) {
            super(context);
            this.userName = userName;
            this.password = password;
            this.token = token;
        }

        @Override
        public BaseEntity.Request.RequestParamsMap buildRequestParams() {
            BaseEntity.Request.RequestParamsMap requestParams = super.buildRequestParams();
            requestParams.put("user_name", userName);
            // The field keeps the raw value, and encoding happens each time the map is built, not
            // at construction.
            requestParams.put("password", Encryption.encodeMD5(password));
            requestParams.put("token", token);
            return requestParams;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getBindRegisterUrl();
        }
    }

    /**
     * Sends user name and encoded password with no token; PasswordResetRequest inherits these
     * parameters.
     */
    public static class PasswordLoginRequest extends BaseEntity.Request {

        private String userName;
        private String password;

        public PasswordLoginRequest(Context context, String userName, String password) {
            super(context);
            this.userName = userName;
            this.password = password;
        }

        @Override
        public BaseEntity.Request.RequestParamsMap buildRequestParams() {
            BaseEntity.Request.RequestParamsMap requestParams = super.buildRequestParams();
            requestParams.put("user_name", userName);
            requestParams.put("password", Encryption.encodeMD5(password));
            return requestParams;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getLoginUrl();
        }
    }

    /**
     * Sends exactly the parent's user_name and encoded password; only the endpoint changes, to
     * ApiUrls.getRegisterUrl.
     */
    public static class PasswordResetRequest extends PasswordLoginRequest {

        public PasswordResetRequest(Context context, String userName, String password) {
            super(context, userName, password);
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getRegisterUrl();
        }
    }

    public static class TokenRefreshRequest extends BaseEntity.Request {


        public TokenRefreshRequest(Context context) {
            super(context);
        }


        @Override
        public BaseEntity.Request.RequestParamsMap buildRequestParams() {
            BaseEntity.Request.RequestParamsMap requestParams = super.buildRequestParams();
            // The token is read from UserInfoManager when the map is built, not when the request
            // is constructed, so a token stored in between is the one sent.
            requestParams.put("token", UserInfoManager.getInstance().getToken());
            return requestParams;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getRefreshTokenUrl();
        }
    }

    /**
     * Same three parameters as AccountLoginRequest, but sent to the URL from
     * ApiUrls.getBindLoginUrl.
     */
    public static class AccountRegisterRequest extends BaseEntity.Request {

        private String userName;
        private String password;
        private String token;

        public AccountRegisterRequest(Context context, String userName, String password, String token) {
            super(context);
            this.userName = userName;
            this.password = password;
            this.token = token;
        }

        @Override
        public BaseEntity.Request.RequestParamsMap buildRequestParams() {
            BaseEntity.Request.RequestParamsMap requestParams = super.buildRequestParams();
            requestParams.put("user_name", userName);
            requestParams.put("password", Encryption.encodeMD5(password));
            requestParams.put("token", token);
            return requestParams;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getBindLoginUrl();
        }
    }

    /**
     * Passing true makes the parent derive its token from GuestUidControl.getAppOpenId, so the
     * finished map holds two values: token from the app open id and guest_token from getOpenId.
     */
    public static class GuestLoginRequest extends GuestBaseRequest {

        public GuestLoginRequest(Context context) {
            super(context, true);
        }

        @Override
        public BaseEntity.Request.RequestParamsMap buildRequestParams() {
            BaseEntity.Request.RequestParamsMap requestParamsMap = super.buildRequestParams();
            // Runs after the parent has already put open_type and token, so it only adds the extra
            // guest_token entry.
            requestParamsMap.put("guest_token", getGuestToken(GuestUidControl.getOpenId(mCtx)));
            return requestParamsMap;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getAppGuestUrl();
        }
    }

    /**
     * Third-party login request whose token is derived on the device when openType is "guest". The
     * two guest constructors set that type; the (context, openType, token) constructor keeps the
     * given token and leaves useSavedGuest false.
     */
    public static class GuestBaseRequest extends BaseEntity.Request {

        private String guestId;
        private String openType;
        private String token;
        /**
         * Read only when openType is "guest"; true selects GuestUidControl.getAppOpenId as the id
         * source, false selects getOpenId.
         */
        private boolean useSavedGuest;

        public GuestBaseRequest(Context context) {
            super(context);

            this.openType = "guest";
            this.useSavedGuest = false;
        }

        public GuestBaseRequest(Context context, String openType, String token) {
            super(context);
            this.openType = openType;
            this.token = token;
        }

        public GuestBaseRequest(Context context, boolean useSavedGuest) {
            super(context);

            this.openType = "guest";
            this.useSavedGuest = useSavedGuest;
        }

        @Override
        public RequestParamsMap buildRequestParams() {

            // 游客登录时由设备标识生成token
            if ("guest".equals(openType)) {

                // Either id goes through getGuestToken, and the result overwrites any token passed
                // to a constructor; with a null openType the "guest".equals test is false and this
                // branch is skipped.
                if (useSavedGuest) {
                    guestId = GuestUidControl.getAppOpenId(mCtx);
                } else {
                    guestId = GuestUidControl.getOpenId(mCtx);
                }
                token = getGuestToken(guestId);

                BlackLog.showLogI("GuestToken generated");
            }

            // The parent map is built only after the guest branch, so the token put below is
            // already the derived one.
            RequestParamsMap requestParamsMap = super.buildRequestParams();
            requestParamsMap.put("open_type", openType);
            requestParamsMap.put("token", token);
            return requestParamsMap;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getThirdLoginUrl();
        }
    }

    /**
     * Filled by parseDataJSON from the response's data object; every string field becomes "" when
     * its key is missing, so the getters return empty strings rather than null after a parse.
     */
    public static class UserInfoResponse extends BaseEntity.Response {

        /**
         * Only four of the parsed keys are held in these constants; the others are written as
         * literals in parseDataJSON.
         */
        private final String userTypeKey = "user_type";
        private final String nickNameKey = "nick_name";
        private final String googleBindUrlKey = "google_bindurl";
        private final String facebookBindUrlKey = "facebook_bindurl";

        private String userId;
        private String nickName;
        private String token;
        private String userName;
        private String userType;
        private String bindMail;
        private String bindPhone;
        private String bindGiftCert;
        private String googleBindUrl;
        private String facebookBindUrl;

        /**
         * 该值用于判断是否是自动登录
         */
        private boolean isAuto;

        public String getBindGiftCert() {
            return bindGiftCert;
        }

        public String getBindMail() {
            return bindMail;
        }

        public String getBindPhone() {
            return bindPhone;
        }

        public String getFacebookBindUrl() {
            return facebookBindUrl;
        }

        public String getGoogleBindUrl() {
            return googleBindUrl;
        }

        public boolean getIsAuto() {
            return isAuto;
        }

        public String getNickName() {
            return nickName;
        }

        public String getToken() {
            return token;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        /**
         * The type arrives as a string and is parsed on each call: "2" gives 2, while "" or "abc"
         * throws NumberFormatException, which is logged and turned into 0.
         */
        public int getUserType() {
            try {
                return Integer.parseInt(userType);
            } catch (Exception e) {
                BlackLog.showLogE("userType -> " + userType + " Exception:" + e.toString());
                return 0;
            }
        }

        public UserInfoResponse(String data) {
            super(data);
        }

        /**
         * Not part of the server data: the caller sets it, and parseDataJSON leaves it untouched.
         */
        public void setIsAuto(boolean isAuto) {
            this.isAuto = isAuto;
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            userId = dataJSON.optString("user_id", "");
            nickName = dataJSON.optString(nickNameKey, "");
            token = dataJSON.optString("token", "");
            userName = dataJSON.optString("user_name", "");
            userType = dataJSON.optString(userTypeKey, "");
            bindMail = dataJSON.optString("bind_mail", "");
            bindPhone = dataJSON.optString("bind_phone", "");
            bindGiftCert = dataJSON.optString("bind_gift_cert", "");
            googleBindUrl = dataJSON.optString(googleBindUrlKey, "");
            facebookBindUrl = dataJSON.optString(facebookBindUrlKey, "");
        }
    }

    /**
     * Parsing this response has a side effect: it writes the returned token into the
     * UserInfoManager singleton.
     */
    public static class TokenResponse extends BaseEntity.Response {

        public TokenResponse(String data) {
            super(data);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            String token = dataJSON.optString("token", "");

            // A missing or empty token returns early, so the token already stored is kept instead
            // of being cleared.
            if (TextUtils.isEmpty(token)) {
                return;
            }
            //设置token
            UserInfoManager.getInstance().setToken(token);
        }
    }

    /**
     * Holds the server's sign so the client can recompute and compare it.
     */
    public static class SignVerifyResponse extends BaseEntity.Response {

        public SignVerifyResponse(String data) {
            super(data);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            sign = dataJSON.optString("sign", "");
        }

        private String sign;

        /**
         * Appends GameConfig.getGameClientSecret to data, encodes the result with
         * Encryption.encodeMD5 and compares it with the parsed sign by String.equals. It relies on
         * parseDataJSON having run first, since sign is only assigned there.
         */
        public boolean checkSign(String data) {
            String inputSign = Encryption.encodeMD5(data + GameConfig.getGameClientSecret());
            BlackLog.showLogD("checkSign -> " + inputSign);
            return sign.equals(inputSign);
        }
    }

}
