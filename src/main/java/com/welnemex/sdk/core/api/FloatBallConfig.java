/*
 * Fetches the settings for the floating-ball menu. FloatBallInfoRequest sends only the base
 * parameters to the floatball.getInfo method on the GAM host. FloatBallInfoResponse reads eight
 * state codes and two link URLs from the returned data. A missing state key gives 0, which equals
 * STATE_NONE, and a missing URL gives an empty string, so callers can compare each state against
 * the STATE_ constants without null checks.
 */
package com.welnemex.sdk.core.api;

import android.content.Context;

import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import org.json.JSONObject;

public class FloatBallConfig {

    /**
     * JSON keys for the fields below; each one is read once in parseDataJSON.
     */
    private static final String FLOATBALL_SHOW_STATE_KEY = "floatball_show_state";

    private static final String USER_CENTER_STATE_KEY = "user_center_state";
    private static final String GAME_WEBSITE_STATE_KEY = "game_website_state";
    private static final String FACEBOOK_PAGE_STATE_KEY = "facebook_page_state";
    private static final String FIVESTAR_PRAISE_STATE_KEY = "fivestar_praise_state";
    private static final String GAM_GIFT_STATE_KEY = "gam_gift_state";
    private static final String CUSTOMER_SERVICE_STATE_KEY = "customer_service_state";
    private static final String HIDE_FLOATBALL_STATE_KEY = "hide_floatball_state";
    private static final String GAME_WEBSITE_URL_KEY = "game_website_url";
    private static final String FACEBOOK_PAGE_URL_KEY = "facebook_page_url";

    /**
     * Codes the server returns for each entry; 0 is also the value used when a key is missing.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_SHOWN = 1;
    public static final int STATE_HIDDEN = 2;

    /**
     * A fourth code beyond shown and hidden; this file only defines it, and parsing does not use
     * it.
     */
    public static final int STATE_LOCKED = 3;

    /**
     * Overrides only the URL, so the body is the inherited base parameter map.
     */
    public static class FloatBallInfoRequest extends BaseEntity.Request {

        public FloatBallInfoRequest(Context context) {
            super(context);
        }

        @Override
        public String getRequestUrl() {
            return IConfig.getGamHost() + "?method=floatball.getInfo";
        }
    }

    public static class FloatBallInfoResponse extends BaseEntity.Response {

        private int floatBallShowState;   //悬浮球显示状态

        private int userCenterState;       //用户中心功能状态
        private int gameWebsiteState;  //游戏官网入口状态
        private int facebookPageState;     //facebook主页入口状态
        private int fiveStarPraiseState;   //五星好评有礼状态
        private int gamGiftState;       //GAM活动礼包状态
        private int customerServiceState;   //客服中心状态
        private int hideFloatBallState;   //隐藏悬浮球状态显示状态

        private String gameWebsiteUrl;     //游戏官网地址
        private String facebookPageUrl;    //游戏facebookv主页地址

        public int getCustomerServiceState() {
            return customerServiceState;
        }

        public int getFacebookPageState() {
            return facebookPageState;
        }

        public String getFacebookPageUrl() {
            return facebookPageUrl;
        }

        public int getFiveStarPraiseState() {
            return fiveStarPraiseState;
        }

        public int getFloatBallShowState() {
            return floatBallShowState;
        }

        public int getGamGiftState() {
            return gamGiftState;
        }

        public int getGameWebsiteState() {
            return gameWebsiteState;
        }

        public String getGameWebsiteUrl() {
            return gameWebsiteUrl;
        }

        public int getHideFloatBallState() {
            return hideFloatBallState;
        }

        public int getUserCenterState() {
            return userCenterState;
        }

        public FloatBallInfoResponse(String data) {
            super(data);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            // optInt also turns a numeric string such as "1" into 1; a value that cannot be read
            // as a number falls back to 0.
            floatBallShowState = dataJSON.optInt(FLOATBALL_SHOW_STATE_KEY, 0);

            userCenterState = dataJSON.optInt(USER_CENTER_STATE_KEY, 0);
            gameWebsiteState = dataJSON.optInt(GAME_WEBSITE_STATE_KEY, 0);
            facebookPageState = dataJSON.optInt(FACEBOOK_PAGE_STATE_KEY, 0);
            fiveStarPraiseState = dataJSON.optInt(FIVESTAR_PRAISE_STATE_KEY, 0);
            gamGiftState = dataJSON.optInt(GAM_GIFT_STATE_KEY, 0);
            customerServiceState = dataJSON.optInt(CUSTOMER_SERVICE_STATE_KEY, 0);
            hideFloatBallState = dataJSON.optInt(HIDE_FLOATBALL_STATE_KEY, 0);

            // The URLs are stored exactly as sent, and each is "" when its key is absent.
            gameWebsiteUrl = dataJSON.optString(GAME_WEBSITE_URL_KEY, "");
            facebookPageUrl = dataJSON.optString(FACEBOOK_PAGE_URL_KEY, "");
        }

    }
}
