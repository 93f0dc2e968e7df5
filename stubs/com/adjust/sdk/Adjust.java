// Stand-in for the Adjust Android SDK 4.x (attribution service; not rebuilt): keeps the started config, logs sessions, events and the push token, and reads the Google ad id.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class Adjust {
    private static final String TAG = "Adjust";
    private static AdjustConfig config;

    private Adjust() {
    }

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        if (config != null) {
            Log.e(TAG, "Adjust already initialized");
            return;
        }
        config = adjustConfig;
        Log.i(TAG, "Started with app token " + adjustConfig.appToken + " in " + adjustConfig.environment);
    }

    public static void onResume() {
        Log.v(TAG, "Session resumed");
    }

    public static void onPause() {
        Log.v(TAG, "Session paused");
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "Event " + event.eventToken + (event.orderId == null ? "" : " order " + event.orderId));
    }

    public static void setPushToken(String token, Context context) {
        Log.v(TAG, "Push token " + token);
    }

    /**
     * Reads the id off the main thread and answers on it; null when Play services cannot give one.
     */
    public static void getGoogleAdId(final Context context, final OnDeviceIdsRead onDeviceIdsRead) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String id = null;
                try {
                    id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    Log.w(TAG, "Google ad id unavailable: " + e);
                }
                final String googleAdId = id;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onDeviceIdsRead.onGoogleAdIdRead(googleAdId);
                    }
                });
            }
        }).start();
    }
}
