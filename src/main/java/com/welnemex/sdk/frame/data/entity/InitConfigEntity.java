package com.welnemex.sdk.frame.data.entity;

import android.content.Context;

import com.welnemex.sdk.core.store.AreaCodeData;
import com.welnemex.sdk.frame.IConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The init config fetched at start (LaunchState.init).
 */
public class InitConfigEntity {

    public static class Request extends BaseEntity.Request {

        public Request(Context context) {
            super(context);
        }

        @Override
        public String getRequestUrl() {
            return IConfig.getApiHost() + "?ct=config&ac=init";
        }
    }

    /**
     * data: {"cdn_resources_request_control", "cdn_resources_slow_request_control" (1 = on),
     * "subs_term_url", "user_term_url", "country_area_code_state" (1 replace, 2 merge),
     * "country_area_codes": [{"country_code", "country_phone_code", "country_name",
     * "country_flag_image_url"}]}
     */
    public static class Response extends BaseEntity.Response {

        private boolean cdnResourcesRequestControl;
        private boolean cdnResourcesSlowRequestControl;
        private String subsTermUrl;
        private String userTermUrl;
        private int countryAreaCodeState;
        private List<AreaCodeData.Item> countryAreaCodesList;

        public Response(String raw) {
            super(raw);
        }

        @Override
        protected void parseDataJSON(JSONObject data) {
            cdnResourcesRequestControl = data.optInt("cdn_resources_request_control", 0) == 1;
            cdnResourcesSlowRequestControl = data.optInt("cdn_resources_slow_request_control", 0) == 1;
            subsTermUrl = data.optString("subs_term_url", null);
            userTermUrl = data.optString("user_term_url", null);
            countryAreaCodeState = data.optInt("country_area_code_state", 0);
            JSONArray codes = data.optJSONArray("country_area_codes");
            countryAreaCodesList = new ArrayList<>();
            for (int i = 0; codes != null && i < codes.length(); i++) {
                JSONObject obj = codes.optJSONObject(i);
                if (obj == null) continue;
                AreaCodeData.Item item = new AreaCodeData.Item();
                item.countryCode = obj.optString("country_code", null);
                item.countryPhoneCode = obj.optInt("country_phone_code", 0);
                item.countryName = obj.optString("country_name", null);
                item.countryFlagImageUrl = obj.optString("country_flag_image_url", null);
                countryAreaCodesList.add(item);
            }
        }

        public boolean getCdnResourcesRequestControl() {
            return cdnResourcesRequestControl;
        }

        public boolean getCdnResourcesSlowRequestControl() {
            return cdnResourcesSlowRequestControl;
        }

        public String getSubsTermUrl() {
            return subsTermUrl;
        }

        public String getUserTermUrl() {
            return userTermUrl;
        }

        public int getCountryAreaCodeState() {
            return countryAreaCodeState;
        }

        public List<AreaCodeData.Item> getCountryAreaCodesList() {
            return countryAreaCodesList;
        }
    }
}
