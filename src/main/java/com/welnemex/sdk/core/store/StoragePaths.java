/*
 * Builds directory paths under external storage and holds shared constants: file names, time spans
 * in milliseconds, a delimiter in plain and regex form, and action request codes. Paths nest as
 * the Android folder, then the configured external directory, then either the SDK folder or the
 * app's package name.
 */
package com.welnemex.sdk.core.store;

import android.content.Context;
import android.os.Environment;

import com.welnemex.sdk.frame.IConfig;

import java.io.File;

public class StoragePaths {

    /**
     * Computed once when the class loads, so later calls reuse this string instead of asking
     * Environment again.
     */
    private final static String externalRootPath = Environment.getExternalStorageDirectory ().getAbsolutePath () + File.separator + "Android" + File.separator;

    public static String getExternalRootDirectory () {
        return externalRootPath + com.welnemex.sdk.frame.IConfig.getExternalStorageDirectory () + File.separator;
    }

    public static String getSdkDirectory () {
        return getExternalRootDirectory () + IConfig.getSdkDirectoryName () + File.separator;
    }

    public static String getAppDirectory (Context context) {
        return getExternalRootDirectory () + context.getPackageName () + File.separator;
    }

    public static final String exitDialogImageName = "exitgamedialog_image.jpg";

    public static boolean debugMode;

    public static final String testPath = externalRootPath + "test" + File.separator;

    public static final String errorHtmlZhName = "error_zh.html";

    public static final String errorHtmlEnName = "error_en.html";

    public static final String debugModeMessage = "当前为调测模式，请在正式上线前进行调整~";

    public static final int defaultTimeoutMillis = 30000;

    public static final long shortIntervalMillis = 15 * 60 * 1000L;

    public static final long twentyEightDaysMillis = 24 * 60 * 60 * 28 * 1000L;

    /**
     * 30*24*60*60 is 2,592,000 as an int, and multiplying by 1000L makes the result a long,
     * 2,592,000,000 ms, which is beyond the int range.
     */
    public static final long thirtyDaysMillis = 30 * 24 * 60 * 60 * 1000L;

    public static final long ninetySecondsMillis = 90 * 1000L;

    public static final long ninetyMinutesMillis = 90 * 60 * 1000L;

    public static final String delimiter = "||";

    /**
     * Regex form of delimiter for String.split, where an unescaped | would mean alternation.
     */
    public static final String escapedDelimiter = "\\|\\|";

    public static final String subPrefix = "sub_";

    public static class ActionCodes {
        public final static int ACTION_SPLASH_PERM = 0x1BBC;

        public final static int ACTION_APP_SETTINGS = 0x1D6E;

        public final static int ACTION_SPLASH_APP_SETTINGS = 0x42CC;

        public final static int ACTION_RECORD_SCREEN = 0x785;

        public final static int ACTION_MANAGE_OVERLAY_PERMISSION = 0x1bc0;

        public final static int ACTION_ONESTORE_LOGIN_FLOW = 0x1117A;

        public final static int ACTION_ONESTORE_IN_APP_PURCHASE = 0x1117C;

        public final static int ACTION_GOOGLE_API_RC_SIGN_IN = 90011;
    }

}
