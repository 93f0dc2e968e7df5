/*
 * Builds the request and response objects for the account calls. Each request subclass picks its
 * endpoint from ApiUrls in getRequestUrl. It then adds its own keys to the parameter map it gets
 * from its BaseEntity.Request parent in buildRequestParams. Each response subclass reads its
 * fields from the data object in parseDataJSON. Several requests read the guest token from the
 * UserInfoManager singleton at the moment their parameters are built, so that token must be stored
 * before they are sent.
 */
package com.welnemex.sdk.core.api;

import android.content.Context;
import android.text.TextUtils;

import com.black.tools.algorithm.Base64;
import com.black.tools.algorithm.Encryption;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.core.store.ApiUrls;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import org.json.JSONObject;

public class AuthEntities {
    /**
     * Sends a password together with the current guest token to the register endpoint.
     */
    public static class GuestPasswordRequest extends BaseEntity.Request {
        private String password;

        public GuestPasswordRequest(Context context, String password) {
            super(context);
            this.password = password;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getCitationRegisterUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            // The token is read at build time, not at construction. Whatever getToken returns at
            // that moment, null included, is what put receives.
            params.put("guest_token", UserInfoManager.getInstance().getToken());
            // Hashed once here with Encryption.encodeMD5; the raw password is kept only in the
            // field.
            params.put("password", Encryption.encodeMD5(password));
            return params;
        }
    }

    /**
     * Holds the user name and stored password value returned by a password check.
     */
    public static class PasswordCheckResponse extends BaseEntity.Response {
        private String userName;
        private String password;

        public PasswordCheckResponse(String data) {
            super(data);
        }

        @Override
        protected void parseDataJSON(JSONObject jsonObject) {
            // optString with an empty default turns an absent key into "" rather than null. After
            // parsing, the getter and the comparison below therefore never see null.
            userName = jsonObject.optString("user_name", "");
            password = jsonObject.optString("password", "");
        }

        /**
         * Hashes the input twice and compares the result with the stored value. For input p the
         * compared string is encodeMD5(encodeMD5(p)), so a match needs the server to return that
         * double hash.
         */
        public boolean isEqualsOfPassword(String str) {
            str = Encryption.encodeMD5(str);
            str = Encryption.encodeMD5(str);
            return password.equals(str);
        }

        public String getUserName() {
            return userName;
        }
    }

    /**
     * Logs in with an optional user name and a password hashed once.
     */
    public static class LoginRequest extends BaseEntity.Request {
        private String userName;
        private String password;

        public LoginRequest(Context context, String userName, String password) {
            super(context);
            this.userName = userName;
            this.password = password;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getCitationLoginUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            // A null or empty user name drops the user_name key entirely, so only the hashed
            // password is sent.
            if (!TextUtils.isEmpty(userName)) {
                params.put("user_name", userName);
            }
            params.put("password", Encryption.encodeMD5(password));

            return params;
        }
    }

    /**
     * Parses the user profile returned by the server. Every string field defaults to "" when its
     * key is absent.
     */
    public static class UserInfoResponse extends BaseEntity.Response {

        private String userId;

        private String nickName;

        private String token;

        private String userName;

        private String userType;

        private String bindMail;

        private String googleBindUrl;

        private String facebookBindUrl;

        private String guestToken;

        private final String userTypeKey = "user_type";

        private final String nickNameKey = "nick_name";

        private final String googleBindUrlKey = "google_bindurl";

        private final String facebookBindUrlKey = "facebook_bindurl";

        public UserInfoResponse(String data) {
            super(data);
        }

        @Override
        protected void parseDataJSON(JSONObject jsonObject) {
            userId = jsonObject.optString("user_id", "");
            nickName = jsonObject.optString("nick_name", "");
            token = jsonObject.optString("token", "");
            userName = jsonObject.optString("user_name", "");
            userType = jsonObject.optString("user_type", "");
            bindMail = jsonObject.optString("bind_mail", "");
            googleBindUrl = jsonObject.optString("google_bindurl", "");
            facebookBindUrl = jsonObject.optString("facebook_bindurl", "");
            guestToken = jsonObject.optString("guest_token", "");
        }

        /**
         * Base64-decodes guestToken and builds a String with the platform default charset. Any
         * exception during decoding is printed and "" is returned instead.
         */
        public String getAppOpenId() {
            String openId = "";
            try {
                openId = new String(Base64.decode(guestToken));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return openId;
        }

        public String getBindmail() {
            return bindMail;
        }

        public String getFacebookBindUrl() {
            return facebookBindUrl;
        }

        public String getGoogleBindUrl() {
            return googleBindUrl;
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
         * Converts the stored user type text to an int. Non-numeric text, including the "" default
         * for a missing key, throws inside parseInt; that is logged and turned into 0. So "3"
         * gives 3 and "" gives 0.
         */
        public int getUserType() {
            int iUserType;
            try {
                iUserType = Integer.parseInt(userType);
            } catch (Exception e) {
                iUserType = 0;
                BlackLog.showLogE("userType -> " + userType + " Exception:" + e.toString());
            }
            return iUserType;
        }
    }

    /**
     * Sends a login type and its token. Both fields are protected so the subclass below can reuse
     * and log them.
     */
    public static class OpenConnectRequest extends BaseEntity.Request {

        protected String openType;

        protected String openToken;

        public OpenConnectRequest(Context context, String openType, String openToken) {
            super(context);
            this.openType = openType;
            this.openToken = openToken;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getThirdConnectGuestLoginUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put("open_type", openType);
            params.put("token", openToken);
            return params;
        }
    }

    /**
     * Sends a login type and the current guest token to the unbind endpoint.
     */
    public static class OpenTypeRequest extends BaseEntity.Request {

        private String openType;

        public OpenTypeRequest(Context context, String openType) {
            super(context);
            this.openType = openType;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getThirdConnectGuestUnbindUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put("open_type", openType);
            params.put("guest_token", UserInfoManager.getInstance().getToken());
            return params;
        }
    }

    /**
     * Sends only the current guest token, on top of the base parameters, to the guest-state
     * endpoint.
     */
    public static class GuestTokenRequest extends BaseEntity.Request {
        public GuestTokenRequest(Context context) {
            super(context);
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getThirdConnectGuestStateUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put("guest_token", UserInfoManager.getInstance().getToken());
            return params;
        }
    }

    /**
     * Sends the parent's open_type and token to the bind endpoint, plus the current guest token.
     * Calling super first keeps the parent's keys in the map.
     */
    public static class TakeOverOuterConnectRequest extends OpenConnectRequest {
        public TakeOverOuterConnectRequest(Context context, String openType, String openToken) {
            super(context, openType, openToken);
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getThirdConnectGuestBindUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put("guest_token", UserInfoManager.getInstance().getToken());
            BlackLog.showLogI("TakeOverOuterConnectRequest -> open_type=" + openType);
            return params;
        }
    }

    /**
     * Reads the user name of the account taken over, plus a numeric flag. Any value above 0 makes
     * the flag true; 0, a negative number or a missing key leave it false.
     */
    public static class TakeOverResponse extends BaseEntity.Response {
        private String takeOverUserName;
        private boolean connectTwitter;

        public TakeOverResponse(String data) {
            super(data);
        }

        @Override
        protected void parseDataJSON(JSONObject jsonObject) {
            takeOverUserName = jsonObject.optString("user_name", "");
            connectTwitter = jsonObject.optInt("twitter", 0) > 0;
        }

        public String getTakeOverUserName() {
            return takeOverUserName;
        }

        public boolean isConnectTwitter() {
            return connectTwitter;
        }
    }
}
