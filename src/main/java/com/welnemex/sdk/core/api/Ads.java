/*
 * Requests that report ad lifecycle events and ask which ad channel to use, plus a response that
 * returns an ad type and position. Both requests extend CommonRequests.GameInfoRequest, so their
 * parameters start from that class's map and then add ad-specific keys. The ads_type and
 * ads_position key names live on the outer class, so AdsEventRequest writes and AdsResponse reads
 * the same field names.
 */
package com.welnemex.sdk.core.api;

import android.content.Context;

import com.welnemex.sdk.core.store.ApiUrls;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import org.json.JSONObject;

public class Ads {
    
    /**
     * Reports one ad event. The nested AdsEventType, AdsResult and AdsNetwork constants list the
     * expected values, but the constructor does not check what it is given.
     */
    public static class AdsEventRequest extends CommonRequests.GameInfoRequest {
        protected String adsType, adsPosition, adsEvent;
        protected int adsState;
        private final String EVENT_KEY = "ads_event";
        private final String STATE_KEY = "ads_state";

        public AdsEventRequest(Context context, String adsType, String adsPosition, String adsEvent, int adsState) {
            super(context);
            this.adsType = adsType;
            this.adsPosition = adsPosition;
            this.adsEvent = adsEvent;
            this.adsState = adsState;
        }

        @Override public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put(ADS_TYPE_KEY, this.adsType);
            params.put(ADS_POSITION_KEY, this.adsPosition);
            params.put(EVENT_KEY, this.adsEvent);
            // ads_state is sent as a decimal string; for example, AdsResult.SUCCESS_JUMPAPP
            // becomes "2".
            params.put(STATE_KEY, "" + this.adsState);
            return params;
        }

        @Override public String getRequestUrl() {
            return ApiUrls.getAdvertUrl();
        }

        public interface AdsEventType {
            String ADS_READY = "adsready";
            String ADS_START = "adsstart";
            String ADS_END = "adsend";
        }

        /**
         * Codes for ads_state: FAIL is 0, SUCCESS is 1, and 2 and 3 are the two other success
         * outcomes.
         */
        public interface AdsResult {
            int FAIL = 0;
            int SUCCESS = 1;
            int SUCCESS_JUMPAPP = 2;
            int SUCCESS_SHUTEARLY = 3;
        }
        public interface AdsNetwork {
            String FACEBOOK = "facebook";
            String GOOGLE = "google";
            String APPLOVIN = "applovin";
            String VUNGLE = "vungle";
            String UNITY = "unity";
        }
    }

    /**
     * parseDataJSON falls back to empty strings when ads_type or ads_position is missing.
     */
    public static class AdsResponse extends BaseEntity.Response {
        private String adsType, adsPosition;

        public AdsResponse(String responseString) {
            super(responseString);
        }

        @Override protected void parseDataJSON(JSONObject json) {
            this.adsType = json.optString(ADS_TYPE_KEY, "");
            this.adsPosition = json.optString(ADS_POSITION_KEY, "");
        }

        public String getAdsPosition() {
            return adsPosition;
        }

        public String getAdsType() {
            return adsType;
        }
    }
    
    /**
     * Asks which ad channel to use for a switch type, such as ADS_SWITCH_TYPE_READY or
     * ADS_SWITCH_TYPE_SELECT. The value is sent unchecked as switch_type.
     */
    public static class AdsSwitchRequest extends CommonRequests.GameInfoRequest {
        protected String mSwitchtype;
        public static final String ADS_SWITCH_TYPE_READY = "adsready";
        public static final String ADS_SWITCH_TYPE_SELECT = "adsselect";
        private final String SWITCH_TYPE_KEY="switch_type";

        public AdsSwitchRequest(Context context, String mSwitchtype) {
            super(context);
            this.mSwitchtype = mSwitchtype;
        }

        @Override public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put(SWITCH_TYPE_KEY, this.mSwitchtype);
            return params;
        }

        @Override public String getRequestUrl() {
            return ApiUrls.getAdvertChannelUrl();
        }

    }

    /**
     * Keys shared by AdsEventRequest and AdsResponse.
     */
    private static final String ADS_TYPE_KEY = "ads_type";
    private static final String ADS_POSITION_KEY = "ads_position";
}
