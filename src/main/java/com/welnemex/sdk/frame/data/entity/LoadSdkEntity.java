package com.welnemex.sdk.frame.data.entity;

import android.content.Context;

import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.info.VersionInfo;

import org.json.JSONObject;

/**
 * The hot-update / force-update check sent at start (LoadHelper.startDown).
 */
public class LoadSdkEntity {

    public static class Request extends BaseEntity.Request {

        public Request(Context context) {
            super(context);
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap paramsMap = super.buildRequestParams();
            paramsMap.put("sdk_version", String.valueOf(VersionInfo.getSdkVersionCode()));
            paramsMap.put("core_version", String.valueOf(VersionInfo.getCoreVersionCode()));
            return paramsMap;
        }

        @Override
        public String getRequestUrl() {
            return IConfig.getApiHost() + "?ct=sdk&ac=load";
        }
    }

    /**
     * data: {"state":1..5, "target_version", "load_url", "load_token", "force_update_url",
     * "force_update_note", "force_update_pay_tip"}. getState() is the load state of data; it is 0
     * when the reply failed.
     */
    public static class Response extends BaseEntity.Response {

        private int loadState;
        private String targetVersion;
        private String loadUrl;
        private String loadToken;
        private String forceUpdateUrl;
        private String forceUpdateNote;
        private String forceUpdatePayTip;

        public Response(String raw) {
            super(raw);
        }

        @Override
        protected void parseDataJSON(JSONObject data) {
            loadState = data.optInt("state", 0);
            targetVersion = data.optString("target_version", null);
            loadUrl = data.optString("load_url", null);
            loadToken = data.optString("load_token", null);
            forceUpdateUrl = data.optString("force_update_url", null);
            forceUpdateNote = data.optString("force_update_note", null);
            forceUpdatePayTip = data.optString("force_update_pay_tip", null);
        }

        @Override
        public int getState() {
            return isSuccess() ? loadState : 0;
        }

        public String getTargetVersion() {
            return targetVersion;
        }

        public String getLoadUrl() {
            return loadUrl;
        }

        public String getLoadToken() {
            return loadToken;
        }

        public String getForceUpdateUrl() {
            return forceUpdateUrl;
        }

        public String getForceUpdateNote() {
            return forceUpdateNote;
        }

        public String getForceUpdatePayTip() {
            return forceUpdatePayTip;
        }
    }
}
