/*
 * Small request and response pairs for event tokens, the exit banner, translation settings and the
 * enabled login methods. Each request adds nothing to the base parameters and only picks an
 * endpoint from ApiUrls. Each response reads its fields in parseDataJSON, using empty strings or
 * false for missing keys. BannerResponse also writes the jump link into the shared
 * LaunchState.exitBannerJumpUrl, so that global value changes whenever a banner reply is parsed.
 */
package com.welnemex.sdk.core.api;

import android.content.Context;

import com.welnemex.sdk.core.store.ApiUrls;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import org.json.JSONObject;

public class Misc {
    
    /**
     * Fetches the event tokens, one per achievement name.
     */
    public static class AchievementEventRequest extends BaseEntity.Request {
        public AchievementEventRequest(Context context) {
            super(context);
        }
        @Override public String getRequestUrl() {
            return ApiUrls.getAdjustEventTokenUrl();
        }
    }
    
    public static class AchievementEventResponse extends BaseEntity.Response {
        public AchievementEventResponse(String responseString) {
            super(responseString);
        }
        /**
         * Each achievement name is looked up as its own JSON key. A missing key yields an empty
         * string, so an empty token means the reply had no entry for that achievement.
         */
        @Override protected void parseDataJSON(JSONObject json) {
            this.registerGameAccountToken = json.optString(REGISTER_GAME_ACCOUNT_KEY, "");
            this.completeNewbieTaskToken = json.optString(COMPLETE_NEWBIE_TASK_KEY, "");
            this.loginAfter7DaysToken = json.optString(LOGIN_AFTER_7_DAYS_KEY, "");
            this.loginTwiceWithin5DaysToken = json.optString(LOGIN_TWICE_WITHIN_5_DAYS_KEY, "");
            this.fiveLoginsInDayToken = json.optString(FIVE_LOGINS_IN_DAY_KEY, "");
            this.onlineOver90MinutesToken = json.optString(ONLINE_OVER_90_MINUTES_IN_DAY_KEY, "");
            this.numberOfSuccessfulPaymentToken = json.optString(_NUMBEROFSUCCESSFULPAYMENT, "");
            this.completeAllDailyTaskToken = json.optString(COMPLETE_ALL_DAILY_TASK_KEY, "");
            this.joinGameGuildToken = json.optString(JOIN_GAME_GUILD_KEY, "");
            this.accumulatedThreeTimesPaymentToken = json.optString(ACCUMULATED_THREE_TIMES_PAYMENT_KEY, "");
            this.accumulatedTenTimesPaymentToken = json.optString(ACCUMULATED_TEN_TIMES_PAYMENT_KEY, "");
        }
        /**
         * Each getter returns the token parsed for one key, or null if parseDataJSON has not run.
         */
        public String getAccumulatedTenTimesSuccessfulPaymentEventToken() {
            return accumulatedTenTimesPaymentToken;
        }
        public String getAccumulatedThreeTimesSuccessfulPaymentEventToken() {
            return accumulatedThreeTimesPaymentToken;
        }
        public String getCompleteAllDailyTaskEventToken() {
            return completeAllDailyTaskToken;
        }
        public String getCompleteNewbieTaskEventToken() {
            return completeNewbieTaskToken;
        }
        public String getFiveLoginsInDayEventToken() {
            return fiveLoginsInDayToken;
        }
        public String getJoinGameGuildEventToken() {
            return joinGameGuildToken;
        }
        public String getLoginAfter7DaysFromActivationEventToken() {
            return loginAfter7DaysToken;
        }
        public String getLoginTwiceWithin5DaysFromActivationEventToken() {
            return loginTwiceWithin5DaysToken;
        }
        public String getNumberOfSuccessfulPaymentEventToken() {
            return numberOfSuccessfulPaymentToken;
        }
        public String getOnlineOver90MinutesInDayEventToken() {
            return onlineOver90MinutesToken;
        }
        public String getRegisterGameAccountEventToken() {
            return registerGameAccountToken;
        }
        /**
         * Achievement names used as JSON keys; each must match the server's field name exactly,
         * including case.
         */
        private static final String REGISTER_GAME_ACCOUNT_KEY = "RegisterGameAccount";
        private static final String COMPLETE_NEWBIE_TASK_KEY = "CompleteNewbieTask";
        private static final String LOGIN_TWICE_WITHIN_5_DAYS_KEY = "LoginTwiceWithin5DaysFromActivation";
        private static final String LOGIN_AFTER_7_DAYS_KEY = "LoginAfter7DaysFromActivation";
        private static final String FIVE_LOGINS_IN_DAY_KEY = "FiveLoginsInDay";
        private static final String ONLINE_OVER_90_MINUTES_IN_DAY_KEY = "OnlineOver90MinutesInDay";
        /**
         * This key is public, unlike the others, so code outside this class can refer to it.
         */
        public static final String _NUMBEROFSUCCESSFULPAYMENT = "NumberOfSuccessfulPayment";
        private static final String COMPLETE_ALL_DAILY_TASK_KEY = "CompleteAllDailyTask";
        private static final String JOIN_GAME_GUILD_KEY = "JoinGameGuild";
        private static final String ACCUMULATED_THREE_TIMES_PAYMENT_KEY = "AccumulatedThreeTimesSuccessfulPayment";
        private static final String ACCUMULATED_TEN_TIMES_PAYMENT_KEY = "AccumulatedTenTimesSuccessfulPayment";

