package com.welnemex.sdk.frame.data.entity;

import android.content.Context;
import android.text.TextUtils;

import com.black.tools.algorithm.Base64;
import com.welnemex.sdk.core.common.SignedParams;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.frame.info.SoleIdInfo;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Base of every backend request (signed, form-urlencoded parameters) and reply
 * (the envelope {"state":1,"msg":"…","data":{…}}, state 1 meaning success).
 */
public class BaseEntity {

    public abstract static class Request {
        protected Context mCtx;

        protected Request(Context context) {
            this.mCtx = context;
        }

        /** The parameters sent with every request; subclasses add their own. */
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap paramsMap = new RequestParamsMap(mCtx);
            paramsMap.put("game_id", GameConfig.getGameId());
            paramsMap.put("app_id", GameConfig.getAppId());
            paramsMap.put("equipment_uuid", mCtx == null ? null : SoleIdInfo.getUuId(mCtx));
            paramsMap.put("language", Locale.getDefault().toString().toLowerCase());
            paramsMap.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            return paramsMap;
        }

        public abstract String getRequestUrl();

        /** The POST body: the signed parameters, URL-encoded. */
        public String getEncodedRequestParams() {
            return buildRequestParams().getSignAndURLEncodeStr();
        }

        /** A readable form of the parameters, for logs only. */
        public String getRawRequestParams() {
            return buildRequestParams().toString();
        }

        /** The body kept for a later resend, marked as such and signed again. */
        public String getResendEncodedRequestParams() {
            RequestParamsMap paramsMap = buildRequestParams();
            paramsMap.put("resend", "1");
            return paramsMap.getSignAndURLEncodeStr();
        }

        /** The token the server takes for a guest id (it decodes it back with Base64). */
        protected String getGuestToken(String guestId) {
            if (TextUtils.isEmpty(guestId)) return "";
            return Base64.encode(guestId.getBytes());
        }

        /** Sorted parameters; empty values are neither sent nor signed. */
        public static class RequestParamsMap extends SignedParams {
            private static final long serialVersionUID = 6321190934581773542L;
            private final transient Context context;

            public RequestParamsMap(Context context) {
                this.context = context;
            }

            /** Adds {@code sign} and returns {@code k=v&…} with URL-encoded values. */
            public String getSignAndURLEncodeStr() {
                return buildSignedQuery(context);
            }
        }
    }

    public static class Response {
        private static final String STATE_KEY = "state";
        private static final String MSG_KEY = "msg";
        private static final String DATA_KEY = "data";

        private String rawResponse;
        private int state = -1001;
        private String msg = "response is null";

        public Response(String raw) {
            this.rawResponse = raw;
            if (TextUtils.isEmpty(raw)) return;
            try {
                JSONObject json = new JSONObject(raw);
                state = json.optInt(STATE_KEY, -1);
                msg = json.optString(MSG_KEY, "");
                JSONObject data = json.optJSONObject(DATA_KEY);
                if (data != null) parseDataJSON(data);
            } catch (Exception e) {
                state = -1;
                msg = "response parse error: " + e.getMessage();
            }
        }

        /** Reads the reply's data object; called only with a non-null object. */
        protected void parseDataJSON(JSONObject data) {
        }

        public boolean isSuccess() {
            return state == 1;
        }

        public int getState() {
            return state;
        }

        public ErrorInfo getError() {
            return new ErrorInfo(state, msg);
        }

        public String getErrorMsg() {
            return msg;
        }

        public String getRawResponse() {
            return rawResponse;
        }
    }
}
