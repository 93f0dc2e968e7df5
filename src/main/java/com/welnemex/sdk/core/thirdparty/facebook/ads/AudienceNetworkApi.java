/*
 * Wraps a rewarded video ad from the Audience Network library behind a lazily created singleton. A
 * caller first runs advertReady, which records the activity, the result listener and the placement
 * and starts a load. Load, impression, click, completion and close events then come back through
 * the inner listener, and advertShow plays the ad once it is loaded for that same placement. One
 * RewardedVideoListener instance is created on the first successful advertReady and attached to
 * every ad object made afterwards, so its pending-reward flag carries across ad replacement.
 * advertReady, advertShow and onDestroy first pass a stack frame to isClassRun and return at once
 * when that check fails.
 */
package com.welnemex.sdk.core.thirdparty.facebook.ads;

import android.app.Activity;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.welnemex.sdk.core.base.ClassRunChecker;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.core.control.AdsControl;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.frame.ISDK;

public class AudienceNetworkApi extends ClassRunChecker {

    private final String tag = "AdsControl-" + AudienceNetworkApi.class.getSimpleName();
    private static AudienceNetworkApi instance = null;

    /**
     * Activity from the last successful advertReady; it is the context for new ad objects, event
     * reports and readiness notices.
     */
    private Activity activity;

    /**
     * Receives start, finish, error and readiness callbacks; it stays null until advertReady
     * passes its checks, which advertShow relies on to refuse loading before any setup.
     */
    private ISDK.AdsListener adsListener = null;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Created once and reused, so every ad object reports to the same listener and shares its
     * rewardPending state.
     */
    private RewardedVideoListener listener = null;

    /**
     * Placement from the latest advertReady; loadRewardedAd compares it to decide whether the ad
     * object must be rebuilt, and the callbacks compare it with the current ad's placement before
     * notifying the caller.
     */
    private String placementId = "";

    private AudienceNetworkApi() {
        super();
    }

    /**
     * Reuses the existing ad object and only creates one when none exists; an ad object for a
     * different placementId is destroyed first and replaced.
     */
    private void loadRewardedAd() {
        if (rewardedVideoAd != null && !placementId.equals(rewardedVideoAd.getPlacementId())) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
        if (rewardedVideoAd != null) {
            BlackLog.showLogD(tag, "mRewardedVideoAd Init Success!");
        } else {
            // The new ad gets the shared listener before loadAd runs below, so the load's
            // callbacks reach it.
            rewardedVideoAd = new RewardedVideoAd(activity, placementId);
            rewardedVideoAd.setAdListener(listener);
        }

        // loadAd runs even when the existing ad was reused, so each call asks for a fresh load.
        // Example: advertReady("A") twice keeps one object and loads it twice; advertReady("B")
        // then destroys A's ad, builds one for B and loads it.
        if (rewardedVideoAd != null) {
            // Load an ad
            rewardedVideoAd.loadAd(true);
        }
    }

    /**
     * Creates the single instance lazily; the lock is taken only while it is still null, and the
     * second null check inside stops two threads that both saw null from each building one.
     */
    public static AudienceNetworkApi getInstance() {
        if (instance == null) {
            synchronized (AudienceNetworkApi.class) {
                if (instance == null) {
                    instance = new AudienceNetworkApi();
                }
            }
        }
        return instance;
    }

    /**
     * Guards run in order: class check, a non-empty user name from UserInfoManager, then a
     * non-null activity and listener; any failure returns false before the stored state changes.
     * The return value is only the loaded state at this moment, and a load that finishes later is
     * reported through onAdLoaded.
     */
    public boolean advertReady(Activity act, final String adPosition, ISDK.AdsListener listener) {
        // A frame of the current call stack is what isClassRun inspects; a false result ends the
        // method before any state is read or changed.
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(stackTraceElement)) {
            return false;
        }
        boolean isReady = false;
        BlackLog.showLogD(tag, "AdvertReady -> adPosition:" + adPosition);
        if (TextUtils.isEmpty(UserInfoManager.getInstance().getUserName())) {
            CustomLog.showLogE(tag, "AdvertReady.UserId == null | Empty");
            return false;
        }
        if (act == null) {
            CustomLog.showLogE(tag, "AdvertReady.Activity == null");
            return false;
        }
        if (listener == null) {
            CustomLog.showLogE(tag, "AdvertReady.AdsListener == null");
            return false;
        }
        activity = act;