        /**
         * One token per key above, each assigned only in parseDataJSON.
         */
        private String registerGameAccountToken;
        private String completeNewbieTaskToken;
        private String loginAfter7DaysToken;
        private String loginTwiceWithin5DaysToken;
        private String fiveLoginsInDayToken;
        private String onlineOver90MinutesToken;
        private String numberOfSuccessfulPaymentToken;
        private String completeAllDailyTaskToken;
        private String joinGameGuildToken;
        private String accumulatedThreeTimesPaymentToken;
        private String accumulatedTenTimesPaymentToken;
    }

    /**
     * Fetches the exit-screen banner resources.
     */
    public static class BannerRequest extends BaseEntity.Request {
        public BannerRequest(Context context) {
            super(context);
        }
        @Override public String getRequestUrl() {
            return ApiUrls.getExitResourcesUrl();
        }

    }
    
    public static class BannerResponse extends BaseEntity.Response {
        public BannerResponse(String responseString) {
            super(responseString);
        }
        /**
         * The jump link is stored globally in LaunchState rather than on this object, so only type
         * and imageUrl can be read from the response itself.
         */
        @Override protected void parseDataJSON(JSONObject json) {
            String jumpLinkUrl = json.optString(jumpLink, "");
            LaunchState.exitBannerJumpUrl = jumpLinkUrl;
            this.type = json.optString("type", "");
            this.imageUrl = json.optString(imageUrlKey, "");
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getType() {
            return type;
        }

        /**
         * JSON keys; as final Strings with constant values, they are inlined wherever they are
         * used.
         */
        private final String jumpLink = "jump_link";
        private final String imageUrlKey = "image_url";
        private String type, imageUrl;
    }

    /**
     * Fetches the settings for the translation service.
     */
    public static class TranslateConfigRequest extends BaseEntity.Request {
        public TranslateConfigRequest(Context context) {
            super(context);
        }
        @Override public String getRequestUrl() {
            return ApiUrls.getTranslateUrl();
        }
    }

    public static class TranslateConfigResponse extends BaseEntity.Response {
        public TranslateConfigResponse(String responseString) {
            super(responseString);
        }
        /**
         * Missing keys give empty strings; the API URL and subscription key are returned
         * unchanged.
         */
        @Override protected void parseDataJSON(JSONObject json) {
            this.apiUrl = json.optString(TRANSLATE_API_URL, "");
            this.subscriptionKey = json.optString(SUBSCRIPTION_KEY, "");
        }
        public String getApiUrl() {
            return apiUrl;
        }
        public String getSubscriptionKey() {
            return subscriptionKey;
        }

        private static final String TRANSLATE_API_URL = "translate_api_url";
        private static final String SUBSCRIPTION_KEY = "subscription_key";
        private String apiUrl;
        private String subscriptionKey;
    }

    /**
     * Asks the server which login methods are enabled.
     */
    public static class LoginTypeRequest extends BaseEntity.Request {
        public LoginTypeRequest(Context context) {
            super(context);
        }

        @Override public String getRequestUrl() {
            return ApiUrls.getLoginTypeUrl();
        }

    }

    public static class LoginTypeResponse extends BaseEntity.Response {
        public LoginTypeResponse(String responseString) {
            super(responseString);
        }

        /**
         * Reads the nested login_type_data object. A method counts as enabled only when its value
         * is a positive number, so 0, a missing key or a non-numeric value gives false; for
         * example, {"google":1,"guest":0} enables google and disables guest.
         */
        @Override protected void parseDataJSON(JSONObject json) {
            JSONObject loginTypeData = json.optJSONObject(LOGIN_TYPE_DATA_KEY);

            facebookOpen = (loginTypeData.optInt("facebook", 0)>0);
            googleOpen = (loginTypeData.optInt("google", 0)>0);
            twitterOpen = (loginTypeData.optInt("twitter", 0)>0);
            naverOpen = (loginTypeData.optInt("naver", 0)>0);
            guestOpen = (loginTypeData.optInt("guest", 0)>0);
            wechatOpen = (loginTypeData.optInt("wechat", 0)>0);
            amazonOpen = (loginTypeData.optInt("amazon", 0)>0);

        }

        /**
         * Each isOpen getter returns the flag set in parseDataJSON, and false before parsing.
         */
        public boolean isOpenAmazon() {
            return amazonOpen;
        }

        public boolean isOpenFacebook() {
            return facebookOpen;
        }

        public boolean isOpenGoogle() {
            return googleOpen;
        }

        public boolean isOpenGuest() {
            return guestOpen;
        }

        public boolean isOpenNaver() {
            return naverOpen;
        }

        public boolean isOpenTwitter() {
            return twitterOpen;
        }

        public boolean isOpenWechat() {
            return wechatOpen;
        }

        /**
         * Key of the nested object that holds one flag per login method.
         */
        private final String LOGIN_TYPE_DATA_KEY = "login_type_data";

        private boolean facebookOpen;
        private boolean googleOpen;
        private boolean twitterOpen;
        private boolean naverOpen;
        private boolean guestOpen;
        private boolean wechatOpen;
        private boolean amazonOpen;

    }

}
