/*
 * Turns an Android Bundle into request parameters for the callback-token endpoint.
 * buildRequestParams starts from the base parameters and adds one string entry per bundle key, so
 * whatever keys the bundle carries become form keys.
 */
package com.welnemex.sdk.core.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.store.ApiUrls;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import java.util.Set;

public class BundleRequests {

    /**
     * Holds the Bundle given at construction and reads it only when the parameters are built, so
     * entries added to it later are still sent.
     */
    public static class BundleRequest extends BaseEntity.Request {
        private Bundle bundle;
        public static final String _EQUIPMENT_UUID = "equipment_uuid";

        public BundleRequest(Context context,Bundle bundle) {
            super(context);
            this.bundle = bundle;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap paramsMap = super.buildRequestParams();
            // A null bundle is allowed and yields only the base parameters.
            if (bundle ==null){
                return paramsMap;
            }
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                try {
                    Object value = bundle.get(key);
                    // Values go through toString, so a Bundle holding count=3 and tag="" sends
                    // count "3" and drops tag. Null and empty values are skipped, and an exception
                    // on one key skips only that key.
                    String valueString = value == null ? null : value.toString();
                    if (!TextUtils.isEmpty(valueString)){
                        paramsMap.put(key, valueString);
                    }
                    // Logs every key with its string form, including the skipped ones.
                    BlackLog.showLogI("NotificationControl","key: " +key+" -> value: "+valueString);
                }catch (Exception e){
                }
            }
            return paramsMap;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getCallbackTokenUrl();
        }

    }

}
