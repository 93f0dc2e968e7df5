/*
 * Requests for temporary and normal notices, and the responses that turn their JSON into
 * BulletinManager.BulletinItem objects. Both responses read the same bulletin_* keys from the
 * outer constants, so the single-item parser and the list parser build items the same way, using
 * empty strings and LEVEL_NONE for missing fields. The state value takes STATE_NONE, STATE_NEW or
 * STATE_READ, and each item's type takes one of the LEVEL_ constants.
 */
package com.welnemex.sdk.core.api;

import android.content.Context;

import com.welnemex.sdk.core.session.BulletinManager.BulletinItem;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bulletin {
    
    /**
     * Fetches the temporary notice. It adds nothing to the base parameters, so no user identity is
     * sent with it.
     */
    public static class BulletinTemporaryRequest extends BaseEntity.Request {
        public BulletinTemporaryRequest(Context context) {
            super(context);
        }
        @Override public String getRequestUrl() {
            return IConfig.getBulletinHost()+"?method=notice.temporary";
        }
    }
    
    /**
     * Fetches the normal notices for the current user, identified by the user name from
     * UserInfoManager.
     */
    public static class BulletinNormalRequest extends BaseEntity.Request {
        public BulletinNormalRequest(Context context) {
            super(context);
        }
        @Override public String getRequestUrl() {
            return IConfig.getBulletinHost()+"?method=notice.normal";
        }
        @Override public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put("user_id", UserInfoManager.getInstance().getUserName());
            return params;
        }
    }
    
    /**
     * Parses a single notice. getBulletinCrash returns the item and getBulletinState returns the
     * bulletin_state value.
     */
    public static class BulletinDetailResponse extends BaseEntity.Response {
        private BulletinItem bulletin;
        private int state;

        public BulletinItem getBulletinCrash() {
            return bulletin;
        }

        public int getBulletinState() {
            return state;
        }

        public BulletinDetailResponse(String responseString) {
            super(responseString);
        }

        /**
         * An item is always built, even when every key is missing; it then holds empty strings and
         * LEVEL_NONE.
         */
        @Override protected void parseDataJSON(JSONObject json) {
            this.state = json.optInt(STATE_KEY, STATE_NONE);
            this.bulletin = new BulletinItem(json.optString(ID_KEY, ""),
                    json.optInt(TYPE_KEY, LEVEL_NONE),
                    json.optString(TITLE_KEY, ""),
                    json.optString(URL_KEY, ""),
                    json.optString(DESC_KEY, ""));
        }
    }

    /**
     * Parses bulletin_list into a list of items, together with the shared bulletin_state.
     */
    public static class BulletinListResponse extends BaseEntity.Response {
        private List<BulletinItem> bulletins;
        private int state;

        public List<BulletinItem> getBulletinList() {
            return bulletins;
        }

        public int getBulletinState() {
            return state;
        }

        public BulletinListResponse(String responseString) {
            super(responseString);
        }

        /**
         * The list is created inside the loop, so getBulletinList returns null, not an empty list,
         * when bulletin_list is missing or empty.
         */
        @Override protected void parseDataJSON(JSONObject json) {
            this.state = json.optInt(STATE_KEY, STATE_NONE);
            // getJSONObject throws when an element is not an object. The catch then ends the loop
            // at that element and keeps the items already added; for example, with [obj, 5, obj]
            // only the first item is kept.
            try {
                JSONArray bulletinArray = json.optJSONArray(LIST_KEY);
                if (bulletinArray != null && bulletinArray.length() > 0) {
                    for (int index = 0; index < bulletinArray.length(); index++) {
                        if (bulletins==null) {
                            bulletins = new ArrayList<>();
                        }
                        JSONObject listJSON = bulletinArray.getJSONObject(index);
                        bulletins.add(new BulletinItem(listJSON.optString(ID_KEY, ""),
                                listJSON.optInt(TYPE_KEY, LEVEL_NONE),
                                listJSON.optString(TITLE_KEY, ""),
                                listJSON.optString(URL_KEY, ""),
                                listJSON.optString(DESC_KEY, "")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * JSON keys read by both responses.
     */
    private static final String STATE_KEY = "bulletin_state";
    private static final String LIST_KEY = "bulletin_list";
    private static final String ID_KEY = "bulletin_id";
    private static final String TYPE_KEY = "bulletin_type";
    private static final String TITLE_KEY = "bulletin_title";
    private static final String URL_KEY = "bulletin_url";
    private static final String DESC_KEY = "bulletin_desc";

    /**
     * Values of bulletin_state; a missing state reads as STATE_NONE.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_NEW = 1;
    public static final int STATE_READ = 2;

    /**
     * Values of bulletin_type, from LEVEL_NONE (0) up to LEVEL_HIGH (3); a missing type reads as
     * LEVEL_NONE.
     */
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_LOW = 1;
    public static final int LEVEL_MEDIUM = 2;
    public static final int LEVEL_HIGH = 3;
}
