/*
 * Loads the SDK's parameters into static fields and hands them out through static getters.
 * initData reads a JSON file from assets, whose name comes from IConfig, then fills each field
 * through getConfigValue, which prefers manifest meta-data read through the context and falls back
 * to the JSON. Every field stays null until initData has run, and each later call overwrites them
 * all. Switch-style values are stored as strings and turned into booleans only when read. A
 * separate group of Activity helpers reads per-activity meta-data for the splash screen and
 * permissions, and these helpers skip the static fields entirely.
 */
package com.welnemex.sdk.frame.info;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.black.tools.data.ManifestUtils;
import com.black.tools.log.BlackLog;
import com.black.tools.res.AssetUtils;
import com.welnemex.sdk.frame.IConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

/**
 * 游戏参数
 */
public class GameConfig {

    // 游戏ID
    private static String GameId = null;
    // 应用ID
    private static String AppId = null;
    // 游戏密钥
    private static String GameClientSecret = null;
    // 用户服务协议
    private static String UserServiceTerm = null;
    // 控制是否打开google应用商店评论功能
    private static String GoogleCommendControl = null;
    // 模块间多重依赖参数true启用，false禁用
    private static String ModuleMultidexControl = null;
    // 访客方式是否启用协议弹框
    private static String AppGuestTermPopupControl = null;
    // 第一次使用访客登陆时，是否自动登陆
    private static String FirstAutoLoginGuestControl = null;
    // 渠道控制
    private static String MarketChannelControl = null;
    // 启动Activity权限申请提示控制
    private static String SplashPermissionsTipControl = null;
    // 电话区号控制
    private static String PhoneCodeAreaControl = null;
    // 访客登陆方式是否启用
    private static String LoginTypeSwitchGuest = null;
    // facebook登陆方式是否启用
    private static String LoginTypeSwitchFacebook = null;
    // google登陆方式是否启用
    private static String LoginTypeSwitchGoogle = null;
    // twitter登陆方式是否启用
    private static String LoginTypeSwitchTwitter = null;
    // naver登陆方式是否启用
    private static String LoginTypeSwitchNaver = null;
    // wechat登陆方式是否启用
    private static String LoginTypeSwitchWechat = null;
    // amazon登陆方式是否启用
    private static String LoginTypeSwitchAmazon = null;
    // adjust apptoken
    private static String AdjustAppToken = null;
    // adjust appsecret
    private static String AdjustAppSecret = null;
    // firebase apikey
    private static String FirebaseApiKey = null;
    // firebase applicationid
    private static String FirebaseApplicationId = null;
    // firebase databaseurl
    private static String FirebaseDatabaseUrl = null;
    // firebase gcmsenderid
    private static String FirebaseGcmSenderId = null;
    // firebase projectid
    private static String FirebaseProjectId = null;
    // firebase storagebucket
    private static String FirebaseStorageBucket = null;
    // google client id
    private static String GoogleClientId = null;
    // google dev url
    private static String GoogleDevUrl = null;
    // facebook applicationid
    private static String FacebookApplicationId = null;
    // facebookpageurl
    private static String FacebookPageUrl = null;
    // wechat appid
    private static String WechatAppId = null;
    // amazon api key
    private static String AmazonApiKey = null;
    // twitter comsumer key
    private static String TwitterConsumerKey = null;
    // twitter comsumer secret
    private static String TwitterConsumerSecret = null;
    //  naver client id
    private static String NaverClientId = null;
    // naver client secret
    private static String NaverClientSecret = null;
    // one store license key
    private static String OneStoreLicenseKey = null;
    // unity ads gameid
    private static String UnityAdsGameId = null;
    // vungle appid
    private static String VungleAppId = null;
    // applovin sdk key
    private static String AppLovinSdkKey = null;
    // google admob appid
    private static String GoogleAdmobAppId = null;

