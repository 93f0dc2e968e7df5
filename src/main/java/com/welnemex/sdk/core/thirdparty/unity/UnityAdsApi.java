/*
 * Wraps Unity Ads behind one shared instance with a ready-then-show pair of calls. advertReady
 * checks the user name, activity and listener, and stores them with the placement id. It then
 * either reports that placement as playable or starts SDK initialization. advertShow plays the
 * stored placement, or initializes again when it is not ready. The inner listener receives SDK
 * callbacks, compares them with the stored placement id, and forwards them to the stored
 * ISDK.AdsListener with LogReportControl events under "unity". advertShow depends on advertReady
 * having run first, because only advertReady sets the placement id.
 */
package com.welnemex.sdk.core.thirdparty.unity;

import android.app.Activity;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.ads.adunit.AdUnitActivity;
import com.unity3d.services.ads.adunit.AdUnitSoftwareActivity;
import com.unity3d.services.ads.adunit.AdUnitTransparentActivity;
import com.unity3d.services.ads.adunit.AdUnitTransparentSoftwareActivity;
import com.welnemex.sdk.core.base.ClassRunChecker;
import com.welnemex.sdk.core.control.AdsControl;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.GameConfig;

/**
 * Unity广告实现
 */
public class UnityAdsApi extends ClassRunChecker {

    private final String tag;

    /**
     * Created lazily by getInstance, so every caller shares the fields below.
     */
    private static UnityAdsApi instance = null;

    /**
     * State shared by advertReady, advertShow and the callback listener; each successful
     * advertReady overwrites activity, adsListener and placementId, so callbacks compare against
     * the latest placement.
     */
    private UnityAdsListener listener = null;
    /**
     * Starts empty, so advertShow returns false until advertReady has stored a placement.
     */
    private String placementId = "";
    private ISDK.AdsListener adsListener;
    private Activity activity;

    private UnityAdsApi() {
        tag = "AdsControl-" + UnityAdsApi.class.getSimpleName();
    }

    public static UnityAdsApi getInstance() {
        if (instance == null) {
            synchronized (UnityAdsApi.class) {
                if (instance == null) {
                    instance = new UnityAdsApi();
                }
            }
        }
        return instance;
    }

    public boolean advertReady(Activity activity, String adPosition, ISDK.AdsListener adsListener) {
        // advertReady, advertShow and init each run this check first and return early when it
        // fails.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return false;
        }
        BlackLog.showLogD(tag, "AdvertReady -> adPosition:" + adPosition);

        // An empty or null user name rejects the request before any state is stored.
        if (TextUtils.isEmpty(UserInfoManager.getInstance().getUserName())) {
            CustomLog.showLogE(tag, "UserId == null | Empty");
            return false;
        }

        if (activity == null) {
            CustomLog.showLogE(tag, "Activity == null");
            return false;
        }

        if (adsListener == null) {
            CustomLog.showLogE(tag, "AdsListener == null");
            return false;
        }

        this.activity = activity;
        this.adsListener = adsListener;
        this.placementId = adPosition;

        // The listener is created once and reused, so every initialize call reports to the same
        // object.
        if (listener == null) {
            listener = new UnityAdsListener();
        }

        BlackLog.showLogD(tag, "getPlacementState = " + UnityAds.getPlacementState());

        // Three outcomes: on an unsupported device it returns false without initializing; if
        // initialized and ready it returns true; otherwise it starts initialize and returns false,
        // and readiness arrives later through onUnityAdsReady.
        if (UnityAds.isSupported()) {
            if (UnityAds.isInitialized()) {
                if (UnityAds.isReady(placementId)) {
                    BlackLog.showLogD(tag, "isReady == " + UnityAds.isReady(placementId));
                    return true;
                } else {
                    initAds(this.activity);
                }
            } else {
                initAds(this.activity);
            }
        }

