// Stand-in for the Vungle SDK 6.x (ad service; not rebuilt): initializes, loads an ad per placement when asked and plays it to the end, reporting through the callbacks on the main Looper.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public final class Vungle {
    private static boolean initialized;
    private static final Set<String> loaded = new HashSet<>();

    private Vungle() {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized boolean canPlayAd(String placementId) {
        return initialized && loaded.contains(placementId);
    }

    public static void init(final String appId, Context context, final InitCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (appId == null || appId.isEmpty()) {
                    callback.onError(new VungleException("App id is empty"));
                    return;
                }
                synchronized (Vungle.class) {
                    initialized = true;
                }
                callback.onSuccess();
            }
        });
    }

    /**
     * Runs after an init started before it, so a load requested right after init succeeds.
     */
    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (Vungle.class) {
                    if (initialized && placementId != null) {
                        loaded.add(placementId);
                    }
                }
                if (canPlayAd(placementId)) {
                    callback.onAdLoad(placementId);
                } else {
                    callback.onError(placementId, new VungleException("Vungle is not initialized"));
                }
            }
        });
    }

    public static void playAd(final String placementId, AdConfig settings, final PlayAdCallback callback) {
        final boolean playable;
        synchronized (Vungle.class) {
            playable = canPlayAd(placementId);
            loaded.remove(placementId);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (!playable) {
                    callback.onError(placementId, new VungleException("No ad loaded for " + placementId));
                    return;
                }
                callback.onAdStart(placementId);
                callback.onAdRewarded(placementId);
                callback.onAdEnd(placementId);
            }
        });
    }
}