    /**
     * With SOURCE retention the annotation itself is dropped at compile time, but its int
     * constants 0 and 5 stay usable from code.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface GameType {
        // 正常app游戏
        int APP_GAME = 0;
        // 网页游戏
        int H5_GAME = 5;
    }

    /**
     * Package-private keys that only the Activity helpers below pass to
     * getMetaDataByNameOfActivity. They never take part in initData's manifest-then-JSON lookup.
     */
    interface GameMainActivityMetaDataName {
        String GAME_MAIN_ACTIVITY = "GAME_MAIN_ACTIVITY";
        String GAME_REQUEST_NECESSARY_PERMISSIONS = "GAME_REQUEST_NECESSARY_PERMISSIONS";
        String GAME_REQUEST_NECESSARY_PERMISSIONS_RATIONALE = "GAME_REQUEST_NECESSARY_PERMISSIONS_RATIONALE";
        String SPLASH_BACKGROUND_RES = "SPLASH_BACKGROUND_RES";
        String SPLASH_PERMISSION_TIPS_BACKGROUND_RES = "SPLASH_PERMISSION_TIPS_BACKGROUND_RES";
    }

    /**
     * Each constant is used as both the meta-data name and the top-level JSON field name, so an
     * entry must match it exactly in case and punctuation. Most carry the SDK_ prefix, but several
     * do not, and a few contain dots.
     */
    public interface GameParameterName {
        String APP_ID = "SDK_APP_ID";
        String GAME_ID = "SDK_GAME_ID";
        String GAME_CLIENT_SECRET = "SDK_GAME_CLIENT_SECRET";
        String USER_SERVICE_TERM = "SDK_USER_SERVICE_TERM";
        String GOOGLE_COMMEND_CONTROL = "SDK_GOOGLE_COMMEND_CONTROL";
        String MODULE_MULTIDEX_CONTROL = "SDK_MODULE_MULTIDEX_CONTROL";
        String APP_GUEST_TERM_POPUP_CONTROL = "SDK_APP_GUEST_TERM_POPUP_CONTROL";
        String FIRST_AUTO_LOGIN_GUEST_CONTROL = "SDK_FIRST_AUTO_LOGIN_GUEST_CONTROL";
        String MARKET_CHANNEL_CONTROL = "SDK_MARKET_CHANNEL_CONTROL";
        String SPLASH_PERMISSIONS_TIP_CONTROL = "SDK_SPLASH_PERMISSIONS_TIP_CONTROL";
        String PHONE_CODE_AREA_CONTROL = "SDK_PHONE_CODE_AREA_CONTROL";
        String LOGIN_TYPE_SWITCH_GUEST = "SDK_LOGIN_TYPE_SWITCH_GUEST";
        String LOGIN_TYPE_SWITCH_FACEBOOK = "SDK_LOGIN_TYPE_SWITCH_FACEBOOK";
        String LOGIN_TYPE_SWITCH_GOOGLE = "SDK_LOGIN_TYPE_SWITCH_GOOGLE";
        String LOGIN_TYPE_SWITCH_TWITTER = "SDK_LOGIN_TYPE_SWITCH_TWITTER";
        String LOGIN_TYPE_SWITCH_NAVER = "SDK_LOGIN_TYPE_SWITCH_NAVER";
        String LOGIN_TYPE_SWITCH_WECHAT = "SDK_LOGIN_TYPE_SWITCH_WECHAT";
        String LOGIN_TYPE_SWITCH_AMAZON = "SDK_LOGIN_TYPE_SWITCH_AMAZON";
        String ADJUST_APPTOKEN = "ADJUST_APPTOKEN";
        String ADJUST_APPSECRET = "ADJUST_APPSECRET";
        String FIREBASE_FABRIC_CRASHLYTICS_BUILD_ID = "FIREBASE_FABRIC_CRASHLYTICS_BUILD_ID";
        String FIREBASE_APIKEY = "FIREBASE_APIKEY";
        String FIREBASE_APPLICATIONID = "FIREBASE_APPLICATIONID";
        String FIREBASE_DATABASEURL = "FIREBASE_DATABASEURL";
        String FIREBASE_GCMSENDERID = "FIREBASE_GCMSENDERID";
        String FIREBASE_PROJECTID = "FIREBASE_PROJECTID";
        String FIREBASE_STORAGEBUCKET = "FIREBASE_STORAGEBUCKET";
        String GOOGLE_CLIENT_ID = "GOOGLE_CLIENT_ID";
        String GOOGLE_DEV_URL = "GOOGLE_DEV_URL";
        String com_facebook_sdk_ApplicationId = "com.facebook.sdk.ApplicationId";
        String FACEBOOK_PAGE_URL = "FACEBOOK_PAGE_URL";
        String WECHAT_APPID = "WECHAT_APPID";
        String AMAZONAPIKEY = "AmazonAPIKey";
        String TWITTER_CONSUMER_KEY = "TWITTER_CONSUMER_KEY";
        String TWITTER_CONSUMER_SECRET = "TWITTER_CONSUMER_SECRET";
        String NAVER_CLIENT_ID = "NAVER_CLIENT_ID";
        String NAVER_CLIENT_SECRET = "NAVER_CLIENT_SECRET";
        String ONESTORE_LICENSE_KEY = "ONESTORE_LICENSE_KEY";
        String UNITYADS_GAMEID = "UNITYADS_GAMEID";
        String VUNGLE_APPID = "VUNGLE_APPID";
        String APPLOVIN_SDK_KEY = "applovin.sdk.key";
        String GOOGLE_ADMOB_APPID = "GOOGLE_ADMOB_APPID";
    }