        return false;
    }


    /**
     * The ad plays on the activity passed here, but re-initialization uses the activity stored by
     * advertReady.
     */
    public boolean advertShow(Activity activity) {

        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return false;
        }
        BlackLog.showLogD(tag, "AdvertShow");

        if (TextUtils.isEmpty(UserInfoManager.getInstance().getUserName())) {
            CustomLog.showLogE(tag, "UserId == null | Empty");
            return false;
        }

        // An empty id means advertReady never got past its checks, so there is nothing to show.
        if (TextUtils.isEmpty(placementId)) {
            return false;
        }

        if (UnityAds.isReady(placementId)) {
            UnityAds.show(activity, placementId);
            return true;
        } else if (adsListener == null) {
            CustomLog.showLogE(tag, "AdsListener == null");
            return false;
        } else {
            // Not ready: re-initializing lets onUnityAdsReady report the placement once it becomes
            // ready; the call still returns false.
            initAds(this.activity);
        }
        return false;
    }


    /**
     * 初始化
     *
     * @param activity activity
     */
    private void initAds(Activity activity) {
        // When the game id is empty, initialization is skipped and no callback follows, so the
        // caller only sees the false return.
        String gameId = GameConfig.getUnityAdsGameId();
        if (TextUtils.isEmpty(gameId)) {
            return;
        }
        UnityAds.initialize(activity, gameId, listener);
    }

    private class UnityAdsListener implements IUnityAdsListener {

        /**
         * Unity广告发生错误时的回调
         */
        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            // Unlike the other callbacks, errors are not filtered by placement id, so an error for
            // any placement reaches onAdsError and reports 0.
            BlackLog.showLogD(tag, "onAdsError onUnityAdsError -> ErrorOrdinal = " + unityAdsError.ordinal()
                    + " ErrorName = " + unityAdsError.name() + " placementId -> " + s + " mPlacementId = " + placementId);
            if (adsListener != null) {
                adsListener.onAdsError();
                if (activity != null) {
                    LogReportControl.reportEventWithExtra(activity, "unity", placementId, "adsend", 0);
                }
            }
        }

        /**
         * Unity广告开始之前的回调
         *
         * @param s placementId
         */
        @Override
        public void onUnityAdsStart(String s) {
            BlackLog.showLogD(tag, "onAdsStart onUnityAdsStart -> placementId = " + s + " mPlacementId = " + placementId);
            if (adsListener != null && placementId.equals(s)) {
                adsListener.onAdsStart();
                if (activity != null) {
                    LogReportControl.reportEventWithExtra(activity, "unity", placementId, "adsstart", 1);
                }
            }
        }

        /**
         * 广告准备好的回调
         *
         * @param s placementId
         */
        @Override
        public void onUnityAdsReady(String s) {
            BlackLog.showLogD(tag, "onAdsReady onUnityAdsReady -> " + s + " - isReady = " + UnityAds.isReady() + " mPlacementId = " + placementId);
            // A ready placement goes through AdsControl.notifyAdsReady; when it is not ready,
            // onAdsReady(false) is passed straight to the listener.
            if (adsListener != null && placementId.equals(s)) {
                if (UnityAds.isReady(placementId)) {
                    AdsControl.notifyAdsReady(activity, adsListener);
                } else {
                    adsListener.onAdsReady(UnityAds.isReady(placementId));
                }
            }
        }

        /**
         * 广告播放结束的回调
         *
         * @param s           placementId
         * @param finishState FinishState enum
         */
        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            BlackLog.showLogD(tag, "onAdsFinish onUnityAdsFinish -> " + s + " FinishState -> " + finishState + " mPlacementId = " + placementId);
            if (adsListener != null && placementId.equals(s)) {
                // Each state maps to a result and a report: SKIPPED gives onAdsFinish(false) and
                // 3, ERROR gives false and 0, COMPLETED gives true and 1. Any other state sends
                // nothing.
                if (finishState.equals(UnityAds.FinishState.SKIPPED)) {
                    adsListener.onAdsFinish(false);
                    if (activity != null) {
                        LogReportControl.reportEventWithExtra(activity, "unity", placementId, "adsend", 3);
                    }
                } else if (finishState.equals(UnityAds.FinishState.ERROR)) {
                    adsListener.onAdsFinish(false);
                    if (activity != null) {
                        LogReportControl.reportEventWithExtra(activity, "unity", placementId, "adsend", 0);
                    }
                } else if (finishState.equals(UnityAds.FinishState.COMPLETED)) {
                    adsListener.onAdsFinish(true);
                    if (activity != null) {
                        LogReportControl.reportEventWithExtra(activity, "unity", placementId, "adsend", 1);
                    }
                }
            }
        }
    }

    /**
     * 类的初始化
     */
    @Override
    public void init() {
        super.init();
        // The check runs after super.init, so super.init runs even when the check fails.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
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
            // Lists the Unity classes this wrapper depends on; the caller's own classes argument
            // is not passed on. If one of these classes is missing at runtime, its class literal
            // throws NoClassDefFoundError, which is caught so the check returns false.
            return super.isClassRun(caller,
                    UnityAds.class,
                    AdUnitActivity.class,
                    AdUnitSoftwareActivity.class,
                    AdUnitTransparentActivity.class,
                    AdUnitTransparentSoftwareActivity.class
            );
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(tag, e.toString());
            return false;
        }
    }
}
