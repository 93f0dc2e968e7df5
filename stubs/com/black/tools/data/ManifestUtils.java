// Stand-in for the com.black.tools utility library (not served by any registry): manifest <meta-data> reads.
package com.black.tools.data;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ManifestUtils {

    /** The application's meta-data value (String, Integer, Boolean…) or def. */
    public static Object getMetaDataValueByName(Context context, String name, Object def) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return valueOf(info.metaData, name, def);
        } catch (Exception e) {
            return def;
        }
    }

    /** The activity's own meta-data value or def. */
    public static Object getMetaDataByNameOfActivity(Activity activity, String name, Object def) {
        try {
            ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            return valueOf(info.metaData, name, def);
        } catch (Exception e) {
            return def;
        }
    }

    private static Object valueOf(Bundle metaData, String name, Object def) {
        if (metaData == null || !metaData.containsKey(name)) {
            return def;
        }
        Object value = metaData.get(name);
        return value == null ? def : value;
    }

    public static String convertObjectValueToString(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
