/*
 * Requests for the mail login flow and the response that carries its token. MailLoginRequest sends
 * a signed mail token to ask for a code. LoginCodeRequest sends that code with a token to be
 * checked. LoginPasswordRequest sends the MD5 of a password with a token. LoginResponse pulls
 * token and type out of the replies. The outer int constants name type codes 2001 to 2003; nothing
 * here compares against them, and LoginResponse keeps type as a string.
 */
package com.welnemex.sdk.core.api;

import android.content.Context;

import com.black.tools.algorithm.Base64;
import com.black.tools.algorithm.Encryption;
import com.welnemex.sdk.core.store.ApiUrls;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.GameConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class Login2 {
    
    public static class LoginResponse extends BaseEntity.Response {

        public LoginResponse(String responseString) {
            super(responseString);
        }

        /**
         * A missing token or type becomes an empty string.
         */
        @Override protected void parseDataJSON(JSONObject json) {
            this.token = json.optString("token", "");
            this.type = json.optString("type", "");
        }

        public String getToken() {
            return token;
        }
        public String getType() {
            return type;
        }

        /**
         * loginNickName is never read from the reply JSON; it holds only what this setter stores.
         */
        public void setLoginNickName(String name) {
            loginNickName = name;
        }

        public String getLoginNickName(){
            return loginNickName;
        }

        private String type, token;
        private String loginNickName;
    }
    /**
     * Checks a mail code. The token is whatever the caller passes in, unlike the binding requests
     * that read it from UserInfoManager.
     */
    public static class LoginCodeRequest extends BaseEntity.Request {
        public LoginCodeRequest(Context context, String code, String token) {
            super(context);
            this.code = code;
            this.token = token;
        }
        @Override public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put("code", code);
            params.put("token", token);
            return params;
        }
        @Override public String getRequestUrl() {
            return ApiUrls.getCheckMailCodeUrl();
        }
        private String code, token;
    }
    public static class MailLoginRequest extends BaseEntity.Request {
        public MailLoginRequest(Context context, String mail) {
            super(context);
            this.mail = mail;
        }

        // Base64 of a JSON holding the mail and its MD5 signature; the plain mail if that fails
        private String buildMailToken(String mail) {
            String token = null;
            // The signature is the MD5 of the mail followed directly by GameConfig's client
            // secret, with no separator between them.
            String md5Sign = Encryption.encodeMD5(mail + GameConfig.getGameClientSecret());
            JSONObject object = new JSONObject();
            try {
                object.put("bind_mail", mail);
                object.put("sign", md5Sign);
                // getBytes uses the platform default charset, which is UTF-8 on Android, before
                // the JSON text is Base64-encoded.
                token = Base64.encode(object.toString().getBytes());
            } catch (JSONException e) {
                e.printStackTrace();
                token = mail;
            }
            return token;
        }

        @Override public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            // The token is rebuilt every time the parameters are built, and only this token
            // carries the mail address.
            params.put("token", buildMailToken(mail));
            return params;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getSendMailUrl();
        }

        private String mail;
    }

    /**
     * Sends a password change. Only the MD5 of the password goes into the parameter map, along
     * with the given token.
     */
    public static class LoginPasswordRequest extends BaseEntity.Request {
        public LoginPasswordRequest(Context context, String password, String token) {
            super(context);
            this.password = password;
            this.token = token;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap paramsMap = super.buildRequestParams();
            paramsMap.put("password", Encryption.encodeMD5(password));
            paramsMap.put("token", this.token);
            return paramsMap;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getEditPasswordUrl();
        }

        private String password, token;
    }

    /**
     * Type codes for the three steps of the mail flow.
     */
    public static final int TYPE_MAIL_CODE_SENT = 2001;
    public static final int TYPE_MAIL_CODE_CHECKED = 2002;
    public static final int TYPE_PASSWORD_CHANGED = 2003;
}