    public interface GameStringResName {
        String SDK_FACEBOOK_CONTENT_PROVIDER = "sdk_facebook_content_provider";
        String SDK_FACEBOOK_LOGIN_PROTOCOL_SCHEME = "sdk_facebook_login_protocol_scheme";
    }

    @SuppressWarnings("unused")
    public static String getGameMainActivity(Activity activity) {
        // The default here is "", so a missing entry returns an empty string, not null. The cast
        // throws ClassCastException if the stored value is not a String.
        Object metaDataValueByNameOfActivity = ManifestUtils.getMetaDataByNameOfActivity(activity, GameMainActivityMetaDataName.GAME_MAIN_ACTIVITY, "");
        return (String) metaDataValueByNameOfActivity;
    }

    public static String getGameRequestNecessaryPermissions(Activity activity) {
        // This helper passes null as the default, so a missing entry returns null and callers must
        // handle that.
        Object metaDataValueByNameOfActivity = ManifestUtils.getMetaDataByNameOfActivity(activity, GameMainActivityMetaDataName.GAME_REQUEST_NECESSARY_PERMISSIONS, null);
        return (String) metaDataValueByNameOfActivity;
    }

    public static int getGameRequestNecessaryPermissionsRationale(Activity activity) {
        // A missing entry becomes 0. Any other value is unboxed as an Integer, so a resource
        // reference works, but a string value would throw ClassCastException at the cast.
        Object metaDataValueByNameOfActivity = ManifestUtils.getMetaDataByNameOfActivity(activity, GameMainActivityMetaDataName.GAME_REQUEST_NECESSARY_PERMISSIONS_RATIONALE, null);
        return metaDataValueByNameOfActivity == null ? 0 : (int) metaDataValueByNameOfActivity;
    }

    public static int getSplashBackgroundResId(Activity activity) {
        // Same pattern as the rationale helper: 0 means no background resource was declared.
        Object metaDataValueByNameOfActivity = ManifestUtils.getMetaDataByNameOfActivity(activity, GameMainActivityMetaDataName.SPLASH_BACKGROUND_RES, null);
        return metaDataValueByNameOfActivity == null ? 0 : (int) metaDataValueByNameOfActivity;
    }

