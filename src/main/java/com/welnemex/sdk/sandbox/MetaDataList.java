/*
 * Builds a fixed list of meta-data entries, each holding only a key name. The keys are grouped
 * into the SDK's own control switches, its login-type switches and the third-party services it
 * configures. The constructor fills a static list, and getList hands back that same list. So
 * callers that read entries or set values through setValue all work on shared entries, and a later
 * construction replaces the list for every holder.
 */
package com.welnemex.sdk.sandbox;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MetaDataList {
    /**
     * Static, so it is shared across instances: each constructor call assigns a fresh list, and
     * any MetaDataList's getList returns whichever list was built last.
     */
    private static List<MetaData> metaDataEntries;

    /**
     * The contents depend only on the literal names below, so every construction yields the same
     * keys in the same order, starting with the SDK control keys.
     */
    public MetaDataList(Context context) {
        /** meta-data **/
        metaDataEntries = new ArrayList<>();
        /** sdk **/
        metaDataEntries.add(new MetaData("SDK_APP_ID"));
        metaDataEntries.add(new MetaData("SDK_GAME_ID"));
        metaDataEntries.add(new MetaData("SDK_GAME_CLIENT_SECRET"));
        metaDataEntries.add(new MetaData("SDK_USER_SERVICE_TERM"));
        metaDataEntries.add(new MetaData("SDK_GOOGLE_COMMEND_CONTROL"));
        metaDataEntries.add(new MetaData("SDK_MODULE_MULTIDEX_CONTROL"));
        metaDataEntries.add(new MetaData("SDK_APP_GUEST_TERM_POPUP_CONTROL"));
        metaDataEntries.add(new MetaData("SDK_FIRST_AUTO_LOGIN_GUEST_CONTROL"));
        metaDataEntries.add(new MetaData("SDK_MARKET_CHANNEL_CONTROL"));
        metaDataEntries.add(new MetaData("SDK_SPLASH_PERMISSIONS_TIP_CONTROL"));
        metaDataEntries.add(new MetaData("SDK_PHONE_CODE_AREA_CONTROL"));
        /** login type switch **/
        metaDataEntries.add(new MetaData("SDK_LOGIN_TYPE_SWITCH_GUEST"));
        metaDataEntries.add(new MetaData("SDK_LOGIN_TYPE_SWITCH_FACEBOOK"));
        metaDataEntries.add(new MetaData("SDK_LOGIN_TYPE_SWITCH_GOOGLE"));
        metaDataEntries.add(new MetaData("SDK_LOGIN_TYPE_SWITCH_TWITTER"));
        metaDataEntries.add(new MetaData("SDK_LOGIN_TYPE_SWITCH_NAVER"));
        metaDataEntries.add(new MetaData("SDK_LOGIN_TYPE_SWITCH_WECHAT"));
        metaDataEntries.add(new MetaData("SDK_LOGIN_TYPE_SWITCH_AMAZON"));
        /** adjust **/
        metaDataEntries.add(new MetaData("ADJUST_APPTOKEN"));
        metaDataEntries.add(new MetaData("ADJUST_APPSECRET"));
        /** google **/
        metaDataEntries.add(new MetaData("com.google.android.gms.version"));
        metaDataEntries.add(new MetaData("GOOGLE_CLIENT_ID"));
        metaDataEntries.add(new MetaData("GOOGLE_DEV_URL"));
        /** firebase **/
        metaDataEntries.add(new MetaData("FIREBASE_APIKEY"));
        metaDataEntries.add(new MetaData("FIREBASE_APPLICATIONID"));
        metaDataEntries.add(new MetaData("FIREBASE_DATABASEURL"));
        metaDataEntries.add(new MetaData("FIREBASE_GCMSENDERID"));
        metaDataEntries.add(new MetaData("FIREBASE_PROJECTID"));
        metaDataEntries.add(new MetaData("FIREBASE_STORAGEBUCKET"));
        metaDataEntries.add(new MetaData("FIREBASE_FABRIC_CRASHLYTICS_BUILD_ID"));
        /** facebook **/
        metaDataEntries.add(new MetaData("com.facebook.sdk.ApplicationId"));
        metaDataEntries.add(new MetaData("FACEBOOK_PAGE_URL"));
        /** twitter **/
        metaDataEntries.add(new MetaData("TWITTER_CONSUMER_KEY"));
        metaDataEntries.add(new MetaData("TWITTER_CONSUMER_SECRET"));
        /** naver **/
        metaDataEntries.add(new MetaData("NAVER_CLIENT_ID"));
        metaDataEntries.add(new MetaData("NAVER_CLIENT_SECRET"));
        /** onestore **/
        metaDataEntries.add(new MetaData("ONESTORE_LICENSE_KEY"));
        /** unity ads **/
        metaDataEntries.add(new MetaData("UNITYADS_GAMEID"));
        /** vungle ads **/
        metaDataEntries.add(new MetaData("VUNGLE_APPID"));
        /** admob ads **/
        metaDataEntries.add(new MetaData("GOOGLE_ADMOB_APPID"));
        /** amazon **/
        metaDataEntries.add(new MetaData("AmazonAPIKey"));
        /** wechat **/
        metaDataEntries.add(new MetaData("WECHAT_APPID"));
    }

    /**
     * Returns the static list itself, not a copy, so changes made through it or through its
     * entries are seen by every other caller.
     */
    public List<MetaData> getList() {
        return metaDataEntries;
    }

    /**
     * Pairs a key name with its value; value stays null until setValue is called.
     */
    public static class MetaData {
        String name;
        String value;

        public MetaData(String name) {
            this.name = name;
        }

        /**
         * Returns this entry so creation and assignment can be chained, for example new
         * MetaData("SDK_APP_ID").setValue(v).
         */
        public MetaData setValue(String value) {
            this.value = value;
            return this;
        }
    }
}
