package com.welnemex.sdk.frame.util;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking twin of core.control.RequestControl, for worker threads.
 */
public class NetUtil {

    private static final String TAG = "NetUtil";

    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    private static OkHttpClient httpClient;

    private static synchronized OkHttpClient getClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }

    /**
     * Form-POSTs the request's signed parameters to its URL and wraps the body. Never returns null:
     * a failed call gives a Response with a null raw body.
     */
    public static BaseEntity.Response SynAccess(BaseEntity.Request request) {
        String raw = null;
        try {
            String requestUrl = request.getRequestUrl();
            BlackLog.showLogD(TAG, "requestUrl : " + requestUrl);
            BlackLog.showLogD(TAG, "requestParams : " + request.getRawRequestParams());
            Request httpRequest = new Request.Builder()
                    .url(requestUrl)
                    .post(RequestBody.create(FORM, request.getEncodedRequestParams().getBytes("UTF-8")))
                    .build();
            Response response = getClient().newCall(httpRequest).execute();
            try {
                if (response.code() == 200 && response.body() != null) {
                    raw = response.body().string();
                } else {
                    BlackLog.showLogE(TAG, "SynAccess Code(" + response.code() + ") : " + requestUrl);
                }
            } finally {
                response.close();
            }
        } catch (Exception e) {
            BlackLog.showLogE(TAG, "SynAccess Error(" + e + ")");
        }
        return new BaseEntity.Response(raw);
    }
}
