// Stand-in for the com.black.tools utility library (not served by any registry): internal Logcat logging and toasts.
package com.black.tools.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public class BlackLog {

    private static final String TAG = "BlackLog";

    public static void showLogD(String msg) {
        showLogD(TAG, msg);
    }

    public static void showLogD(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void showLogI(String msg) {
        showLogI(TAG, msg);
    }

    public static void showLogI(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void showLogW(String msg) {
        showLogW(TAG, msg);
    }

    public static void showLogW(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void showLogE(String msg) {
        showLogE(TAG, msg);
    }

    public static void showLogE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void showLogV(String msg) {
        showLogV(TAG, msg);
    }

    public static void showLogV(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    /** Shows a toast on the main thread; isLong picks the long duration. */
    public static void Toast(final Context context, final String msg, final boolean isLong) {
        if (context == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                android.widget.Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
