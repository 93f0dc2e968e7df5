package com.welnemex.sdk.frame.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Static holder of the SDK and core version codes and of the server-driven update data.
 */
public class VersionInfo {

    private static final String SP_NAME = "sdk_version_info";
    private static final String KEY_DOWNLOAD_VERSION = "sdk_download_version";
    private static final String KEY_NEWEST_VERSION = "sdk_newest_version";

    private static int sdkVersionCode;
    private static int coreVersionCode;

    public static void setSdkVersionCode(int versionCode) {
        sdkVersionCode = versionCode;
    }

    public static int getSdkVersionCode() {
        return sdkVersionCode;
    }

    public static void setCoreVersionCode(int versionCode) {
        coreVersionCode = versionCode;
    }

    public static int getCoreVersionCode() {
        return coreVersionCode;
    }

    public static String getVersionInfo() {
        return "sdk:" + sdkVersionCode + " core:" + coreVersionCode;
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Records the SDK version of the plugin just downloaded into file_temp / file_dex.
     */
    public static void putSdkDownloadVersionToSp(Context context, String targetVersion) {
        sp(context).edit().putInt(KEY_DOWNLOAD_VERSION, parseCode(targetVersion)).apply();
    }

    /**
     * Saves the version of the dex that was just injected as the newest SDK version in use.
     */
    public static void putSdkNewestVersionToSp(Context context) {
        SharedPreferences sp = sp(context);
        sp.edit().putInt(KEY_NEWEST_VERSION, sp.getInt(KEY_DOWNLOAD_VERSION, 0)).apply();
    }

    /**
     * True when the SDK built into the APK is newer than the downloaded plugin, which is then stale.
     */
    public static boolean isPackageSdkVersionGreaterThanSdkVersion(Context context) {
        return getSdkVersionCode() > sp(context).getInt(KEY_DOWNLOAD_VERSION, 0);
    }

    static int parseCode(String version) {
        if (TextUtils.isEmpty(version)) {
            return 0;
        }
        try {
            return Integer.parseInt(version.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static class ForceUpdateVersionInfo {

        private static String versionName;
        private static String url;
        private static String note;
        private static boolean isInterruptPay;
        private static boolean isForceUpdate;
        private static String payTip;

        public static void setForceUpdateVersionInfo(String versionName, String url, String note,
                                                     boolean isInterruptPay, boolean isForceUpdate, String payTip) {
            ForceUpdateVersionInfo.versionName = versionName;
            ForceUpdateVersionInfo.url = url;
            ForceUpdateVersionInfo.note = note;
            ForceUpdateVersionInfo.isInterruptPay = isInterruptPay;
            ForceUpdateVersionInfo.isForceUpdate = isForceUpdate;
            ForceUpdateVersionInfo.payTip = payTip;
        }

        /**
         * The server's target version as a version code; 0 (no update) when unset or not a number.
         */
        public static int getForceUpdateVersionCode() {
            return parseCode(versionName);
        }

        public static boolean getIsForce() {
            return isForceUpdate;
        }

        public static boolean getIsPayForce() {
            return isInterruptPay;
        }

        public static String getForceUpdateUrl() {
            return url;
        }

        public static String getForceUpdateNote() {
            return note;
        }

        public static String getForceUpdatePayTip() {
            return payTip;
        }
    }
}
