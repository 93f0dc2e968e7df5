/*
 * Holds the SDK's process-wide settings in static fields: service hosts, a domain list, a game
 * type, a safety flag, storage and file names, a web JS interface name and a local-data key.
 * Instance setters write those statics, so a subclass configures everything by calling them, and
 * static getters let any code read the values without an instance. Constructing any instance also
 * pushes the built-in version code to VersionInfo. Getters return null, 0 or false until the
 * matching setter runs, except the one-store order file name, which starts with a default.
 */
package com.welnemex.sdk.frame;

import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.frame.info.VersionInfo;

import java.util.ArrayList;
import java.util.List;

public class IConfig {
    private static String GAM_HOST;
    private static String API_HOST;
    private static String BULLETIN_HOST;
    private static String FEEDBACK_HOST;
    private static String CDNLOG_HOST;
    private static List<String> DOMAIN_SDK_LIST;
    private static int GAME_TYPE;
    private static boolean QUALIFICATION_SAFETY_CONTROL;

    private static String DIRECTORY_EXTERNAL_STORAGE;
    private static String DIRECTORY_NAME_SDK;
    private static String FILENAME_SDK_ACCOUNTINFO;
    private static String FILENAME_SDK_GUEST_OPENID;
    private static String FILENAME_SDK_LOG;
    private static String FILENAME_SDK_GOOGLEORDER;
    /**
     * This is the only file name with a built-in value, so its getter returns that value even if
     * no setter ever runs.
     */
    private static String FILENAME_SDK_ONESTOREORDER = "sdk_onestoreorder";
    private static String SDK_CONFIG_FILE_NAME;
    private static String WEB_SDK_JS_INTERFACE_EXPOSENAME;
    private static String LOCALDATA_PROTECTION_KEY;

    /**
     * These are instance fields, unlike the settings above; the constructor passes VERSION_CODE to
     * VersionInfo, while VERSION_DATE is only logged.
     */
    private final int VERSION_CODE = 9201;
    private final String VERSION_DATE = "2020-10-30 16:30:00";

    private static final String CLASS_CORE = "com.welnemex.sdk.core.Core";

    /**
     * Package-private, so only types in this package can read the fully qualified class name.
     */
    static String getClassCore() {
        return CLASS_CORE;
    }

    /**
     * Runs for every instance, including each subclass construction, so the version code is set
     * again each time; it touches none of the configured settings.
     */
    public IConfig() {
        BlackLog.showLogV("setVersionCode -> SdkVersionCode:" + this.VERSION_CODE + " Date:" + this.VERSION_DATE);
        VersionInfo.setSdkVersionCode(VERSION_CODE);
    }

    public static String getSdkAccountInfoFileName() {
        return FILENAME_SDK_ACCOUNTINFO;
    }

    public static String getSdkGuestOpenIdFileName() {
        return FILENAME_SDK_GUEST_OPENID;
    }

    public static String getSdkLogFileName() {
        return FILENAME_SDK_LOG;
    }

    public static String getSdkDirectoryName() {
        return DIRECTORY_NAME_SDK;
    }

    public static String getSdkGoogleOrderFileName() {
        return FILENAME_SDK_GOOGLEORDER;
    }

    public static String getSdkOneStoreOrderFileName() {
        return FILENAME_SDK_ONESTOREORDER;
    }

    /**
     * A fixed literal with no field or setter, unlike the other file names.
     */
    public static String getSdkAppGuestOpenIdFileName() {
        return "sdk_app_guest_openid";
    }

    public static String getSdkConfigFileName() {
        return SDK_CONFIG_FILE_NAME;
    }

    public static String getExternalStorageDirectory() {
        return DIRECTORY_EXTERNAL_STORAGE;
    }

    public static String getApiHost() {
        return IConfig.API_HOST;
    }

    public static String getGamHost() {
        return IConfig.GAM_HOST;
    }

    public static String getFeedbackHost() {
        return IConfig.FEEDBACK_HOST;
    }

    public static String getCdnLogHost() {
        return IConfig.CDNLOG_HOST;
    }

    public static String getBulletinHost() {
        return IConfig.BULLETIN_HOST;
    }

    public static int getGameType() {
        return GAME_TYPE;
    }

    public static boolean getQualificationSafetyControl() {
        return QUALIFICATION_SAFETY_CONTROL;
    }

    /**
     * Returns the stored list itself, which is null until addSdkDoMainList first runs; changes
     * made through the returned list alter what later callers see.
     */
    public static List<String> getSdkDoMainList() {
        return DOMAIN_SDK_LIST;
    }

    public static String getSdkWebJSInterfaceExposeName() {
        return WEB_SDK_JS_INTERFACE_EXPOSENAME;
    }

    public static String getLocaldataProtectionKey() {
        return LOCALDATA_PROTECTION_KEY;
    }

    /**
     * Setters are instance methods but assign static fields, so the last call from any instance
     * wins for the whole process.
     */
    protected void setSdkGoogleOrderFileName(String fileName) {
        FILENAME_SDK_GOOGLEORDER = fileName;
    }

    protected void setSdkOneStoreOrderFileName(String fileName) {
        FILENAME_SDK_ONESTOREORDER = fileName;
    }

    protected void setExternalStorageDirectory(String fileName) {
        DIRECTORY_EXTERNAL_STORAGE = fileName;
    }

    protected void setSdkDirectoryName(String directory) {
        DIRECTORY_NAME_SDK = directory;
    }

    protected void setSdkAccountInfoFileName(String log) {
        FILENAME_SDK_ACCOUNTINFO = log;
    }

    protected void setSdkGuestOpenIdFileName(String guestFileName) {
        FILENAME_SDK_GUEST_OPENID = guestFileName;
    }

    protected void setSdkLogFileName(String accountInfo) {
        FILENAME_SDK_LOG = accountInfo;
    }

    protected void setSdkConfigName(String file) {
        SDK_CONFIG_FILE_NAME = file;
    }

    protected void setGameType(int game) {
        GAME_TYPE = game;
    }

    protected void setSdkWebJSInterfaceExposeName(String expose) {
        WEB_SDK_JS_INTERFACE_EXPOSENAME = expose;
    }

    protected void setLocaldataProtectionKey(String localdata) {
        LOCALDATA_PROTECTION_KEY = localdata;
    }

    protected void setQualificationSafetyControl(boolean control) {
        QUALIFICATION_SAFETY_CONTROL = control;
    }

    protected void setGamHost(String gam) {
        GAM_HOST = gam;
    }

    protected void setApiHost(String api) {
        API_HOST = api;
    }

    protected void setBulletinHost(String bulletin) {
        BULLETIN_HOST = bulletin;
    }

    protected void setFeedbackHost(String feedback) {
        FEEDBACK_HOST = feedback;
    }

    protected void setCdnLogHost(String cdn) {
        CDNLOG_HOST = cdn;
    }

    /**
     * Creates the list on the first call even when no domains are passed, so after any call the
     * getter returns non-null. A null array is ignored. Null or empty strings and values already
     * present are skipped, and insertion order is kept: adding "a", "", "a", "b" stores [a, b].
     */
    protected void addSdkDoMainList(String... act) {
        if (DOMAIN_SDK_LIST == null) {
            DOMAIN_SDK_LIST = new ArrayList<String>();
        }
        if (act != null && act.length > 0) {
            for (String domain : act) {
                if (!TextUtils.isEmpty(domain) && !DOMAIN_SDK_LIST.contains(domain)) {
                    DOMAIN_SDK_LIST.add(domain);
                }
            }
        }
    }
}
