// Stand-in for the com.black.tools utility library (not served by any registry): developer-facing log and toasts, switched by setDebug.
package com.black.tools.log;

import android.content.Context;
import android.util.Log;

public class CustomLog {

    private static String custom = "CustomLog";
    private static boolean debug = false;

    public static void setCustom(String label) {
        custom = label;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void showLogE(String msg) {
        showLogE(custom, msg);
    }

    public static void showLogE(String tag, String msg) {
        if (debug) Log.e(tag, String.valueOf(msg));
    }

    public static void showLogI(String msg) {
        showLogI(custom, msg);
    }

    public static void showLogI(String tag, String msg) {
        if (debug) Log.i(tag, String.valueOf(msg));
    }

    public static void showLogW(String msg) {
        showLogW(custom, msg);
    }

    public static void showLogW(String tag, String msg) {
        if (debug) Log.w(tag, String.valueOf(msg));
    }

    public static void Toast(Context context, String msg) {
        Toast(context, msg, false);
    }

    public static void Toast(Context context, int resId) {
        Toast(context, resId, false);
    }

    public static void Toast(Context context, String msg, boolean isLong) {
        BlackLog.Toast(context, msg, isLong);
    }

    public static void Toast(Context context, int resId, boolean isLong) {
        if (context != null) BlackLog.Toast(context, context.getString(resId), isLong);
    }

    /** A toast shown only while debug is on. */
    public static void debugToast(Context context, String msg) {
        if (debug) BlackLog.Toast(context, msg, false);
    }
}
