package com.welnemex.sdk.frame.data.entity;

import android.content.Context;

import com.welnemex.sdk.frame.IConfig;

import org.json.JSONArray;

import java.util.Arrays;

/**
 * Reports CDN resources to the cdnlog host: slow URLs in a batch, or one failed URL.
 */
public class CdnInfoEntity {

    public static class Request extends BaseEntity.Request {

        private final String[] urls;
        private final String url;
        private final String extData;

        /** Slow URLs; the context may be null. */
        public Request(Context context, String[] urls) {
            super(context);
            this.urls = urls;
            this.url = null;
            this.extData = null;
        }

        /** A failed URL with its error text. */
        public Request(Context context, String url, String extData) {
            super(context);
            this.urls = null;
            this.url = url;
            this.extData = extData;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap paramsMap = super.buildRequestParams();
            if (urls != null) {
                paramsMap.put("type", "slow");
                paramsMap.put("urls", new JSONArray(Arrays.asList(urls)).toString());
            } else {
                paramsMap.put("type", "error");
                paramsMap.put("url", url);
                paramsMap.put("ext_data", extData);
            }
            return paramsMap;
        }

        @Override
        public String getRequestUrl() {
            return IConfig.getCdnLogHost() + "?ct=cdn&ac=report";
        }
    }
}