    public static int getSplashPermissionTipsBackgroundResId(Activity activity) {
        Object metaDataValueByNameOfActivity = ManifestUtils.getMetaDataByNameOfActivity(activity, GameMainActivityMetaDataName.SPLASH_PERMISSION_TIPS_BACKGROUND_RES, null);
        return metaDataValueByNameOfActivity == null ? 0 : (int) metaDataValueByNameOfActivity;
    }

    /**
     * Plain getters like this return whatever the last initData stored. That is null before the
     * first call, and it can also be an empty string.
     */
    public static String getAppId() {
        return AppId;
    }

    public static String getGameId() {
        return GameId;
    }

    public static String getGameClientSecret() {
        return GameClientSecret;
    }

    public static String getUserServiceTerm() {
        return UserServiceTerm;
    }

    public static boolean getGoogleCommendControl() {
        // Boolean.parseBoolean is case-insensitive and null-tolerant: "TRUE" or "true" give true,
        // while "1", "yes", "" or an unset null field all give false. The other switch getters
        // work the same way.
        return Boolean.parseBoolean(GoogleCommendControl);
    }

    public static boolean getModuleMultidexControl() {
        return Boolean.parseBoolean(ModuleMultidexControl);
    }

    public static boolean getAppGuestTermPopupControl() {
        return Boolean.parseBoolean(AppGuestTermPopupControl);
    }

    public static boolean getFirstAutoLoginGuestControl() {
        return Boolean.parseBoolean(FirstAutoLoginGuestControl);
    }

    /**
     * Returned as the raw string with no parsing, unlike the boolean switches.
     */
    public static String getMarketChannelControl() {
        return MarketChannelControl;
    }

    public static boolean getSplashPermissionsTipControl() {
        return Boolean.parseBoolean(SplashPermissionsTipControl);
    }


    public static String getPhoneCodeAreaControl() {
        return PhoneCodeAreaControl;
    }

    public static boolean getLoginTypeSwitchGuest() {
        return Boolean.parseBoolean(LoginTypeSwitchGuest);
    }

    public static boolean getLoginTypeSwitchFacebook() {
        return Boolean.parseBoolean(LoginTypeSwitchFacebook);
    }

    public static boolean getLoginTypeSwitchGoogle() {
        return Boolean.parseBoolean(LoginTypeSwitchGoogle);
    }

    public static boolean getLoginTypeSwitchTwitter() {
        return Boolean.parseBoolean(LoginTypeSwitchTwitter);
    }

    public static boolean getLoginTypeSwitchNaver() {
        return Boolean.parseBoolean(LoginTypeSwitchNaver);
    }

    public static boolean getLoginTypeSwitchWechat() {
        return Boolean.parseBoolean(LoginTypeSwitchWechat);
    }

    public static boolean getLoginTypeSwitchAmazon() {
        return Boolean.parseBoolean(LoginTypeSwitchAmazon);
    }

    public static String getAdjustAppToken() {
        return AdjustAppToken;
    }

    public static String getAdjustAppSecret() {
        return AdjustAppSecret;
    }

    public static String getFirebaseApiKey() {
        return FirebaseApiKey;
    }

    public static String getFirebaseApplicationId() {
        return FirebaseApplicationId;
    }

    public static String getFirebaseDatabaseUrl() {
        return FirebaseDatabaseUrl;
    }

    public static String getFirebaseGcmSenderId() {
        return FirebaseGcmSenderId;
    }

    public static String getFirebaseProjectId() {
        return FirebaseProjectId;
    }

    public static String getFirebaseStorageBucket() {
        return FirebaseStorageBucket;
    }

    public static String getGoogleClientId() {
        return GoogleClientId;
    }

    public static String getGoogleDevUrl() {
        return GoogleDevUrl;
    }

    public static String getFacebookApplicationId() {
        return FacebookApplicationId;
    }

