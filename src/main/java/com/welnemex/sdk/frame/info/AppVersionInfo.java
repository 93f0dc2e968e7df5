package com.welnemex.sdk.frame.info;

import android.app.Application;
import android.content.pm.PackageInfo;

/**
 * Caches the app's version name and code.
 */
public class AppVersionInfo {

    private static String versionName;
    private static long versionCode;

    public static void init(Application application) {
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.getLongVersionCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getVersionName() {
        return versionName;
    }

    public static long getVersionCode() {
        return versionCode;
    }
}
