// Stand-in for the com.black.tools utility library (not served by any registry): default SharedPreferences.
package com.black.tools.data;

import android.content.Context;
import android.preference.PreferenceManager;

public class SharedPreUtils {

    public static String getString(Context context, String key, String def) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