    public static String getFacebookPageUrl() {
        return FacebookPageUrl;
    }

    public static String getWechatAppId() {
        return WechatAppId;
    }

    public static String getAmazonApiKey() {
        return AmazonApiKey;
    }

    public static String getTwitterConsumerKey() {
        return TwitterConsumerKey;
    }

    public static String getTwitterConsumerSecret() {
        return TwitterConsumerSecret;
    }

    public static String getNaverClientId() {
        return NaverClientId;
    }

    public static String getNaverClientSecret() {
        return NaverClientSecret;
    }

    public static String getOneStoreLicenseKey() {
        return OneStoreLicenseKey;
    }

    public static String getUnityAdsGameId() {
        // String concatenation means this getter never returns null: an unset field comes back as
        // the four-character text "null", and other values pass through unchanged.
        return "" + UnityAdsGameId;
    }

    public static String getVungleAppId() {
        return VungleAppId;
    }

    public static String getAppLovinSdkKey() {
        return AppLovinSdkKey;
    }

    public static String getGoogleAdmobAppId() {
        return GoogleAdmobAppId;
    }

    /**
     * Every field is reassigned on each call, so calling this again with a changed manifest or
     * asset replaces all values at once. Any failure while loading or parsing the asset is logged
     * and swallowed, so the method itself does not throw.
     */
    public static void initData(Context context) {
        // This stays null when the asset is missing, empty or malformed, and getConfigValue then
        // returns manifest values alone.
        JSONObject jSonObject = null;
        try {
            jSonObject = loadSdkConfig(context, IConfig.getSdkConfigFileName());
        } catch (Exception e) {
            BlackLog.showLogE("GameConfig -> initData : " + e.toString());
        }
        // Each assignment is an independent lookup, so their order does not matter. Adding a
        // parameter needs a key constant, a field, a getter and a line here.
        AppId = getConfigValue(context, jSonObject, GameParameterName.APP_ID);
        GameId = getConfigValue(context, jSonObject, GameParameterName.GAME_ID);
        GameClientSecret = getConfigValue(context, jSonObject, GameParameterName.GAME_CLIENT_SECRET);
        UserServiceTerm = getConfigValue(context, jSonObject, GameParameterName.USER_SERVICE_TERM);
        GoogleCommendControl = getConfigValue(context, jSonObject, GameParameterName.GOOGLE_COMMEND_CONTROL);
        ModuleMultidexControl = getConfigValue(context, jSonObject, GameParameterName.MODULE_MULTIDEX_CONTROL);
        AppGuestTermPopupControl = getConfigValue(context, jSonObject, GameParameterName.APP_GUEST_TERM_POPUP_CONTROL);
        FirstAutoLoginGuestControl = getConfigValue(context, jSonObject, GameParameterName.FIRST_AUTO_LOGIN_GUEST_CONTROL);
        MarketChannelControl = getConfigValue(context, jSonObject, GameParameterName.MARKET_CHANNEL_CONTROL);
        SplashPermissionsTipControl = getConfigValue(context, jSonObject, GameParameterName.SPLASH_PERMISSIONS_TIP_CONTROL);
        PhoneCodeAreaControl = getConfigValue(context, jSonObject, GameParameterName.PHONE_CODE_AREA_CONTROL);
        LoginTypeSwitchGuest = getConfigValue(context, jSonObject, GameParameterName.LOGIN_TYPE_SWITCH_GUEST);
        LoginTypeSwitchFacebook = getConfigValue(context, jSonObject, GameParameterName.LOGIN_TYPE_SWITCH_FACEBOOK);
        LoginTypeSwitchGoogle = getConfigValue(context, jSonObject, GameParameterName.LOGIN_TYPE_SWITCH_GOOGLE);
        LoginTypeSwitchTwitter = getConfigValue(context, jSonObject, GameParameterName.LOGIN_TYPE_SWITCH_TWITTER);
        LoginTypeSwitchNaver = getConfigValue(context, jSonObject, GameParameterName.LOGIN_TYPE_SWITCH_NAVER);
        LoginTypeSwitchWechat = getConfigValue(context, jSonObject, GameParameterName.LOGIN_TYPE_SWITCH_WECHAT);
        LoginTypeSwitchAmazon = getConfigValue(context, jSonObject, GameParameterName.LOGIN_TYPE_SWITCH_AMAZON);
        AdjustAppToken = getConfigValue(context, jSonObject, GameParameterName.ADJUST_APPTOKEN);
        AdjustAppSecret = getConfigValue(context, jSonObject, GameParameterName.ADJUST_APPSECRET);
        FirebaseApiKey = getConfigValue(context, jSonObject, GameParameterName.FIREBASE_APIKEY);
        FirebaseApplicationId = getConfigValue(context, jSonObject, GameParameterName.FIREBASE_APPLICATIONID);
        FirebaseDatabaseUrl = getConfigValue(context, jSonObject, GameParameterName.FIREBASE_DATABASEURL);
        FirebaseGcmSenderId = getConfigValue(context, jSonObject, GameParameterName.FIREBASE_GCMSENDERID);
        FirebaseProjectId = getConfigValue(context, jSonObject, GameParameterName.FIREBASE_PROJECTID);
        FirebaseStorageBucket = getConfigValue(context, jSonObject, GameParameterName.FIREBASE_STORAGEBUCKET);
        GoogleClientId = getConfigValue(context, jSonObject, GameParameterName.GOOGLE_CLIENT_ID);
        GoogleDevUrl = getConfigValue(context, jSonObject, GameParameterName.GOOGLE_DEV_URL);
        // This key is looked up under its dotted name in both the manifest and the JSON.
        FacebookApplicationId = getConfigValue(context, jSonObject, GameParameterName.com_facebook_sdk_ApplicationId);
        FacebookPageUrl = getConfigValue(context, jSonObject, GameParameterName.FACEBOOK_PAGE_URL);
        WechatAppId = getConfigValue(context, jSonObject, GameParameterName.WECHAT_APPID);
        AmazonApiKey = getConfigValue(context, jSonObject, GameParameterName.AMAZONAPIKEY);
        TwitterConsumerKey = getConfigValue(context, jSonObject, GameParameterName.TWITTER_CONSUMER_KEY);
        TwitterConsumerSecret = getConfigValue(context, jSonObject, GameParameterName.TWITTER_CONSUMER_SECRET);
        NaverClientId = getConfigValue(context, jSonObject, GameParameterName.NAVER_CLIENT_ID);
        NaverClientSecret = getConfigValue(context, jSonObject, GameParameterName.NAVER_CLIENT_SECRET);
        OneStoreLicenseKey = getConfigValue(context, jSonObject, GameParameterName.ONESTORE_LICENSE_KEY);
        UnityAdsGameId = getConfigValue(context, jSonObject, GameParameterName.UNITYADS_GAMEID);
        VungleAppId = getConfigValue(context, jSonObject, GameParameterName.VUNGLE_APPID);
        AppLovinSdkKey = getConfigValue(context, jSonObject, GameParameterName.APPLOVIN_SDK_KEY);
        GoogleAdmobAppId = getConfigValue(context, jSonObject, GameParameterName.GOOGLE_ADMOB_APPID);
    }