        adsListener = listener;
        this.placementId = adPosition;

        // Built only once, so a later advertReady keeps the rewardPending flag of an ad that is
        // still on screen.
        if (this.listener == null) {
            this.listener = new RewardedVideoListener();
        }

        loadRewardedAd();
        if (rewardedVideoAd != null) {
            isReady = rewardedVideoAd.isAdLoaded();
        }
        BlackLog.showLogD(tag, "isReady == " + isReady);
        return isReady;
    }

    /**
     * Shows the ad only when it is loaded and its placement matches the last advertReady, and
     * returns true just then. When no loaded ad exists but advertReady has succeeded before, it
     * starts another load and returns false, so the caller waits for readiness and calls again.
     */
    public boolean advertShow(Activity act) {
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(stackTraceElement)) {
            return false;
        }
        BlackLog.showLogD(tag, "AdvertShow");
        if (TextUtils.isEmpty(UserInfoManager.getInstance().getUserName())) {
            CustomLog.showLogE(tag, "UserId == null | Empty");
            return false;
        }

        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
            // loadRewardedAd replaces an ad of another placement, so a loaded ad has this placement.
            if (rewardedVideoAd.getPlacementId().equals(placementId)) {
                rewardedVideoAd.show();
                return true;
            }
        } else {
            // A null adsListener means advertReady never got past its checks, so there is no
            // placement or activity to load with.
            if (adsListener == null) {
                CustomLog.showLogE(tag, "AdsListener == null");
                return false;
            } else {
                loadRewardedAd();
            }
        }
        return false;
    }

    @Override
    public void init() {
        super.init();
        // Calls the base init, then runs the class check once; its boolean result is discarded
        // here.
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[2];
        isClassRun(stackTraceElement);
    }

    /**
     * Replaces any classes passed by callers with RecyclerView and AudienceNetworkActivity before
     * delegating to the base check. A NoClassDefFoundError, as raised when a referenced class is
     * missing at runtime, or any other exception is logged as a warning and counts as false.
     */
    @Override
    public boolean isClassRun(StackTraceElement stackTraceElement, Class... ignoredClass) {
        try {
            return super.isClassRun(stackTraceElement, RecyclerView.class, AudienceNetworkActivity.class);
        } catch (NoClassDefFoundError | Exception Ne) {
            BlackLog.showLogW(tag, Ne.toString());
        }
        return false;
    }

    /**
     * Destroys and drops the ad so the next advertReady builds a new one; the activity, listeners
     * and placement stay stored.
     */
    public void onDestroy() {
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(stackTraceElement)) {
            return;
        }
        BlackLog.showLogD(tag, "onDestroy");
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }


    /**
     * Inner listener that reads and writes the outer instance's fields, so it always reports to
     * the listener and placement set by the latest advertReady. Each callback takes the placement
     * from the current ad object, or the string "null" when there is none, and every one except
     * onError notifies only when it equals the stored placement.
     */
    private class RewardedVideoListener implements RewardedVideoAdListener {

        /**
         * Set at an impression and cleared by whichever of completed or closed comes first, so one
         * impression yields at most one onAdsFinish. Example: the impression sets it, completion
         * reports onAdsFinish(true) and clears it, and the later close reports nothing but still
         * reloads.
         */
        private boolean rewardPending = false;

        @Override
        public void onRewardedVideoCompleted() {
            String placementId = "null";
            if (rewardedVideoAd != null) {
                placementId = rewardedVideoAd.getPlacementId();
            }
            BlackLog.showLogD(tag, "onAdsFinish onRewardedVideoCompleted -> " + placementId + " mPlacementId = " + AudienceNetworkApi.this.placementId);
            // The flag is cleared before the placement check, so a completion for another
            // placement also drops a pending reward.
            if (rewardPending) {
                rewardPending = false;
                if (adsListener != null && AudienceNetworkApi.this.placementId.equals(placementId)) {
                    // Completion reports onAdsFinish(true) and an "adsend" event with extra value
                    // 1.
                    adsListener.onAdsFinish(true);
                    if (activity != null) {
                        LogReportControl.reportEventWithExtra(activity, "facebook", AudienceNetworkApi.this.placementId, "adsend", 1);
                               }
                }
                }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            String placementId = "null";
            if (rewardedVideoAd != null) {
                placementId = rewardedVideoAd.getPlacementId();
            }
            BlackLog.showLogD(tag, "onAdsStart onLoggingImpression -> placementId = " + placementId + " mPlacementId = " + AudienceNetworkApi.this.placementId);
            // Only an impression for the stored placement starts a reward cycle; an impression of
            // another placement leaves rewardPending unchanged.
            if (adsListener != null && AudienceNetworkApi.this.placementId.equals(placementId)) {
                adsListener.onAdsStart();
                rewardPending = true;
                if (activity != null) {
                    LogReportControl.reportEventWithExtra(activity, "facebook", AudienceNetworkApi.this.placementId, "adsstart", 1);
                           }
                }
        }

        @Override
        public void onError(Ad ad, AdError error) {
            String placementId = "null";
            if (rewardedVideoAd != null) {
                placementId = rewardedVideoAd.getPlacementId();
            }
            BlackLog.showLogD(tag, "onAdsError onError -> "
                + "ErrorCode = " + error.getErrorCode() + " ErrorMessage = " + error.getErrorMessage() + " placementId -> " + placementId
                + " mPlacementId = " + AudienceNetworkApi.this.placementId);
            // Errors are forwarded without the placement check and reported as "adsend" with 0.
            if (adsListener != null) {
                adsListener.onAdsError();
                if (activity != null) {
                    LogReportControl.reportEventWithExtra(activity, "facebook", AudienceNetworkApi.this.placementId, "adsend", 0);
                                               }
                    }
            }

        @Override
        public void onAdLoaded(Ad ad) {
            String placementId = "null";
            if (rewardedVideoAd != null) {
                placementId = rewardedVideoAd.getPlacementId();
            }
            boolean isReady = false;
            if (rewardedVideoAd != null) {
                isReady = rewardedVideoAd.isAdLoaded();
            }
            BlackLog.showLogD(tag, "onAdsReady onAdLoaded -> " + placementId + " - isReady = " + isReady + " mPlacementId = " + AudienceNetworkApi.this.placementId);
            // A ready ad goes through AdsControl.notifyAdsReady with the stored activity and
            // listener, while a not-ready state is passed straight to onAdsReady(false).
            if (adsListener != null && AudienceNetworkApi.this.placementId.equals(placementId)) {
                if (isReady) {
                    AdsControl.notifyAdsReady(activity, adsListener);
                        } else {
                    adsListener.onAdsReady(isReady);
                }
                }
        }

        @Override
        public void onAdClicked(Ad ad) {
            String placementId = "null";
            if (rewardedVideoAd != null) {
                placementId = rewardedVideoAd.getPlacementId();
            }
            BlackLog.showLogD(tag, "onAdClicked -> " + placementId + " mPlacementId = " + AudienceNetworkApi.this.placementId);
            // A click only produces an "adsend" report with 2; the caller's listener is not
            // notified.
            if (adsListener != null && AudienceNetworkApi.this.placementId.equals(placementId)) {
                if (activity != null) {
                    LogReportControl.reportEventWithExtra(activity, "facebook", AudienceNetworkApi.this.placementId, "adsend", 2);
                        }
            }
        }

        @Override
        public void onRewardedVideoClosed() {
            String placementId = "null";
            if (rewardedVideoAd != null) {
                placementId = rewardedVideoAd.getPlacementId();
            }
            BlackLog.showLogD(tag, "onAdsFinish onRewardedVideoClosed -> " + placementId + " mPlacementId = " + AudienceNetworkApi.this.placementId);
            // A close before any completion reports onAdsFinish(false) and "adsend" with 3; after
            // a completion the flag is already clear and nothing is reported.
            if (rewardPending) {
                rewardPending = false;
                if (adsListener != null && AudienceNetworkApi.this.placementId.equals(placementId)) {
                    adsListener.onAdsFinish(false);
                    if (activity != null) {
                        LogReportControl.reportEventWithExtra(activity, "facebook", AudienceNetworkApi.this.placementId, "adsend", 3);
                            }
                        }
                    }

            // Load a new ad after closing
            if (rewardedVideoAd != null) {
                // Sits outside the rewardPending check, so it also follows a close after
                // completion or for another placement.
                rewardedVideoAd.loadAd(true);
            }
        }

    }

}
