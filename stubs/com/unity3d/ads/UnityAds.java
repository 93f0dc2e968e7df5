// Stand-in for Unity Ads 3.x (ad service; not rebuilt): initializes, loads every placement it is asked about and plays it to the end, reporting through the listener on the main Looper.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class UnityAds {

    public enum FinishState {ERROR, SKIPPED, COMPLETED}

    public enum UnityAdsError {NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, SHOW_ERROR}

    public enum PlacementState {READY, NOT_AVAILABLE, WAITING}

    private static boolean initializing;
    private static boolean initialized;
    private static IUnityAdsListener listener;
    /** The placements of the project's dashboard: Unity's two defaults. They load once the SDK is initialized. */
    private static final Set<String> asked = new LinkedHashSet<>(Arrays.asList("video", "rewardedVideo"));
    private static final Set<String> ready = new LinkedHashSet<>();

    private UnityAds() {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized PlacementState getPlacementState() {
        return initialized ? (ready.isEmpty() ? PlacementState.WAITING : PlacementState.READY)
                : PlacementState.NOT_AVAILABLE;
    }

    public static synchronized boolean isReady() {
        return !ready.isEmpty();
    }

    /**
     * Asking about a placement that is not on the dashboard also requests its ad: it loads once the SDK is initialized.
     */
    public static synchronized boolean isReady(String placementId) {
        if (placementId == null) {
            return false;
        }
        if (asked.add(placementId) && initialized) {
            load(placementId);
        }
        return ready.contains(placementId);
    }

    public static synchronized void initialize(Activity activity, final String gameId, IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
        if (initialized || initializing) {
            return;
        }
        initializing = true;
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (UnityAds.class) {
                    initializing = false;
                    if (gameId == null || gameId.isEmpty()) {
                        if (listener != null) {
                            listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "gameId is empty");
                        }
                        return;
                    }
                    initialized = true;
                    for (String placementId : asked) {
                        load(placementId);
                    }
                }
            }
        });
    }

    private static void load(final String placementId) {
        post(new Runnable() {
            @Override
            public void run() {
                IUnityAdsListener current;
                synchronized (UnityAds.class) {
                    if (!ready.add(placementId)) {
                        return;
                    }
                    current = listener;
                }
                if (current != null) {
                    current.onUnityAdsReady(placementId);
                }
            }
        });
    }

    public static synchronized void show(Activity activity, final String placementId) {
        final IUnityAdsListener current = listener;
        if (!initialized || !ready.remove(placementId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (current != null) {
                        current.onUnityAdsError(initialized ? UnityAdsError.SHOW_ERROR : UnityAdsError.NOT_INITIALIZED,
                                "Placement " + placementId + " is not ready");
                    }
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    current.onUnityAdsStart(placementId);
                    current.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                }
                synchronized (UnityAds.class) {
                    load(placementId);
                }
            }
        });
    }
}
