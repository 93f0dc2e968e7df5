/*
 * Request and response types for binding a mail address or phone number to the signed-in account,
 * and for the gift tied to that binding. Each request subclass adds its fields to the map from
 * BaseEntity.Request.buildRequestParams and names its endpoint through getRequestUrl. The
 * code-carrying variants extend the send-code requests, so they reuse the parent's token and
 * address parameters, then add "code" and swap the URL. AuthAccountResponse stores a gift
 * certificate in UserInfoManager when it parses a bind reply, and BindRewardRequest reads that
 * certificate back, so the reward call relies on a bind reply having been parsed first.
 * BindGiftStateResponse writes the gift state into the shared LaunchState.
 */
package com.welnemex.sdk.core.api;

import android.content.Context;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.store.ApiUrls;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.core.session.RoleInfo;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import org.json.JSONObject;

public class AccountBinding {
    
    /**
     * Asks for a verification code for the mail address being bound. The token is stored when the
     * object is built, so a later token change in UserInfoManager does not reach this request.
     */
    public static class BindMailRequest extends BaseEntity.Request {
        public BindMailRequest(Context context, String token, String bindMail) {
            super(context);
            this.token = token;
            this.bindMail = bindMail;
        }
        /**
         * Takes the current session token from UserInfoManager at construction time.
         */
        public BindMailRequest(Context context, String bindMail) {
            super(context);
            this.token = UserInfoManager.getInstance().getToken();
            this.bindMail = bindMail;
        }

        /**
         * Adds token and bind_mail to the base parameters; BindMailCodeRequest calls this and then
         * appends its own field.
         */
        @Override public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put("token", token);
            params.put("bind_mail", bindMail);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getSendCodeMailUrl();
        }

