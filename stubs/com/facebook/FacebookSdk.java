// Stand-in for the Facebook Android SDK 4.42 (sign-in and sharing service; not rebuilt): SDK set-up: keeps the application context and reads the app id from the manifest meta-data.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        if (context != null) {
            applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /** The value of meta-data "com.facebook.sdk.ApplicationId", or "" when absent. */
    public static String getApplicationId() {
        if (applicationContext == null) {
            return "";
        }
        try {
            ApplicationInfo info = applicationContext.getPackageManager().getApplicationInfo(
                    applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            Object id = info.metaData != null ? info.metaData.get("com.facebook.sdk.ApplicationId") : null;
            return id != null ? String.valueOf(id) : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
