/*
 * Builds the customer service request, or a complete GET URL for it, and parses the service page
 * address from the reply. CustomerServiceRequest adds game, server, role and token values from
 * RoleInfo and UserInfoManager to the base parameters. getGetUrl joins the endpoint with a signed,
 * URL-encoded query built from those same parameters. CustomerServiceResponse returns cs_url.
 */
package com.welnemex.sdk.core.api;

import android.content.Context;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.session.RoleInfo;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.core.util.SdkUtils;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import org.json.JSONObject;

public class Support {

    public static class CustomerServiceRequest extends BaseEntity.Request {
        public CustomerServiceRequest(Context context) {
            super(context);
        }

        /**
         * The host URL already carries fixed ct and ac query values and ends with '&'.
         */
        @Override public String getRequestUrl() {
            return IConfig.getFeedbackHost()+"?ct=index&ac=customerService&";
        }

        @Override public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put("game_name", RoleInfo.getInstance().getGameName());
            params.put("server_id", RoleInfo.getInstance().getServerId());
            params.put("server_name", RoleInfo.getInstance().getServerName());
            params.put("role_id", RoleInfo.getInstance().getRoleId());
            params.put("role_name", RoleInfo.getInstance().getRoleName());
            params.put("role_level", RoleInfo.getInstance().getRoleLevel());
            params.put("token", UserInfoManager.getInstance().getToken());
            return params;
        }

        /**
         * Rebuilds the parameters and returns their signed, URL-encoded string only when
         * server_id, server_name, role_id, role_name and token are all keys in the map. Otherwise
         * it returns null; game_name and role_level are not checked.
         */
        public String getUrlSuffix(){
            String urlSuf = null;
            RequestParamsMap params = this.buildRequestParams();
            if (params.containsKey("server_id") && params.containsKey("server_name") && params.containsKey("role_id")
                    && params.containsKey("role_name") && params.containsKey("token")) {
                urlSuf = params.getSignAndURLEncodeStr();
            }
            return urlSuf;
        }

        /**
         * Joins the endpoint and the suffix with SdkUtils.appendQuery and logs both at debug
         * level. Each call rebuilds the parameters, so the URL reflects the RoleInfo and token
         * values at the time of the call.
         */
        public String getGetUrl() {
            String mainurl = getRequestUrl();
            BlackLog.showLogD("getGetUrl -> requestUrl = " + mainurl);
            String paramurl = getUrlSuffix();
            BlackLog.showLogD("getGetUrl -> urlSuffix = " + paramurl);
            String getUrl = SdkUtils.appendQuery(mainurl, paramurl);
            return getUrl;
        }
    }

    public static class CustomerServiceResponse extends BaseEntity.Response {

        public CustomerServiceResponse(String responseString) {
            super(responseString);
        }

        /**
         * cs_url becomes an empty string when it is absent.
         */
        @Override protected void parseDataJSON(JSONObject json) {
            this.csUrl = json.optString(CS_URL_KEY, "");
        }

        public String getCSUrl() {
            return csUrl;
        }

        private static final String CS_URL_KEY = "cs_url";

        private String csUrl;
    }

}