    /**
     * 获取对应key的值，优先读取manifest meta-data，为空时再读取json数据
     */
    private static String getConfigValue(Context context, JSONObject config, String parameterName) {
        // Only a single leading underscore is removed, and only from the manifest value: "_12345"
        // becomes "12345" and "__ab" becomes "_ab". A value that is just "_" becomes an empty
        // string, which then counts as unset below.
        String value = ManifestUtils.convertObjectValueToString(ManifestUtils.getMetaDataValueByName(context, parameterName, null));
        // 去掉值开头的下划线
        if (!TextUtils.isEmpty(value) && value.startsWith("_")) {
            value = value.substring(1);
        }
        // Only "empty" or "set" is logged, never the value itself.
        BlackLog.showLogI("getValueByParameterName xml -> " + parameterName + " : " + (TextUtils.isEmpty(value) ? "empty" : "set"));
        // With no JSON, the manifest value is returned as is, even when it is null or empty. With
        // JSON present, a non-empty manifest value wins. Otherwise the JSON value is returned,
        // even if it too is empty.
        if (config != null) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            } else {
                // opt returns null for an absent field instead of throwing. The JSON value never
                // goes through the underscore stripping above.
                value = ManifestUtils.convertObjectValueToString(config.opt(parameterName));
                BlackLog.showLogI("getValueByParameterName json -> " + parameterName + " : " + (TextUtils.isEmpty(value) ? "empty" : "set"));
                return value;
            }
        }
        return value;
    }

    /**
     * 读取assets中的sdk配置文件并解析
     *
     * @return 解析结果，文件不存在或内容为空时返回null
     */
    private static JSONObject loadSdkConfig(Context context, String assetsJsonFilename) throws Exception {
        // A missing or unreadable asset and a zero-length file both end in a null return here.
        // Malformed content instead throws from the JSONObject constructor, and initData catches
        // that.
        String assetsFileContent = readAssetFileContent(context, assetsJsonFilename);
        BlackLog.showLogD("assetsFileContent length -> " + (assetsFileContent == null ? 0 : assetsFileContent.length()));
        if (TextUtils.isEmpty(assetsFileContent)) {
            return null;
        }
        // The text must be a JSON object at the top level. An array or bare value throws
        // JSONException.
        JSONObject jSonObject = new JSONObject(assetsFileContent);
        return jSonObject;
    }

    /**
     * 读取assets目录中content文件
     *
     * @param filename 相对assets目录下的json文件名
     * @return 文件原内容，读取失败返回null
     */
    private static String readAssetFileContent(Context context, String filename) {
        // Returns null when the asset cannot be opened, when no stream comes back, or when reading
        // fails partway. A partly read file is therefore never returned.
        String content = null;
        InputStream fin = null;
        try {
            fin = AssetUtils.getAssetFileStream(context, filename);
        } catch (IOException e) {
            BlackLog.showLogE("GameConfig -> readAssetsJsonFile assetManager.open : " + e.toString());
            // An open failure ends the method before the read block, so there is no stream to
            // close.
            return content;
        }
        if (fin == null) {
            return content;
        }
        try {
            // Reads run in 1024-byte chunks until read returns -1. For example, a 2500-byte file
            // may arrive as 1024, 1024 and 452 bytes. A zero-length read still satisfies the loop
            // test and simply writes nothing.
            byte[] buffer = new byte[1024];
            int len;
            ByteArrayOutputStream readContent = new ByteArrayOutputStream();
            while ((len = fin.read(buffer)) > -1) {
                // Bytes are collected first and decoded once, so a multi-byte UTF-8 character
                // split across two reads stays whole.
                readContent.write(buffer, 0, len);
            }
            // The whole byte content is decoded as UTF-8 in one step. A read exception skips this
            // line and leaves content null.
            content = readContent.toString("utf-8");
        } catch (Exception e) {
            BlackLog.showLogE("GameConfig -> readAssetsJsonFile fin.read : " + e.toString());
        } finally {
            // The stream is closed whether reading succeeded or failed. A close failure is only
            // logged and does not discard content already decoded.
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (IOException e) {
                BlackLog.showLogE("GameConfig -> readAssetsJsonFile fin.close : " + e.toString());
            }
        }
        // Logs the decoded character count, which counts multi-byte characters once and so can be
        // smaller than the file's byte size.
        BlackLog.showLogV("GameConfig -> content length : " + (content == null ? 0 : content.length()));
        return content;
    }
}