        private String token;
        private String bindMail;
    }
    
    /**
     * Confirms the mail binding with the received code. It reuses the parent's token and bind_mail
     * parameters and overrides only the endpoint, so both steps send the same field names.
     */
    public static class BindMailCodeRequest extends BindMailRequest {
        public BindMailCodeRequest(Context context, String token, String bindMail, String code) {
            super(context, token, bindMail);
            this.code = code;
        }
        /**
         * Reads the token from UserInfoManager when constructed, matching the parent's
         * two-argument constructor.
         */
        public BindMailCodeRequest(Context context, String bindMail, String code) {
            super(context, UserInfoManager.getInstance().getToken(), bindMail);
            this.code = code;
        }
        @Override public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put("code", code);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getSendBindSafeMailUrl();
        }

        private String code;
    }

    /**
     * Phone counterpart of the mail flow. Unlike BindMailRequest, it does not store the token; it
     * reads it from UserInfoManager each time buildRequestParams runs.
     */
    public static class BindPhoneRequest extends BaseEntity.Request {
        private String phone;
        public BindPhoneRequest(Context context, String phone) {
            super(context);
            this.phone = phone;
        }
        @Override public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put("token", UserInfoManager.getInstance().getToken());
            params.put("bind_phone", this.phone);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getSendCodeBindPhoneUrl();
        }
    }

    /**
     * Sends the phone number and the code to the bind endpoint; token and bind_phone come from the
     * parent's buildRequestParams.
     */
    public static class BindPhoneCodeRequest extends BindPhoneRequest {
        public BindPhoneCodeRequest(Context context, String phone, String code) {
            super(context, phone);
            this.code = code;
        }
        @Override public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put("code", this.code);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getBindPhoneUrl();
        }

        private String code;
    }

    /**
     * Parses the reply of the binding calls. type is 0 when the field is absent, and only the
     * value AUTHACCOUNT_TYPE_BIND_FLAG (2005) triggers extra handling here.
     */
    public static class AuthAccountResponse extends BaseEntity.Response {
        public static final int AUTHACCOUNT_TYPE_BIND_FLAG = 2005;
        public static final int AUTHACCOUNT_TYPE_SENDCODE_FLAG = 2004;
        public static final int STATE_PHONE_BOUND = 106;
        private int type;

        public int getType() {
            return type;
        }

        public AuthAccountResponse(String responseString) {
            super(responseString);
        }

        /**
         * bind_gift_cert is read only for the bind type. An empty or missing value leaves any
         * certificate already held by UserInfoManager unchanged.
         */
        @Override protected void parseDataJSON(JSONObject json) {
            this.type = json.optInt("type", 0);
            if (this.type == AUTHACCOUNT_TYPE_BIND_FLAG){
                // save extra info
                String bindGiftCert = json.optString(BIND_GIFT_CERT_KEY, "");
                if (!TextUtils.isEmpty(bindGiftCert)) {
                    BlackLog.showLogD("AuthAccountResponse -> bindGiftCert:" + bindGiftCert);
                    UserInfoManager.getInstance().setBindGiftCert(bindGiftCert);
                }
            }
        }

    }

    /**
     * Queries the bind gift state for the user named by UserInfoManager. Its URL is built on the
     * game host from IConfig rather than taken from ApiUrls.
     */
    public static class BindGiftRequest extends BaseEntity.Request {

        public BindGiftRequest(Context context) {
            super(context);
        }

        @Override public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put("user_id", UserInfoManager.getInstance().getUserName());
            return params;
        }

        @Override
        public String getRequestUrl() {
            return IConfig.getGamHost()+"?method=bindGift.bindGiftState";
        }

    }

    /**
     * Claims the bind reward. It inherits user_id from BindGiftRequest and adds the certificate
     * saved by AuthAccountResponse plus the current game, server and role from RoleInfo, so those
     * values are read at the moment the parameters are built.
     */
    public static class BindRewardRequest extends BindGiftRequest{
        public BindRewardRequest(Context context) {
            super(context);
        }
        @Override public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put("user_id", UserInfoManager.getInstance().getUserName());
            params.put("bind_gift_cert", UserInfoManager.getInstance().getBindGiftCert());
            /* GAME INFO */
            params.put("game_name", RoleInfo.getInstance().getGameName());
            params.put("server_id", RoleInfo.getInstance().getServerId());

            params.put("server_name", RoleInfo.getInstance().getServerName());
            /* ROLE INFO */
            params.put("role_id", RoleInfo.getInstance().getRoleId());
            params.put("role_name",RoleInfo.getInstance().getRoleName());

            params.put("role_level", RoleInfo.getInstance().getRoleLevel());
            return params;
        }

        @Override
        public String getRequestUrl() {
            return IConfig.getGamHost()+"?method=bindGift.bindRewardReceive";
        }
    }

    /**
     * Puts the reported state into the global LaunchState.bindGiftState rather than on this
     * object, so any reader sees the value from the last reply parsed.
     */
    public static class BindGiftStateResponse extends BaseEntity.Response {
        private static final String BIND_GIFT_STATE_KEY = "bind_gift_state";
        public static final int AUTHACCOUNT_TYPE_TIP_ENTER_GAME_FLAG = 2006;

        public static final int _STATE_RECEIVED = 2;
        public static final int _STATE_UNRECEIVE = 0;

        public BindGiftStateResponse(String responseString) {
            super(responseString);
        }

        @Override protected void parseDataJSON(JSONObject json) {
            // A missing bind_gift_state counts as _STATE_UNRECEIVE (0); _STATE_RECEIVED is 2.
            int bindGiftState = json.optInt(BIND_GIFT_STATE_KEY, _STATE_UNRECEIVE);
            LaunchState.bindGiftState = bindGiftState;
        }

    }

    /**
     * JSON key used when AuthAccountResponse parses the bind reply; it sits on the outer class, so
     * every nested class can use it.
     */
    private static final String BIND_GIFT_CERT_KEY = "bind_gift_cert";
}
