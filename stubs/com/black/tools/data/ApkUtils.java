// Stand-in for the com.black.tools utility library (not served by any registry): installed-package facts.
package com.black.tools.data;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkUtils {

    public static boolean isAvilible(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The package name of the store that installed this app, or null. */
    public static String getInstallMarkerPackageName(Context context) {
        try {
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            return null;
        }
    }
}
