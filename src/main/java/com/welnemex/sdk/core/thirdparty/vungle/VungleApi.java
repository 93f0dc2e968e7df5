/*
 * Wraps the Vungle SDK with the same ready-then-show pair on one shared instance. advertReady
 * stores the activity, listener and placement id. It returns true when an ad can already play;
 * otherwise it requests a load, or initializes and loads. advertShow plays with a custom AdConfig
 * or asks for another load. LoadListener turns load results into readiness or error calls, and
 * PlayListener turns playback callbacks into start, finish and error calls plus LogReportControl
 * events under "vungle", each filtered by the stored placement id. The init callback in
 * initAndLoad feeds the same LoadListener, and PlayListener keeps a per-playback flag so that
 * onAdsFinish fires once.
 */
package com.welnemex.sdk.core.thirdparty.vungle;

import android.app.Activity;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.google.gson.Gson;
import com.moat.analytics.mobile.vng.MoatFactory;
import com.welnemex.sdk.core.base.ClassRunChecker;
import com.welnemex.sdk.core.control.AdsControl;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.GameConfig;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;
import com.vungle.warren.ui.VungleActivity;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Okio;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Vungle广告实现
 */
public class VungleApi extends ClassRunChecker {

    private final String tag;

    private static VungleApi instance = null;

    /**
     * Both listeners are created lazily and reused. loadListener is also created in advertShow so
     * that the init callbacks always have a target.
     */
    private LoadListener loadListener = null;
    private PlayListener playListener = null;
    /**
     * Starts empty, so advertShow returns false until advertReady has stored a placement.
     */
    private String placementId = "";
    private ISDK.AdsListener adsListener;
    private Activity activity;

    private VungleApi() {
        tag = "AdsControl-" + VungleApi.class.getSimpleName();
    }

    public static VungleApi getInstance() {
        if (instance == null) {
            synchronized (VungleApi.class) {
                if (instance == null) {
                    instance = new VungleApi();
                }
            }
        }
        return instance;
    }

    public boolean advertReady(Activity activity, String adPosition, ISDK.AdsListener adsListener) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return false;
        }
        BlackLog.showLogD(tag, "AdvertReady -> adPosition:" + adPosition);

        // An empty or null user name rejects the request before any state is stored.
        if (TextUtils.isEmpty(UserInfoManager.getInstance().getUserName())) {
            CustomLog.showLogE(tag, "AdvertReady.UserId == null | Empty");
            return false;
        }

        if (activity == null) {
            CustomLog.showLogE(tag, "AdvertReady.Activity == null");
            return false;
        }

        if (adsListener == null) {
            CustomLog.showLogE(tag, "AdvertReady.AdsListener == null");
            return false;
        }

        this.activity = activity;
        this.adsListener = adsListener;
        this.placementId = adPosition;

        if (loadListener == null) {
            loadListener = new LoadListener();
        }

        // Initialized and playable returns true; initialized but not playable requests a load; not
        // initialized runs init followed by a load. Both of the last two return false, and
        // readiness arrives later through LoadListener.onAdLoad.
        if (Vungle.isInitialized()) {
            if (Vungle.canPlayAd(placementId)) {
                return true;
            } else {
                Vungle.loadAd(placementId, loadListener);
            }
        } else {
            initAndLoad(activity);
        }

        return false;
    }


    public boolean advertShow(Activity activity) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return false;
        }
        BlackLog.showLogD(tag, "AdvertShow - isInitialized = " + Vungle.isInitialized());

        if (TextUtils.isEmpty(UserInfoManager.getInstance().getUserName())) {
            CustomLog.showLogE(tag, "UserId == null | Empty");
            return false;
        }

        if (playListener == null) {
            playListener = new PlayListener();
        }

        if (loadListener == null) {
            loadListener = new LoadListener();
        }
        if (TextUtils.isEmpty(placementId)) {
            return false;
        }

        // Same branching as advertReady, except that when the SDK is not initialized and no
        // listener was ever stored, it returns without initializing.
        if (Vungle.isInitialized()) {
            BlackLog.showLogD(tag, "PlayAd - canPlayAd = " + Vungle.canPlayAd(placementId));
            if (Vungle.canPlayAd(placementId)) {
                Vungle.playAd(placementId, createAdConfig(), playListener);
                return true;
            } else {
                Vungle.loadAd(placementId, loadListener);
            }
        } else if (adsListener == null) {
            CustomLog.showLogE(tag, "VungleAds.AdsCallback == null");
            return false;
        } else {
            // This uses the activity passed to advertShow, or the one stored by advertReady when
            // that is null.
            initAndLoad(activity != null ? activity : this.activity);
        }

        return false;
    }

    /**
     * Only delegates; unlike the Unity wrapper, there is no class check here.
     */
    @Override
    public void init() {
        super.init();
    }

    /**
     * 该类中涉及需要运行的类
     *
     * @param caller  调用栈信息
     * @param classes 用于检查哪些类的方法会在对应类中运行
     * @return 只有为true的时候，该方法调用才有效
     */
    @Override
    public boolean isClassRun(StackTraceElement caller, Class... classes) {
        try {
            // Lists the Vungle SDK classes and its networking and JSON dependencies. A class
            // missing at runtime throws NoClassDefFoundError from its class literal, which is
            // caught so the check returns false.
            return super.isClassRun(caller,
                    GsonConverterFactory.class,
                    Gson.class,
                    HttpLoggingInterceptor.class,
                    OkHttpClient.class,
                    Okio.class,
                    Retrofit.class,
                    MoatFactory.class,
                    Vungle.class,
                    VungleActivity.class,
                    LoadAdCallback.class
            );
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(tag, e.toString());
            return false;
        }
    }

    /**
     * After the class check this only logs; no SDK state is released.
     */
    public void onDestroy() {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        BlackLog.showLogD(tag, "onDestroy");
    }

    private AdConfig createAdConfig() {
        AdConfig adConfig = new AdConfig();
        // Keeps the back button from closing the ad as soon as playback starts.
        adConfig.setBackButtonImmediatelyEnabled(false);
        return adConfig;
    }

    /**
     * 初始化
     */
    private void initAndLoad(Activity activity) {
        // When the app id is empty, init is skipped and no callback reaches the listener.
        String appId = GameConfig.getVungleAppId();
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        // Passes the application context rather than the activity itself.
        Vungle.init(appId, activity.getApplicationContext(), new InitCallback() {
            @Override
            public void onSuccess() {
                BlackLog.showLogD(tag, "Vungle.init onSuccess()");
                // The load is requested once init has completed.
                if (loadListener != null) {
                    // Reads placementId when init finishes, so an advertReady call made during
                    // init changes which placement is loaded.
                    Vungle.loadAd(VungleApi.this.placementId, loadListener);
                }
            }

            @Override
            public void onError(VungleException exception) {
                BlackLog.showLogE(tag, "Vungle.init onError() -> " + exception.toString());
                if (loadListener != null) {
                    // An init failure is passed off as a load error for the stored placement, so
                    // it passes the filter and reaches onAdsError with report 0.
                    loadListener.onError(VungleApi.this.placementId, exception);
                }
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
                BlackLog.showLogI(tag, "Vungle.init onAutoCacheAdAvailable() -> placementId = " + placementId);
                if (loadListener != null) {
                    BlackLog.showLogD(tag, "Vungle.init onAutoCacheAdAvailable() -> onAdLoad()");
                    // The auto-cached placement id is only logged; onAdLoad receives the stored
                    // id, so the readiness check runs on the stored placement.
                    loadListener.onAdLoad(VungleApi.this.placementId);
                }
            }
        });
    }

    private class LoadListener implements LoadAdCallback {

        @Override
        public void onAdLoad(String placementReferenceId) {
            boolean canPlayAd = Vungle.canPlayAd(placementReferenceId);
            BlackLog.showLogD(tag, "onAdsReady onAdLoad -> " + placementReferenceId + " canPlayAd = " + canPlayAd + " mPlacementReferenceId = " + placementId);
            // A playable load goes to AdsControl.notifyAdsReady; an unplayable one requests a new
            // load with this same listener and reports onAdsReady(false), so each unplayable
            // result starts another load.
            if (adsListener != null && placementId.equals(placementReferenceId)) {
                if (canPlayAd) {
                    AdsControl.notifyAdsReady(activity, adsListener);
                } else {
                    Vungle.loadAd(placementReferenceId, this);
                    adsListener.onAdsReady(canPlayAd);
                }
            }
        }

        @Override
        public void onError(String placementReferenceId, VungleException exception) {
            BlackLog.showLogD(tag, "onAdsReady onError -> Load - " + placementReferenceId + " - exception = " + exception.getMessage() + " mPlacementReferenceId = " + placementId);
            // Load errors for other placements are ignored; a match gives onAdsError and report 0.
            if (adsListener != null && placementId.equals(placementReferenceId)) {
                adsListener.onAdsError();
                if (activity != null) {
                    LogReportControl.reportEventWithExtra(activity, "vungle", placementId, "adsend", 0);
                }
            }
        }

    }

    private class PlayListener implements PlayAdCallback {

        /**
         * Reset by onAdStart and set by deliverFinish, so only one finish is delivered between two
         * starts.
         */
        private boolean finishDelivered = false;

        @Override
        public void onAdStart(String placementReferenceId) {
            finishDelivered = false;
            BlackLog.showLogD(tag, "onAdsStart onAdStart -> " + placementReferenceId + " mPlacementReferenceId = " + placementId);
            if (adsListener != null && placementId.equals(placementReferenceId)) {
                adsListener.onAdsStart();
                if (activity != null) {
                    LogReportControl.reportEventWithExtra(activity, "vungle", placementId, "adsstart", 1);
                }
            }
        }

        @Override
        public void onAdEnd(String placementReferenceId) {
            // The one-argument end only logs; the finish comes from the three-argument onAdEnd or
            // from onAdRewarded, whichever runs first.
            BlackLog.showLogD(tag, "onAdsFinish onAdEnd ->  mPlacementReferenceId = " + placementId);
        }

        @Deprecated
        @Override
        public void onAdEnd(String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            BlackLog.showLogD(tag, "onAdsFinish onAdEnd -> " + placementReferenceId + " - completed = " + wasSuccessfulView + " - isCTAClicked = " + wasCallToActionClicked + " mPlacementReferenceId = " + placementId);
            // For example, a view that succeeds and is clicked calls onAdsFinish(true) and reports
            // 1 if it is delivered first, then reports 2 for the click. A view that neither
            // succeeds nor is clicked calls finish(false) and reports 3.
            if (adsListener != null && placementId.equals(placementReferenceId)) {
                deliverFinish(wasSuccessfulView);
                if (activity != null && wasCallToActionClicked) {
                    LogReportControl.reportEventWithExtra(activity, "vungle", placementId, "adsend", 2);
                }

                if (activity != null && !wasSuccessfulView && !wasCallToActionClicked) {
                    LogReportControl.reportEventWithExtra(activity, "vungle", placementId, "adsend", 3);
                }
            }
        }

        /**
         * This path also calls onAdsFinish(true) and reports 1. Only the first of this and the
         * three-argument onAdEnd delivers it for one playback.
         */
        @Override
        public void onAdRewarded(String placementReferenceId) {
            BlackLog.showLogD(tag, "onAdsFinish onAdRewarded ->  mPlacementReferenceId = " + placementId);
            if (adsListener != null && placementId.equals(placementReferenceId)) {
                deliverFinish(true);
            }
        }

        /** Delivers onAdsFinish once per playback, and reports 1 for a completed view. */
        private void deliverFinish(boolean completed) {
            if (finishDelivered) {
                return;
            }
            finishDelivered = true;
            adsListener.onAdsFinish(completed);
            if (activity != null && completed) {
                LogReportControl.reportEventWithExtra(activity, "vungle", placementId, "adsend", 1);
            }
        }

        /**
         * Leaving the application produces no listener call or report.
         */
        @Override
        public void onAdLeftApplication(String placementReferenceId) {

        }

        @Override
        public void onAdClick(String placementReferenceId) {
            BlackLog.showLogD(tag, "onAdsFinish onAdClick ->  mPlacementReferenceId = " + placementId);
            // Reports 2 on every click; the three-argument onAdEnd may report 2 again for the same
            // playback.
            if (adsListener != null && placementId.equals(placementReferenceId)) {
                if (activity != null) {
                    LogReportControl.reportEventWithExtra(activity, "vungle", placementId, "adsend", 2);
                }
            }
        }

        @Override
        public void onError(String placementReferenceId, VungleException exception) {
            BlackLog.showLogD(tag, "onAdsError onError -> Play - " + placementReferenceId + " - exception = " + exception.getMessage() + " mPlacementReferenceId = " + placementId);
            // Play errors for the stored placement give onAdsError and report 0 but do not set
            // finishDelivered, so a later end callback can still deliver a finish.
            if (adsListener != null && placementId.equals(placementReferenceId)) {
                adsListener.onAdsError();
                if (activity != null) {
                    LogReportControl.reportEventWithExtra(activity, "vungle", placementId, "adsend", 0);
                }
            }
        }
    }
}
