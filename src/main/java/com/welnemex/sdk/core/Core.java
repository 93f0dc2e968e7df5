/*
 * Implements the SDK's ICore entry point. The host game forwards its Application and Activity
 * lifecycle callbacks here, and also calls in for login, payment, sharing, dialogs, splash, screen
 * recording, role reporting, translation, ads, the float ball and notifications. Each method logs
 * its arguments and hands the work to a control, session or third-party helper. Most entry points
 * also store the passed Activity in the static currentActivity, which getGameActivity returns only
 * while that activity is still alive. Login paths run a force-update check, and guest or default
 * login first asks for permissions. Many methods also pass a label and "key:value" strings to
 * SdkUtils.showSnackbar.
 */
package com.welnemex.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.black.tools.log.CustomLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.welnemex.sdk.R;
import com.welnemex.sdk.component.TakeOverClient;
import com.welnemex.sdk.core.control.AdsControl;
import com.welnemex.sdk.core.control.AppInitControl;
import com.welnemex.sdk.core.control.BulletinControl;
import com.welnemex.sdk.core.control.DialogControl;
import com.welnemex.sdk.core.control.DynamicMessagingControl;
import com.welnemex.sdk.core.control.EventControl;
import com.welnemex.sdk.core.control.ExitGameControl;
import com.welnemex.sdk.core.control.ExternalLinks;
import com.welnemex.sdk.core.control.FloatBallControl;
import com.welnemex.sdk.core.control.ForceUpdateControl;
import com.welnemex.sdk.core.control.GameEventControl;
import com.welnemex.sdk.core.control.GameInviteHelper;
import com.welnemex.sdk.core.control.GuestUidControl;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.control.LoginDialogControl;
import com.welnemex.sdk.core.control.NotificationControl;
import com.welnemex.sdk.core.control.PermissionHelper;
import com.welnemex.sdk.core.control.RecordScreenControl;
import com.welnemex.sdk.core.control.RedPointControl;
import com.welnemex.sdk.core.control.SplashUtils;
import com.welnemex.sdk.core.control.TradeFlow;
import com.welnemex.sdk.core.control.TranslateControl;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.core.store.StoragePaths;
import com.welnemex.sdk.core.store.ApiUrls;
import com.welnemex.sdk.core.session.GamInfoManager;
import com.welnemex.sdk.core.session.RoleInfo;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.core.util.SdkUtils;
import com.welnemex.sdk.core.util.ShareHelper;
import com.welnemex.sdk.core.thirdparty.adjust.AdjustApi;
import com.welnemex.sdk.core.thirdparty.amazon.AmazonApi;
import com.welnemex.sdk.core.thirdparty.facebook.FacebookApi;
import com.welnemex.sdk.core.thirdparty.facebook.ads.AudienceNetworkApi;
import com.welnemex.sdk.core.thirdparty.firebase.FirebaseApi;
import com.welnemex.sdk.core.thirdparty.firebase.FirebaseRemoteConfigHelper;
import com.welnemex.sdk.core.thirdparty.google.GoogleApi;
import com.welnemex.sdk.core.thirdparty.naver.NaverApi;
import com.welnemex.sdk.core.thirdparty.onestore.OneStoreApi;
import com.welnemex.sdk.core.thirdparty.twitter.TwitterApi;
import com.welnemex.sdk.core.thirdparty.unity.UnityAdsApi;
import com.welnemex.sdk.core.thirdparty.vungle.VungleApi;
import com.welnemex.sdk.core.thirdparty.wechat.WechatApi;
import com.welnemex.sdk.core.ui.dialog.WebDialog;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.frame.ICore;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.AppLaunchDataInfo;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.frame.info.VersionInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state, so every Core instance shares the one static currentActivity. Methods
 * can be called in any order, but getGameActivity returns non-null only after some assigning entry
 * point has stored an activity that is still alive.
 */
public class Core implements ICore {

    /**
     * Last Activity handed to most entry points. It is written on the calling thread without
     * synchronization and is never cleared, not even in onDestroy, so readers should go through
     * getGameActivity, which rejects finishing or destroyed activities. onStop, onDestroy and
     * several pass-through hooks such as onKeyUp leave it unchanged.
     */
    private static Activity currentActivity;

    /**
     * Logging wrapper for this class. Each level writes through android.util.Log under one fixed
     * tag, repeats the tag inside the message, and appends VersionInfo.getVersionInfo(), so every
     * line carries the SDK version text. The private constructor prevents instances; all use is
     * through the static methods.
     */
    static class CoreLog {
        private static final String tag = "CoreInterface";
        private CoreLog() {}

        static void debug(String msg) {
            Log.d(tag, tag + ":" + msg + " - " + VersionInfo.getVersionInfo());
        }
        static void info(String msg) {
            Log.i(tag, tag + ":" + msg + " - " + VersionInfo.getVersionInfo());
        }
        static void warn(String msg) {
            Log.w(tag, tag + ":" + msg + " - " + VersionInfo.getVersionInfo());
        }
        static void error(String msg) {
            Log.e(tag, tag + ":" + msg + " - " + VersionInfo.getVersionInfo());
        }
    }

    /**
     * Returns the stored activity only if it is non-null and not finishing, and on newer platforms
     * not destroyed; otherwise returns null. Callers such as reportRoleEnter, which passes the
     * result to TradeFlow.startAskRedeemPromo, can therefore receive null when no live activity
     * has been stored.
     */
    public static Activity getGameActivity() {
        if (currentActivity != null && !currentActivity.isFinishing()) {
            // Activity.isDestroyed exists only from API 17, so the extra check is gated on SDK_INT
            // being greater than JELLY_BEAN (16). On API 16 and below, an activity that is not
            // finishing is returned without the destroyed check.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                if (!currentActivity.isDestroyed()) {
                    return currentActivity;
                }
            } else {
                return currentActivity;
            }
        }
        return null;
    }

    /* 版本信息 */
    @Override
    public int getVersionCode() {
        // Constant build code reported through ICore; nothing in this class computes, stores or
        // reads it.
        return 9201;
    }

    @Override
    public String getVersionDate() {
        // Constant build timestamp string; applicationOnCreate includes it in its first log line,
        // so logcat shows which core build ran the init sequence.
        return "2020-10-30 16:30:00";
    }

    @Override
    public void setDebug(boolean isDebug) {
        // Writes the static StoragePaths.debugMode flag, which onResume reads to decide whether to
        // toast a debug notice. Turning it on logs at warn level and turning it off logs at info.
        // Because the flag is static, it stays in effect for every later activity until setDebug
        // is called again.
        if (isDebug) {
            CoreLog.warn("setDebug -> isDebug = true");
            StoragePaths.debugMode = true;//是否开启 Debug
        } else {
            CoreLog.info("setDebug -> isDebug = false");
            StoragePaths.debugMode = false;//是否开启 Debug
        }
    }

    /* Core Library Application ，Activity 相关生命周期 */
    @Override
    public void applicationOnCreate(Application app) {
        // Initializes the attribution, login, store, analytics and ad wrappers one after another
        // on the calling thread, AdjustApi first and FirebaseRemoteConfigHelper last. An exception
        // thrown by any init stops every call after it. A null app only changes the log text; it
        // is still passed unchanged to each init that takes it.
        CoreLog.debug("applicationOnCreate " + (app != null
                ? app.getClass().getName() : "null")
                + " " + getVersionDate());
        AdjustApi.getInstance().init(app);
        AppInitControl.init(app);
        GoogleApi.getInstance().init(app);
        OneStoreApi.getInstance().init(app);
        FirebaseApi.getInstance().init(app);
        FacebookApi.getInstance().init(app);
        TwitterApi.getInstance().init(app);
        NaverApi.getInstance().init(app);
        AmazonApi.getInstance().init(app);
        WechatApi.getInstance().init(app);
        // These three ad wrappers are initialized without the Application, unlike the calls above
        // and the remote-config helper below.
        AudienceNetworkApi.getInstance().init();
        UnityAdsApi.getInstance().init();
        VungleApi.getInstance().init();
        FirebaseRemoteConfigHelper.init(app);
    }

    @Override
    public void onCreate(Activity act, Bundle des) {
        // Stores the new activity before logging and delegating, so a helper that calls
        // getGameActivity during this method already sees act, provided it is not finishing.
        currentActivity = act;
        CoreLog.debug("onCreate -> act = " + (act != null
                ? act.getClass().getName() : "null"));

        // A null act gives a null intent, and the else branch logs that instead. Otherwise
        // package, scheme, action, type, data and extras are each logged as separate lines for
        // tracing how the activity was started.
        Intent intent = act != null ? act.getIntent() : null;
        if (intent != null) {
            CoreLog.info("onCreate -> getPackage = " + intent.getPackage());
            CoreLog.info("onCreate -> getScheme = " + intent.getScheme());
            CoreLog.info("onCreate -> getAction = " + intent.getAction());
            CoreLog.info("onCreate -> getType = " + intent.getType());
            CoreLog.info("onCreate -> getData = " + intent.getData());
            CoreLog.info("onCreate -> getExtras = " + intent.getExtras());
        } else {
            CoreLog.info("onCreate -> intent = Null");
        }

        // Facebook, Amazon and the launch-intent handler all receive act even when it is null.
        // DynamicMessagingControl runs last, after both SDK wrappers have seen onCreate.
        FacebookApi.getInstance().onCreate(act);
        AmazonApi.getInstance().onCreate(act);
        DynamicMessagingControl.handleLaunchIntent(act);
    }

    @Override
    public void onDestroy(Activity act) {
        // Releases work tied to the activity: Amazon, screen recording, the float ball, ads, and
        // the dialogs DialogControl holds for act. currentActivity is deliberately not reset here;
        // getGameActivity stops returning the activity once it reports finishing or destroyed.
        CoreLog.debug("onDestroy -> act = " + (act != null
                ? act.getClass().getName() : "null"));
        AmazonApi.getInstance().onDestroy(act);
        RecordScreenControl.release();
        FloatBallControl.onGameExit();

        // Ads are destroyed before the dialogs of act are torn down; both run after the recorder
        // and float ball have been released.
        AdsControl.destroyAds();
        DialogControl.getInstance().onDestroyDialogs(act);
    }

    @Override
    public void onStart(Activity act) {
        // Start only records and logs the activity; no helper is notified, which is why the float
        // ball and ads are driven from onResume and onPause instead.
        currentActivity = act;
        CoreLog.debug("onStart -> act = " + (act != null
                ? act.getClass().getName() : "null"));
    }

    @Override
    public void onRestart(Activity act) {
        // Same as onStart: record and log only.
        currentActivity = act;
        CoreLog.debug("onRestart -> act = " + (act != null
                ? act.getClass().getName() : "null"));
    }

    @Override
    public void onStop(Activity act) {
        // onStop does not change currentActivity, so a stopped activity stays stored until another
        // entry point replaces it.
        CoreLog.debug("onStop -> act = " + (act != null
                ? act.getClass().getName() : "null"));
        FacebookApi.getInstance().onStop(act);
        DialogControl.getInstance().onStopHide(act);
        // The log save runs last, after Facebook and DialogControl have handled the stop for act.
        SdkUtils.saveLogsToFile(act);
    }

    @Override
    public void onWindowFocusChanged(Activity act, boolean hasFocus) {
        // Passes both act and the focus flag to DialogControl on every change, whether focus was
        // gained or lost; DialogControl decides what to do with each case.
        currentActivity = act;
        CoreLog.debug("onWindowFocusChanged -> act = " + (act != null
                ? act.getClass().getName() : "null") + " hasFocus = " + hasFocus);
        DialogControl.getInstance().onWindowFocusChangedShow(act, hasFocus);
    }

    @Override
    public void onResume(Activity act) {
        currentActivity = act;
        CoreLog.debug("onResume -> act = " + (act != null
                ? act.getClass().getName() : "null"));

        // Because this check runs on every resume of any activity while debug mode is on, the
        // fixed debug-mode notice toasts repeatedly rather than once per launch.
        if (StoragePaths.debugMode) {
            CustomLog.Toast(act, "当前为调测模式，请在正式上线前进行调整~");
        }
        // The resume calls mirror onPause in the same order: Adjust, ads, float ball, screen
        // recorder. Amazon is resumed here and given act, but has no matching call in onPause.
        AdjustApi.getInstance().onResume();
        AmazonApi.getInstance().onResume(act);
        AdsControl.resumeAds();
        FloatBallControl.onGameStart();
        RecordScreenControl.onStandby();
    }

    @Override
    public void onNewIntent(Activity act, Intent intent) {
        currentActivity = act;
        CoreLog.debug("onNewIntent -> act = " + (act != null
                ? act.getClass().getName() : "null"));
        // Only the dynamic-messaging helper receives the new intent. setIntent is not called here,
        // so act.getIntent() keeps returning the launch intent unless the host replaces it.
        DynamicMessagingControl.onNewIntent(act, intent);
    }

    @Override
    public void onPause(Activity act) {
        // currentActivity is updated on pause as well, so a paused activity remains the one
        // getGameActivity can return.
        currentActivity = act;
        CoreLog.debug("onPause -> act = " + (act != null
                ? act.getClass().getName() : "null"));
        // Pauses the same components onResume resumes, in the same order, switching the float ball
        // to its stopped state and the recorder to idle.
        AdjustApi.getInstance().onPause();
        AdsControl.pauseAds();
        FloatBallControl.onGameStop();
        RecordScreenControl.onIdle();
    }

    @Override
    public void onRestoreInstanceState(Activity act, Bundle savedInstanceState) {
        // Only records and logs; the Bundle is neither read nor passed to any helper.
        currentActivity = act;
        CoreLog.debug("onRestoreInstanceState -> act = " + (act != null
                ? act.getClass().getName() : "null"));
    }

    @Override
    public void onSaveInstanceState(Activity act, Bundle outState) {
        // Only records and logs; nothing is written into outState, so no SDK state survives
        // recreation through this hook.
        currentActivity = act;
        CoreLog.debug("onSaveInstanceState -> act = " + (act != null
                ? act.getClass().getName() : "null"));
    }

    @Override
    public void onActivityResult(Activity act, int requestCode, int resultCode,
                                 Intent data) {
        // Every result is offered, in this order, to Facebook, Google, OneStore, Twitter, the
        // recorder, the float ball, the permission logger, a web dialog of act and the share
        // callback, whatever the requestCode. No return value from these calls is checked, so one
        // handler never stops the next.
        currentActivity = act;
        CoreLog.debug("onActivityResult -> act = " + (act != null
                ? act.getClass().getName() : "null"));

        FacebookApi.getInstance().onActivityResult(act, requestCode, resultCode, data);
        GoogleApi.getInstance().onActivityResult(requestCode, resultCode, data);
        OneStoreApi.getInstance().onActivityResult(act, requestCode, resultCode, data);
        TwitterApi.getInstance().onActivityResult(requestCode, resultCode, data);

        RecordScreenControl.onActivityResult(act, requestCode, resultCode, data);
        FloatBallControl.handleActivityResult(act, requestCode);

        PermissionHelper.logActivityResult(act, requestCode, resultCode, data);
        // findWebDialog returns null when act has no web dialog open; the result is then not
        // forwarded to any dialog.
        WebDialog webDialog = DialogControl.getInstance().findWebDialog(act);
        if (webDialog != null) {
            webDialog.handleActivityResult(requestCode, resultCode, data);
        }

        // ShareHelper receives only the requestCode; resultCode and data are not passed to it.
        ShareHelper.invokeCallback(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(Activity act, int requestCode,
                                           String[] permissions, int[] grantResults) {
        currentActivity = act;
        CoreLog.debug("onRequestPermissionsResult -> act = " + (act != null
                ? act.getClass().getName() : "null"));
        // The arrays go unchanged to PermissionHelper, the same helper that requestPermissions,
        // the login flows and the pay methods use to ask for permissions. The host must forward
        // the platform callback here for those flows to receive their answer.
        PermissionHelper.handlePermissionsResult(act, requestCode,
                permissions, grantResults);
    }

    @Override
    public void onBackPressed(Activity act) {
        // Back presses are only recorded and logged; nothing is consumed or forwarded.
        currentActivity = act;
        CoreLog.debug("onBackPressed -> act = " + (act != null
                ? act.getClass().getName() : "null"));
    }

    @Override
    public boolean onCreateOptionsMenu(Activity act, Menu menu) {
        CoreLog.debug("onCreateOptionsMenu -> act = " + (act != null
                ? act.getClass().getName() : "null"));
        // Always returns false after logging; no menu item is added.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(Activity act, MenuItem item) {
        CoreLog.debug("onOptionsItemSelected -> act = " + (act != null
                ? act.getClass().getName() : "null"));
        // Always returns false after logging; no item is handled.
        return false;
    }

    @Override
    public boolean onKeyUp(Activity act, int keyCode, KeyEvent event) {
        CoreLog.debug("onKeyUp -> act = " + (act != null
                ? act.getClass().getName() : "null"));
        // Always returns false after logging; the key event is left entirely to the host.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(Activity act, MotionEvent ev) {
        currentActivity = act;
        // Only ACTION_DOWN reapplies immersive mode, so it runs once at the start of each gesture
        // rather than on every move event. ev is dereferenced before any null check, so a null
        // event throws here.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (act != null) {
                CoreLog.debug("dispatchTouchEvent -> act = " + act.getClass().getName());
                // Immersive mode is applied to act's window, not to any dialog window.
                DialogControl.getInstance().setImmersiveMode(act.getWindow());
            } else {
                CoreLog.debug("dispatchTouchEvent -> act = Null");
            }
        }
        // Always returns false, whatever the action.
        return false;
    }

    @Override
    public boolean onTouchEvent(Activity act, MotionEvent event) {
        // Logs only and returns false.
        CoreLog.debug("onTouchEvent -> act = " + (act != null
                ? act.getClass().getName() : "null"));
        return false;
    }

    @Override
    public void onWindowAttributesChanged(Activity act, WindowManager.LayoutParams params) {
        // Logs only; currentActivity is not updated and the params are ignored.
        CoreLog.debug("onWindowAttributesChanged -> act = " + (act != null
                ? act.getClass().getName() : "null"));
    }

    @Override
    public void onConfigurationChanged(Activity act, Configuration newConfig) {
        currentActivity = act;
        // newConfig.toString() runs inside the log line, so a null newConfig throws before
        // FloatBallControl is notified.
        CoreLog.debug("onConfigurationChanged -> act = " + (act != null
                ? act.getClass().getName() : "null") + " newConfig = " + newConfig.toString());
        FloatBallControl.onConfigurationChanged(newConfig);
    }

    @Override
    public AppLaunchDataInfo getAppLaunchDataInfo(Activity act) {
        CoreLog.debug("getAppLaunchDataInfo -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        // Returns whatever LaunchState holds at call time, which may be null. act does not select
        // the data; it is used only in the log and snackbar, and currentActivity is not updated.
        AppLaunchDataInfo info = LaunchState.getAppLaunchDataInfo();

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        // A null info appears as "Null" in the snackbar, and null is returned to the caller.
        fields.add("appLaunchDataInfo:" + (info != null ? info.toString() : "Null"));
        SdkUtils.showSnackbar("getAppLaunchDataInfo", fields);
        return info;
    }

    @Override
    public Bitmap makeSplashBitmap(Activity act) {
        // The snackbar is raised before the bitmap is built, and act is not stored in
        // currentActivity.
        CoreLog.debug("makeSplashBitmap ");

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act == null
                ? "Null" : act.getClass().getSimpleName()));
        SdkUtils.showSnackbar("makeSplashBitmap", fields);
        // The bitmap is returned straight from SplashUtils without being cached here, so each call
        // builds it again through SplashUtils.
        return SplashUtils.makeSplashBitmap(act);
    }

    @Override
    public Bitmap makeSplashPermissionTipsBitmap(Activity act) {
        // Same pattern as makeSplashBitmap, but returns SplashUtils' permission-tips bitmap.
        CoreLog.debug("makeSplashPermissionTipsBitmap ");

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act == null
                ? "Null" : act.getClass().getSimpleName()));
        SdkUtils.showSnackbar("makeSplashPermissionTipsBitmap", fields);
        return SplashUtils.makeSplashPermissionTipsBitmap(act);
    }

    @Override
    public void requestPermissions(Activity act, int requestCode, String[] permissions, String rationale,
                                   boolean isNecessary, final ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("requestPermissions -> act = " + (act != null
                ? act.getClass().getName() : "null")
                + " requestCode = " + requestCode
                + " permissions.length = " + (permissions != null ? permissions.length : "Null")
                + " rationale = " + rationale
                + " isNecessary = " + isNecessary);
        // The anonymous callback forwards each outcome only when the caller supplied one, so
        // PermissionHelper always receives a non-null callback even if callback is null.
        // requestCode, permissions, rationale, isNecessary and the trailing true are passed
        // through unchanged.
        PermissionHelper.requestPermissions(act, requestCode, permissions, rationale, isNecessary,
                new ISDK.Callback<String>() {
                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        if (callback != null) {
                            callback.onError(errorInfo);
                        }
                    }
                    @Override
                    public void onSuccess(String data) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                }, true);

        // The snackbar fields are built after the request has been issued. If PermissionHelper
        // answers synchronously, the caller's callback runs before the snackbar appears. A null
        // permissions array is shown as "Null", and the callback only as NotNull or Null.
        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("permissions.length:" + (permissions != null ? permissions.length : "Null"));
        fields.add("rationale:" + rationale);
        fields.add("isNecessary:" + isNecessary);
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("requestPermissions", fields);
    }

    /* SDK 登录相关接口 */
    @Override
    public void appGuestLogin(final Activity act, final ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("appGuestLogin -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));

        // Guest login starts only in the onCancel branch of the force-update check. onSuccess and
        // onError are empty, so in those cases loginAsAppGuest is not called and this method sends
        // nothing to callback. Unlike login, no permission request comes first.
        ForceUpdateControl.checkForceUpdate(act, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String data) {
            }
            @Override
            public void onError(ErrorInfo errorInfo) {
            }
            @Override
            public void onCancel() {
                LoginControl.loginAsAppGuest(act, callback);
            }
        });

        // Built right after checkForceUpdate returns, so it may show before the force-update
        // outcome is known.
        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("appGuestLogin", fields);
    }

    @Override
    public void appUserCenterPopUp(final Activity act, final ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("appUserCenterPopUp -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        // Goes straight to LoginDialogControl, with no permission request and no force-update
        // check, and passes callback through unwrapped.
        LoginDialogControl.checkConnectionAndImport(act, callback);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("appUserCenterPopUp", fields);
    }

    @Override
    public void login(final Activity act, final ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("login -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        // The rationale is built from the login string resource and SPLASH_PERMISSIONS, the same
        // array requested below, so the text and the request stay tied to one list.
        String rationale = PermissionHelper.buildRationaleMessage(act,
                R.string.vsdk_permission_rationale_action_login, PermissionHelper.SPLASH_PERMISSIONS);
        // Login has three stages: the permission answer, then on success the force-update check,
        // then on that check's onCancel the login dialog. Permission cancel and error reach
        // callback, and the error is also logged. The force-update onSuccess and onError branches
        // are empty and end the flow silently.
        ISDK.Callback<String> permCallback = new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String data) {
                ForceUpdateControl.checkForceUpdate(act, new ISDK.Callback<String>() {
                    @Override
                    public void onCancel() {
                        LoginControl.showLoginDialog(act, callback);
                    }
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                    }
                    @Override
                    public void onSuccess(String data) {
                    }
                });
            }
            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
            @Override
            public void onError(ErrorInfo errorInfo) {
                CoreLog.error("Login Permission Un Authorized ");
                if (callback != null) {
                    callback.onError(errorInfo);
                }
            }
        };
        // Asks under STORAGE_REQUEST_CODE with isNecessary false. The final true is passed just as
        // in requestPermissions above.
        PermissionHelper.requestPermissions(act, PermissionHelper.STORAGE_REQUEST_CODE,
                PermissionHelper.SPLASH_PERMISSIONS, rationale, false, permCallback, true);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("login", fields);
    }

    @Override
    public void quickLogin(final Activity act, final String loginType, final ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("quickLogin -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null")
                + " loginType = " + loginType);
        // Switching on a String throws NullPointerException when loginType is null. Because
        // default sits directly above case "guest" with no break between them, any type not
        // listed, for example "line", takes the guest path with its permission request.
        switch (loginType) {
            default:
            case "guest": {
                String rationale = PermissionHelper.buildRationaleMessage(act,
                        R.string.vsdk_permission_rationale_action_login, PermissionHelper.SPLASH_PERMISSIONS);
                // Same permission-then-force-update chain as login(act, callback). The last step
                // is LoginControl.quickLoginByType with the original loginType and true, instead
                // of a login dialog.
                ISDK.Callback<String> permCallback = new ISDK.Callback<String>() {
                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        CoreLog.error("Login Permission Un Authorized ");
                        if (callback != null) {
                            callback.onError(errorInfo);
                        }
                    }
                    @Override
                    public void onSuccess(String data) {
                        ForceUpdateControl.checkForceUpdate(act, new ISDK.Callback<String>() {
                            @Override
                            public void onSuccess(String data) {
                            }
                            @Override
                            public void onError(ErrorInfo errorInfo) {
                            }
                            @Override
                            public void onCancel() {
                                LoginControl.quickLoginByType(act, loginType, callback, true);
                            }
                        });
                    }
                };
                PermissionHelper.requestPermissions(act, PermissionHelper.STORAGE_REQUEST_CODE,
                        PermissionHelper.SPLASH_PERMISSIONS, rationale, false, permCallback, true);
                break;
            }
            // The listed account and social types skip the permission request and go straight to
            // the force-update check. Login runs only from its onCancel branch; success and error
            // do nothing.
            case "account":
            case "facebook":
            case "google":
            case "twitter":
            case "naver":
            case "amazon":
            case "wechat": {
                ForceUpdateControl.checkForceUpdate(act, new ISDK.Callback<String>() {
                    @Override
                    public void onSuccess(String data) {
                    }
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                    }
                    @Override
                    public void onCancel() {
                        LoginControl.quickLoginByType(act, loginType, callback, true);
                    }
                });
                break;
            }
        }

        // loginType is shown verbatim, so an unlisted type that fell into the guest branch is
        // still visible here under its own name.
        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("loginType:" + loginType);
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("quickLogin", fields);
    }

    @Override
    public void login(final Activity act, final String loginType, final ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("login -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null")
                + " loginType = " + loginType);
        // Routing matches quickLogin: a null loginType throws at the switch, unknown types fall
        // from default into the guest branch, and the listed types skip permissions. Only the
        // final call differs: LoginControl.loginByType, which takes no boolean flag.
        switch (loginType) {
            default:
            case "guest": {
                String rationale = PermissionHelper.buildRationaleMessage(act,
                        R.string.vsdk_permission_rationale_action_login, PermissionHelper.SPLASH_PERMISSIONS);
                ISDK.Callback<String> permCallback = new ISDK.Callback<String>() {
                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        CoreLog.error("Login Permission Un Authorized ");
                        if (callback != null) {
                            callback.onError(errorInfo);
                        }
                    }
                    @Override
                    public void onSuccess(String data) {
                        ForceUpdateControl.checkForceUpdate(act, new ISDK.Callback<String>() {
                            @Override
                            public void onSuccess(String data) {
                            }
                            @Override
                            public void onError(ErrorInfo errorInfo) {
                            }
                            @Override
                            public void onCancel() {
                                LoginControl.loginByType(act, loginType, callback);
                            }
                        });
                    }
                };
                // Same request code, permission array and isNecessary false as the other login
                // paths, so results for all of them arrive under STORAGE_REQUEST_CODE.
                PermissionHelper.requestPermissions(act, PermissionHelper.STORAGE_REQUEST_CODE,
                        PermissionHelper.SPLASH_PERMISSIONS, rationale, false, permCallback, true);
                break;
            }
            case "account":
            case "facebook":
            case "google":
            case "twitter":
            case "naver":
            case "amazon":
            case "wechat": {
                ForceUpdateControl.checkForceUpdate(act, new ISDK.Callback<String>() {
                    @Override
                    public void onSuccess(String data) {
                    }
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                    }
                    @Override
                    public void onCancel() {
                        LoginControl.loginByType(act, loginType, callback);
                    }
                });
                break;
            }
        }

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("loginType:" + loginType);
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("login", fields);
    }

    @Override
    public void importTakeOver(final Activity act, final String loginType,
                               final ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("importTakeOver -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        // Calls LoginDialogControl.loginByType, which belongs to a different class from the
        // LoginControl.loginByType used by login. There is no permission or force-update step, and
        // loginType is not checked here, so null is passed on unchanged.
        LoginDialogControl.loginByType(act, loginType, callback);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("loginType:" + loginType);
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("importTakeOver", fields);
    }

    @Override
    public String getLatestLoginToken(Activity act) {
        currentActivity = act;
        CoreLog.debug("getLatestLoginToken -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        SdkUtils.showSnackbar("getLatestLoginToken", fields);

        // Returns the token UserInfoManager holds at call time. The snackbar is raised before it
        // is read, and the token itself never appears in the log or snackbar.
        return UserInfoManager.getInstance().getToken();
    }

    @Override
    public TakeOverClient getTakeOverClient(Activity act) {
        currentActivity = act;
        CoreLog.debug("getTakeOverClient -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        SdkUtils.showSnackbar("getTakeOverClient", fields);

        // The TakeOverClient comes from LoginDialogControl.getAccountManager for act; this class
        // keeps no reference to it.
        return LoginDialogControl.getAccountManager(act);
    }

    @Override
    public boolean clearAppGuestInfo(Context ctx) {
        CoreLog.debug("clearAppGuestInfo");

        List<String> fields = new ArrayList<>();
        fields.add("ctx:" + (ctx != null
                ? ctx.getClass().getSimpleName() : "Null"));
        SdkUtils.showSnackbar("clearAppGuestInfo", fields);

        // Takes a Context rather than an Activity, so currentActivity is left alone. The true flag
        // is passed to clearAppOpenId and its boolean result is returned unchanged.
        return GuestUidControl.clearAppOpenId(ctx, true);
    }

    /* SDK 商品相关接口 */
    @Override
    public void getProducts(Activity act, ArrayList<String> productIDs,
                            ISDK.Callback<HashMap<String, String>> callback) {
        // A null productIDs is logged as null and still passed on. This overload names no SKU type
        // and calls queryInAppProducts. Neither getProducts overload raises a snackbar or updates
        // currentActivity.
        CoreLog.debug("getProducts -> productIDs:" + (productIDs != null
                ? Arrays.toString(productIDs.toArray()) : "null"));
        TradeFlow.queryInAppProducts(act, productIDs, callback);
    }

    @Override
    public void getProducts(Activity act, ArrayList<String> productIDs, String SkuType,
                            ISDK.Callback<HashMap<String, String>> callback)
    {
        CoreLog.debug("getProducts -> SkuType:" + SkuType + " productIDs:" + (productIDs != null
                ? Arrays.toString(productIDs.toArray()) : "null"));
        // SkuType is passed to TradeFlow.queryProducts unchecked; which values it accepts is
        // decided there, not here.
        TradeFlow.queryProducts(act, productIDs, SkuType, callback);
    }

    @Override
    public void paySubs(final Activity act, final String money, final String moneyType,
                        final String gameName, final String serverId, final String serverName,
                        final String roleId, final String roleName, final String roleLevel, final String goodsId,
                        final String goodsName, final String goodsDesc, final String productId,
                        final String productName, final String cpTradeSn, final String extData, final ISDK.Callback<String> callback)
    {
        // The debug line includes every order field, including role name and extData, whenever
        // debug logging is enabled on the device.
        currentActivity = act;
        CoreLog.debug("paySubs -> money = " + money + " moneyType = " + moneyType
                + " gameName = " + gameName + " serverId = " + serverId
                + " serverName = " + serverName + " roleId = " + roleId
                + " roleName = " + roleName + " roleLevel = " + roleLevel
                + " goodsId = " + goodsId + " goodsName = " + goodsName
                + " goodsDesc = " + goodsDesc + " productId = " + productId
                + " productName = " + productName
                + " cpTradeSn = " + cpTradeSn
                + " extData = " + extData
                + " act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        // The four pay methods share one pattern. Each builds a rationale from the pay string
        // resource and BASIC_PERMISSIONS, wraps all order fields, this Core and callback in a
        // dedicated callback object, and requests BASIC_PERMISSIONS under NETWORK_REQUEST_CODE
        // with isNecessary false. What runs after the permission answer is decided inside that
        // callback class.
        String rationale = PermissionHelper.buildRationaleMessage(act,
                R.string.vsdk_permission_rationale_action_pay, PermissionHelper.BASIC_PERMISSIONS);
        // paySubs hands the fields to PayAuthRetryCallback. The three sibling pay methods each use
        // a different class, so changes to one purchase kind belong in its own callback class.
        ISDK.Callback<String> permCallback = new PayAuthRetryCallback(this,
                                                 act, money, moneyType, gameName, serverId, serverName,
                                                 roleId, roleName, roleLevel, goodsId, goodsName, goodsDesc,
                                                 productId, productName, cpTradeSn, extData, callback);
        PermissionHelper.requestPermissions(act, PermissionHelper.NETWORK_REQUEST_CODE,
                PermissionHelper.BASIC_PERMISSIONS, rationale, false, permCallback, true);

        // Raised after the permission request has been issued. extData is labelled ext_data, and
        // callback is shown only as NotNull or Null.
        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("money:" + money);
        fields.add("moneyType:" + moneyType);
        fields.add("gameName:" + gameName);
        fields.add("serverId:" + serverId);
        fields.add("serverName:" + serverName);
        fields.add("roleId:" + roleId);
        fields.add("roleName:" + roleName);
        fields.add("roleLevel:" + roleLevel);
        fields.add("goodsId:" + goodsId);
        fields.add("goodsName:" + goodsName);
        fields.add("goodsDesc:" + goodsDesc);
        fields.add("productId:" + productId);
        fields.add("productName:" + productName);
        fields.add("cpTradeSn:" + cpTradeSn);
        fields.add("ext_data:" + extData);
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("paySubs", fields);

    }

    @Override
    public void paySubsChange(final Activity act, final String money, final String moneyType,
                               final String gameName, final String serverId, final String serverName,
                               final String roleId, final String roleName, final String roleLevel, final String goodsId,
                               final String goodsName, final String goodsDesc, final String productId,
                               final String productName, final String currentProductId, final String cpTradeSn, final String extData,
                               final ISDK.Callback<String> callback)
    {
        currentActivity = act;
        CoreLog.debug("paySubsChange -> money = " + money + " moneyType = " + moneyType
                + " gameName = " + gameName + " serverId = " + serverId
                + " serverName = " + serverName + " roleId = " + roleId
                + " roleName = " + roleName + " roleLevel = " + roleLevel
                + " goodsId = " + goodsId + " goodsName = " + goodsName
                + " goodsDesc = " + goodsDesc + " productId = " + productId
                + " productName = " + productName
                + " currentProductId = " + currentProductId
                + " cpTradeSn = " + cpTradeSn
                + " extData = " + extData
                + " act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        String rationale = PermissionHelper.buildRationaleMessage(act,
                R.string.vsdk_permission_rationale_action_pay, PermissionHelper.BASIC_PERMISSIONS);
        // Argument order differs here. In the PayAuthProductCallback constructor, currentProductId
        // comes after extData, whereas the method signature places it before cpTradeSn. Any edit
        // to either list must keep the positions matched, since all of them are Strings and the
        // compiler cannot catch a swap.
        ISDK.Callback<String> permCallback = new PayAuthProductCallback(this,
                act, money, moneyType, gameName, serverId, serverName,
                roleId, roleName, roleLevel, goodsId, goodsName, goodsDesc,
                productId, productName, cpTradeSn, extData, currentProductId, callback);
        PermissionHelper.requestPermissions(act, PermissionHelper.NETWORK_REQUEST_CODE,
                PermissionHelper.BASIC_PERMISSIONS, rationale, false, permCallback, true);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("money:" + money);
        fields.add("moneyType:" + moneyType);
        fields.add("gameName:" + gameName);
        fields.add("serverId:" + serverId);
        fields.add("serverName:" + serverName);
        fields.add("roleId:" + roleId);
        fields.add("roleName:" + roleName);
        fields.add("roleLevel:" + roleLevel);
        fields.add("goodsId:" + goodsId);
        fields.add("goodsName:" + goodsName);
        fields.add("goodsDesc:" + goodsDesc);
        fields.add("productId:" + productId);
        fields.add("productName:" + productName);
        fields.add("currentProductId:" + currentProductId);
        fields.add("cpTradeSn:" + cpTradeSn);
        fields.add("ext_data:" + extData);
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("paySubsChange", fields);
    }

    @Override
    public void paySubsPriceChange(final Activity act, final String money, final String moneyType,
                                    final String gameName, final String serverId, final String serverName,
                                    final String roleId, final String roleName, final String roleLevel, final String goodsId,
                                    final String goodsName, final String goodsDesc, final String productId,
                                    final String productName, final String cpTradeSn, final String extData,
                                    final ISDK.Callback<String> callback)
    {
        currentActivity = act;
        CoreLog.debug("paySubsPriceChange -> money = " + money + " moneyType = " + moneyType
                + " gameName = " + gameName + " serverId = " + serverId
                + " serverName = " + serverName + " roleId = " + roleId
                + " roleName = " + roleName + " roleLevel = " + roleLevel
                + " goodsId = " + goodsId + " goodsName = " + goodsName
                + " goodsDesc = " + goodsDesc + " productId = " + productId
                + " productName = " + productName
                + " cpTradeSn = " + cpTradeSn
                + " extData = " + extData
                + " act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        String rationale = PermissionHelper.buildRationaleMessage(act,
                R.string.vsdk_permission_rationale_action_pay, PermissionHelper.BASIC_PERMISSIONS);
        // paySubsPriceChange takes the same fields as paySubs but hands them to
        // PayAuthAltCallback.
        ISDK.Callback<String> permCallback = new PayAuthAltCallback(this,
                act, money, moneyType, gameName, serverId, serverName,
                roleId, roleName, roleLevel, goodsId, goodsName, goodsDesc,
                productId, productName, cpTradeSn, extData, callback);
        PermissionHelper.requestPermissions(act, PermissionHelper.NETWORK_REQUEST_CODE,
                PermissionHelper.BASIC_PERMISSIONS, rationale, false, permCallback, true);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("money:" + money);
        fields.add("moneyType:" + moneyType);
        fields.add("gameName:" + gameName);
        fields.add("serverId:" + serverId);
        fields.add("serverName:" + serverName);
        fields.add("roleId:" + roleId);
        fields.add("roleName:" + roleName);
        fields.add("roleLevel:" + roleLevel);
        fields.add("goodsId:" + goodsId);
        fields.add("goodsName:" + goodsName);
        fields.add("goodsDesc:" + goodsDesc);
        fields.add("productId:" + productId);
        fields.add("productName:" + productName);
        fields.add("cpTradeSn:" + cpTradeSn);
        fields.add("ext_data:" + extData);
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("paySubsPriceChange", fields);
    }

    @Override
    public void payInApp(final Activity act, final String money, final String moneyType,
                         final String gameName, final String serverId, final String serverName,
                         final String roleId, final String roleName, final String roleLevel, final String goodsId,
                         final String goodsName, final String goodsDesc, final String productId,
                         final String productName, final String cpTradeSn, final String extData,
                         final ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("payInApp -> money = " + money + " moneyType = " + moneyType
                + " gameName = " + gameName + " serverId = " + serverId
                + " serverName = " + serverName + " roleId = " + roleId
                + " roleName = " + roleName + " roleLevel = " + roleLevel
                + " goodsId = " + goodsId + " goodsName = " + goodsName
                + " goodsDesc = " + goodsDesc + " productId = " + productId
                + " productName = " + productName
                + " cpTradeSn = " + cpTradeSn
                + " extData = " + extData
                + " act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));

        String rationale = PermissionHelper.buildRationaleMessage(act,
                R.string.vsdk_permission_rationale_action_pay, PermissionHelper.BASIC_PERMISSIONS);

        // payInApp hands the same field set to PayAuthCallback, after the same permission
        // rationale and before the same permission request as the subscription calls.
        ISDK.Callback<String> permCallback = new PayAuthCallback(this, act, money, moneyType, gameName,
                serverId, serverName, roleId, roleName, roleLevel, goodsId, goodsName, goodsDesc,
                productId, productName, cpTradeSn, extData, callback);

        PermissionHelper.requestPermissions(act, PermissionHelper.NETWORK_REQUEST_CODE,
                PermissionHelper.BASIC_PERMISSIONS, rationale, false, permCallback, true);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("money:" + money);
        fields.add("moneyType:" + moneyType);
        fields.add("gameName:" + gameName);
        fields.add("serverId:" + serverId);
        fields.add("serverName:" + serverName);
        fields.add("roleId:" + roleId);
        fields.add("roleName:" + roleName);
        fields.add("roleLevel:" + roleLevel);
        fields.add("goodsId:" + goodsId);
        fields.add("goodsName:" + goodsName);
        fields.add("goodsDesc:" + goodsDesc);
        fields.add("productId:" + productId);
        fields.add("productName:" + productName);
        fields.add("cpTradeSn:" + cpTradeSn);
        fields.add("ext_data:" + extData);
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("payInApp", fields);
    }

    /* SDK 公告相关接口 */
    @Override
    public boolean bulletinDialogPopUp(Activity act) {
        currentActivity = act;
        CoreLog.debug("bulletinDialogPopUp -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        SdkUtils.showSnackbar("bulletinDialogPopUp", fields);

        // Returns whatever showBulletinIfNeeded decides. The snackbar is raised before the
        // bulletin call, so it appears even when no bulletin is shown.
        return BulletinControl.showBulletinIfNeeded(act);
    }

    @Override
    public void userServiceTermPopUp(Activity act, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("userServiceTermPopUp -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        // The term page is shown by ExternalLinks, which receives callback unwrapped.
        ExternalLinks.showUserServiceTerm(act, callback);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("userServiceTermPopUp", fields);
    }

    @Override
    public void subsServiceTermPopUp(Activity act, ISDK.Callback<String> callback) {
        currentActivity = act;
        // The log and snackbar use the label subsTermServicePopUp rather than the method name, so
        // search logs by that label.
        CoreLog.debug("subsTermServicePopUp -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        ExternalLinks.showSubsServiceTerm(act, callback);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("subsTermServicePopUp", fields);
    }

    @Override
    public void guestBindingPopUp(Activity act,
                                  ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("guestBindingPopUp -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        // Account binding for a guest goes through LoginControl.showLoginTypeDialog, with callback
        // passed straight through.
        LoginControl.showLoginTypeDialog(act, callback);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("guestBindingPopUp", fields);
    }

    @Override
    public void askClearAppGuestInfoPopUp(Activity act, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("askClearAppGuestInfoPopUp -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        // Unlike clearAppGuestInfo, this only shows a pop-up through GuestUidControl and answers
        // through callback; it does not call clearAppOpenId itself.
        GuestUidControl.showClearAppGuestInfoPopUp(act, callback);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("askClearAppGuestInfoPopUp", fields);
    }

    @Override
    public void openCustomerServicePage(Activity act) {
        currentActivity = act;
        CoreLog.debug("openCustomerServicePage -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        // Customer service opens through RedPointControl, the same helper that reportRoleEnter
        // updates and setCustomerRedPointListener registers a listener with.
        RedPointControl.showCustomerWebDialog(act);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        SdkUtils.showSnackbar("openCustomerServicePage", fields);
    }

    @Override
    public void openLinks(Activity act, String pageUrl) {
        currentActivity = act;
        CoreLog.debug("openLinks -> pageUrl = " + pageUrl
                + " act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        // pageUrl goes to ExternalLinks without any null or format check here.
        ExternalLinks.openUrl(act, pageUrl);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("pageUrl:" + pageUrl);
        SdkUtils.showSnackbar("openLinks", fields);
    }

    @Override
    public boolean openFacebookPage(Activity act, String facebookUrl) {
        currentActivity = act;
        CoreLog.debug("openFacebookPage -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null")
                + " facebookUrl = " + facebookUrl);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("facebookUrl:" + facebookUrl);
        // This snackbar carries the openLinks label, so only the facebookUrl field tells it apart
        // from an openLinks call.
        SdkUtils.showSnackbar("openLinks", fields);

        return ExternalLinks.openFacebookUrl(act, facebookUrl);
    }

    @Override
    public boolean openGooglePlayStore(Activity act)  {
        currentActivity = act;
        CoreLog.debug("openGooglePlayStore -> act = "
                + (act != null ? act.getClass().getSimpleName() : "null"));

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        SdkUtils.showSnackbar("openGooglePlayStore", fields);
        return ExternalLinks.openGooglePlayPage(act);
    }

    @Override
    public boolean jumpGooglePlaySubsPage(Activity act, String subsProductId) {
        currentActivity = act;
        // subsProductId is not in the log line; it appears only in the snackbar and the call
        // below.
        CoreLog.debug("jumpGooglePlaySubsPage -> act = "
                + (act != null ? act.getClass().getSimpleName() : "null"));

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("subsProductId:" + subsProductId);
        SdkUtils.showSnackbar("jumpGooglePlaySubsPage", fields);

        return ExternalLinks.openSubscriptionPage(act, subsProductId);
    }

    @Override
    public void openInAppGooglePlayReviews(Activity act) {
        // Unlike its neighbours, this method does not store act in currentActivity, and its
        // snackbar has no fields.
        CoreLog.debug("openInAppGooglePlayReviews");
        ExternalLinks.startInAppReview(act);

        List<String> fields = new ArrayList<>();
        SdkUtils.showSnackbar("openInAppGooglePlayReviews", fields);
    }

    @Override
    public boolean openMoreGame(Activity act) {
        currentActivity = act;
        CoreLog.debug("openMoreGame -> act = "
                + (act != null ? act.getClass().getSimpleName() : "null"));

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        SdkUtils.showSnackbar("openMoreGame", fields);

        return ExternalLinks.openDeveloperPage(act);
    }

    @Override
    public void feedBackDialogPopUp(Activity act) {
        currentActivity = act;
        CoreLog.debug("feedBackDialogPopUp -> act = " + (act != null
                ? act.getClass().getName() : "null"));
        // The PromptDialog for act is set to the game_feedback action before show(), and it is
        // shown before the snackbar is raised.
        PromptDialog.getInstance(act)
                .showAction("game_feedback").show();

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        SdkUtils.showSnackbar("feedBackDialogPopUp", fields);
    }

    @Override
    public void fiveStarPraiseDialogPopUp(Activity act) {
        currentActivity = act;
        CoreLog.debug("fiveStarPraiseDialogPopUp -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        SdkUtils.showSnackbar("fiveStarPraiseDialogPopUp", fields);

        // The snackbar comes before the dialog here, and there is no callback, so the caller
        // learns nothing about the user's choice.
        ExternalLinks.showPraiseDialog(act);
    }

    /* SDK Facebook 相关接口 */
    @Override
    public boolean fbLikeFanPage(Activity act) {
        currentActivity = act;
        CoreLog.debug("fbLikeFanPage -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        SdkUtils.showSnackbar("fbLikeFanPage", fields);

        // Opens the page URL from GameConfig through the same ExternalLinks.openFacebookUrl that
        // openFacebookPage uses, and returns its result.
        return ExternalLinks.openFacebookUrl(act, GameConfig.getFacebookPageUrl());
    }

    @Override
    public void fbShareLink(Activity act, int fBShareSceneType, String contentUrl, String hashTag,
                            ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("fbShareLink -> fBShareSceneType = "
                + fBShareSceneType
                + " contentUrl = " + contentUrl
                + " hashTag = " + hashTag
                + " act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        // All share arguments, including the scene type and callback, go unchanged to FacebookApi.
        FacebookApi.getInstance().shareLink(
                act, fBShareSceneType, contentUrl, hashTag, callback);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("fBShareSceneType:" + fBShareSceneType);
        fields.add("contentUrl:" + contentUrl);
        fields.add("hashTag:" + hashTag);
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("fbShareLink", fields);
    }

    @Override
    public void fbSharePhoto(Activity act, int fBShareSceneType, String hashTag, List<Bitmap> image,
                             ISDK.Callback<String> callback)
    {
        currentActivity = act;
        CoreLog.debug("fbSharePhoto -> fBShareSceneType = "
                + fBShareSceneType
                + " hashTag = " + hashTag
                + " imageList = " + (image != null ? image.size() : "null")
                + " act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        // The bitmap overload takes hashTag before the image list, and the file overload takes it
        // after. Both lists erase to List, so the parameter position, not the element type, is
        // what keeps the two overloads distinct.
        FacebookApi.getInstance().sharePhoto(act, fBShareSceneType, hashTag, image, callback);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("fBShareSceneType:" + fBShareSceneType);
        fields.add("hashTag:" + hashTag);
        fields.add("imageList:" + (image != null ? image.size() : "null"));
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("fbSharePhoto", fields);
    }

    @Override
    public void fbSharePhoto(Activity act, int fBShareSceneType, List<File> imageFiles, String hashTag,
                             ISDK.Callback<String> callback)
    {
        currentActivity = act;
        CoreLog.debug("fbSharePhoto -> fBShareSceneType = "
                + fBShareSceneType
                + " imageList = " + (imageFiles != null ? imageFiles.size() : "null")
                + " hashTag = " + hashTag
                + " act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        // A null imageFiles is logged as null and still passed to FacebookApi.
        FacebookApi.getInstance().sharePhoto(act, fBShareSceneType, imageFiles, hashTag, callback);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("fBShareSceneType:" + fBShareSceneType);
        fields.add("imageList:" + (imageFiles != null ? imageFiles.size() : "null"));
        fields.add("hashTag:" + hashTag);
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("fbSharePhoto", fields);
    }

    @Override
    public void fbShareVideo(Activity act, int fBShareSceneType, String title, String desc,
                             Bitmap preview, File video, String hashTag, ISDK.Callback<String> callback)
    {
        currentActivity = act;
        // The video path is logged only when the file exists. A missing file shows as Null in the
        // log and snackbar, even though the File object is still passed to FacebookApi.
        CoreLog.debug("fbShareVideo -> fBShareSceneType = "
                + fBShareSceneType
                + " contentTitle = " + title
                + " contentDescription = " + desc
                + " previewPhoto = " + (preview != null ? "NotNull" : "Null")
                + " videoFile = " + (video != null && video.exists() ? video.getAbsolutePath() : "Null")
                + " hashTag = " + hashTag
                + " act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        FacebookApi.getInstance().shareVideo(
                act, fBShareSceneType, title, desc, preview, video, hashTag, callback);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("fBShareSceneType:" + fBShareSceneType);
        fields.add("contentTitle:" + title);
        fields.add("contentDescription:" + desc);
        fields.add("previewPhoto:" + (preview != null ? "NotNull" : "Null"));
        fields.add("videoFile:" + (video != null && video.exists() ? video.getAbsolutePath() : "Null"));
        fields.add("hashTag:" + hashTag);
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("fbShareVideo", fields);
    }

    @Override
    public void fbShareMedia(Activity act, int fBShareSceneType, List<Bitmap> imageList,
                             List<File> videoFileList, String hashTag, ISDK.Callback<String> callback)
    {
        currentActivity = act;
        CoreLog.debug("fbShareMedia -> fBShareSceneType = " + fBShareSceneType
                + " imageList = " + (imageList != null ? imageList.size() : "Null")
                + " videoFileList = " + (videoFileList != null ? videoFileList.size() : "Null")
                + " hashTag = " + hashTag
                + " act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        // Either list may be null; its size is shown as Null and the list is still forwarded
        // unchanged.
        FacebookApi.getInstance().shareMedia(act,
                fBShareSceneType, imageList, videoFileList, hashTag, callback);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("fBShareSceneType:" + fBShareSceneType);
        fields.add("imageList:" + (imageList != null ? imageList.size() : "Null"));
        fields.add("videoFileList:" + (videoFileList != null ? videoFileList.size() : "Null"));
        fields.add("hashTag:" + hashTag);
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("fbShareMedia", fields);
    }

    /* SDK WeChat 相关接口 */
    @Override
    public void WXAPIEventOnCreate(Activity act, Bundle savedInstanceState,
                                   IWXAPIEventHandler IWXAPIEventHandler) {
        // The WeChat event methods forward the handler, request or response to WechatApi and,
        // unlike most entry points, raise no snackbar.
        currentActivity = act;
        CoreLog.debug("WXAPIEventOnCreate -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        WechatApi.getInstance().onCreate(act, IWXAPIEventHandler);
    }

    @Override
    public void WXAPIEventOnNewIntent(Activity act, Intent intent,
                                      IWXAPIEventHandler IWXAPIEventHandler) {
        currentActivity = act;
        CoreLog.debug("WXAPIEventOnNewIntent -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        // The new intent is passed together with the same kind of handler that WXAPIEventOnCreate
        // receives.
        WechatApi.getInstance().onNewIntent(act, intent, IWXAPIEventHandler);
    }

    @Override
    public void WXAPIEventOnReq(Activity act, BaseReq baseReq) {
        currentActivity = act;
        CoreLog.debug("WXAPIEventOnReq -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        // baseReq is forwarded unlogged; only the activity class name is written.
        WechatApi.getInstance().onReq(act, baseReq);
    }

    @Override
    public void WXAPIEventOnResp(Activity act, BaseResp baseResp) {
        currentActivity = act;
        CoreLog.debug("WXAPIEventOnResp -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        WechatApi.getInstance().onResp(act, baseResp);
    }

    @Override
    public void wxShareImage(Activity act, int wxShareSceneType, Bitmap image,
                             ISDK.Callback<String> callback) {
        currentActivity = act;
        // Logged under the label shareImage() rather than the method name; wxShareMusic,
        // wxShareText and wxShareVideo follow the same style. The bitmap is not logged, and none
        // of the wx share methods raises a snackbar.
        CoreLog.debug("shareImage() -> wxShareSceneType = " + wxShareSceneType
                + " act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        WechatApi.getInstance().shareImage(act, wxShareSceneType, image, callback);
    }

    @Override
    public void wxShareMiniProgram(Activity act, int wxShareSceneType, String miniWebpageUrl,
                                   String miniUserName, String miniPath, String miniTitle,
                                   String miniDescription, Bitmap thumb, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("wxShareMiniProgram -> wxShareSceneType = " + wxShareSceneType
                + " miniWebpageUrl = " + miniWebpageUrl
                + " miniUserName = " + miniUserName
                + " miniPath = " + miniPath
                + " miniTitle = " + miniTitle
                + " miniDescription = " + miniDescription
                + " act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        // thumb and callback are passed through but not logged.
        WechatApi.getInstance().shareMiniProgram(act, wxShareSceneType, miniWebpageUrl, miniUserName,
                miniPath, miniTitle, miniDescription, thumb, callback);
    }

    @Override
    public void wxShareMusic(Activity act, int wxShareSceneType, String musicUrl, String musicDataUrl,
                             String musicTitle, String musicDescription, Bitmap thumb,
                             ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("shareMusic() -> wxShareSceneType = " + wxShareSceneType
                + " musicUrl = " + musicUrl
                + " musicDataUrl = " + musicDataUrl
                + " musicTitle = " + musicTitle
                + " musicDescription = " + musicDescription
                + " act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        WechatApi.getInstance().shareMusic(act, wxShareSceneType, musicUrl, musicDataUrl,
                musicTitle, musicDescription, thumb, callback);
    }

    @Override
    public void wxShareText(Activity act, int wxShareSceneType, String textContent,
                            ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("shareText() -> wxShareSceneType = " + wxShareSceneType
                + " textContent = " + textContent
                + " act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        WechatApi.getInstance().shareText(act, wxShareSceneType, textContent, callback);
    }

    @Override
    public void wxShareVideo(Activity act, int wxShareSceneType, String videoUrl, String videoTitle,
                             String videoDescription, Bitmap thumb, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("shareVideo() -> wxShareSceneType = " + wxShareSceneType
                + " videoUrl = " + videoUrl
                + " videoTitle = " + videoTitle
                + " videoDescription = " + videoDescription
                + " act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        WechatApi.getInstance().shareVideo(act, wxShareSceneType, videoUrl, videoTitle,
                videoDescription, thumb, callback);
    }

    @Override
    public void wxShareWebpage(Activity act, int wxShareSceneType, String webpageUrl,
                               String webpageExtInfo, String webpageTitle, String webpageDescription,
                               Bitmap thumb, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("wxShareWebpage -> wxShareSceneType = " + wxShareSceneType
                + " webpageUrl = " + webpageUrl
                + " webpageExtInfo = " + webpageExtInfo
                + " webpageTitle = " + webpageTitle
                + " webpageDescription = " + webpageDescription
                + " act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        WechatApi.getInstance().shareWebpage(act, wxShareSceneType, webpageUrl, webpageExtInfo,
                webpageTitle, webpageDescription, thumb, callback);
    }

    /* Dialog 相关接口 */
    @Override
    public void exitGameDialogPopUp(Activity act, ISDK.ExitGameCallback exitGameCallback) {
        currentActivity = act;
        CoreLog.debug("exitGameDialogPopUp -> act = " + (act != null
                ? act.getClass().getName() : "null"));
        // ExitGameControl receives the ExitGameCallback directly, with no null wrapping.
        ExitGameControl.showExitGameDialog(act, exitGameCallback);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("callback:" + (exitGameCallback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("exitGameDialogPopUp", fields);
    }

    @Override
    public void shareTextDialogPopUp(Activity act, String text, String hashTag,
                                     ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("shareTextDialogPopUp -> text = " + text
                + " hashTag = " + hashTag
                + " act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        // The text is shared through GameInviteHelper's invite dialog together with the hashtag.
        GameInviteHelper.showInviteDialog(act, text, hashTag, callback);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("text:" + text);
        fields.add("hashTag:" + hashTag);
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("shareTextDialogPopUp", fields);
    }

    @Override
    public void shareLinkDialogPopUp(Activity act, String url, File icon,
                                     String title, String message, String hashTag, String quote,
                                     ISDK.Callback<String> callback)
    {
        currentActivity = act;
        // The log and snackbar rename the arguments: url is shown as contentUrl, icon as imgFile,
        // message as description and quote as extInfo. icon is shown as Null when the file does
        // not exist, but is still passed on.
        CoreLog.debug("shareLinkDialogPopUp -> contentUrl = "
                + url
                + " imgFile = " + (icon != null && icon.exists() ? icon.getAbsolutePath() : "Null")
                + " title = " + title
                + " description = " + message
                + " hashTag = " + hashTag
                + " extInfo = " + quote
                + " act = "
                + (act != null ? act.getClass().getSimpleName() : "null"));
        GameInviteHelper.showInviteShareDialogWithFile(
                act, url, icon, title, message, hashTag, quote, callback);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("contentUrl:" + url);
        fields.add("imgFile:" + (icon != null && icon.exists() ? icon.getAbsolutePath() : "Null"));
        fields.add("title:" + title);
        fields.add("description:" + message);
        fields.add("hashTag:" + hashTag);
        fields.add("extInfo:" + quote);
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("shareLinkDialogPopUp", fields);
    }

    @Override
    public void sharePhotoDialogPopUp(Activity act, File image, String quote, String hashTag,
                                      ISDK.Callback<String> callback) {
        currentActivity = act;
        // quote is logged under the name text; the file's existence affects only the log.
        CoreLog.debug("sharePhotoDialogPopUp -> imgFile = "
                + (image != null && image.exists() ? image.getAbsolutePath() : "Null")
                + " text = " + quote
                + " hashTag = " + hashTag
                + " act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        GameInviteHelper.showShareImageDialog(act, image, quote, hashTag, callback);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("imgFile:"
                + (image != null && image.exists() ? image.getAbsolutePath() : "Null"));
        fields.add("text:" + quote);
        fields.add("hashTag:" + hashTag);
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("sharePhotoDialogPopUp", fields);
    }

    @Override
    public void shareVedioDialogPopUp(Activity act, File videoFile, File thumbnail, String title,
                                       String description, String hashTag, ISDK.Callback<String> callback) {
        currentActivity = act;
        // Both files are checked for existence only for logging; the File objects reach
        // GameInviteHelper whether or not they exist.
        CoreLog.debug("shareVedioDialogPopUp -> videoFile = "
                + (videoFile != null && videoFile.exists() ? videoFile.getAbsolutePath() : "Null")
                + " imgFile = "
                + (thumbnail != null && thumbnail.exists() ? thumbnail.getAbsolutePath() : "Null")
                + " title = " + title
                + " description = " + description
                + " hashTag = " + hashTag
                + " act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        GameInviteHelper.showShareVideoDialog(
                act, videoFile, thumbnail, title, description, hashTag, callback);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("videoFile:"
                + (videoFile != null && videoFile.exists() ? videoFile.getAbsolutePath() : "Null"));
        fields.add("imgFile:"
                + (thumbnail != null && thumbnail.exists() ? thumbnail.getAbsolutePath() : "Null"));
        fields.add("title:" + title);
        fields.add("description:" + description);
        fields.add("hashTag:" + hashTag);
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("shareVedioDialogPopUp", fields);
    }

    @Override
    public void gamDialogPopUp(Activity act) {
        currentActivity = act;
        CoreLog.debug("gamDialogPopUp -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        // Shows GameEventControl's dialog for act; GameEventControl is the same helper whose
        // loadEventList is called in reportRoleEnter.
        GameEventControl.showEventDialog(act);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        SdkUtils.showSnackbar("gamDialogPopUp", fields);
    }

    @Override
    public void splashPopUp(Activity act, long durationMS, ISDK.SplashListener listener) {
        currentActivity = act;
        CoreLog.debug("splashPopUp -> duration = "
                + durationMS
                + " act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        // The three splashPopUp overloads differ only in the image source: SplashUtils' default, a
        // resource id, or a resource name. Each passes the millisecond duration and listener
        // through unchecked.
        SplashUtils.popUpSplash(act, durationMS, listener);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act == null
                ? "Null" : act.getClass().getSimpleName()));
        fields.add("duration:" + durationMS);
        SdkUtils.showSnackbar("splashPopUp", fields);
    }

    @Override
    public void splashPopUp(Activity act, long durationMS,
                          int bitmapResourceId, ISDK.SplashListener listener) {
        currentActivity = act;
        CoreLog.debug("splashPopUp -> duration = "
                + durationMS
                + " bitmapResId = " + bitmapResourceId
                + " act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        // The resource id is logged as bitmapResId and passed to popUpSplashByResId as given.
        SplashUtils.popUpSplashByResId(act, durationMS, bitmapResourceId, listener);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act == null
                ? "Null" : act.getClass().getSimpleName()));
        fields.add("duration:" + durationMS);
        fields.add("bitmapResId:" + bitmapResourceId);
        SdkUtils.showSnackbar("splashPopUp", fields);
    }

    @Override
    public void splashPopUp(Activity act, long durationMS,
                            String bitmapResourceName, ISDK.SplashListener listener) {
        currentActivity = act;
        CoreLog.debug("splashPopUp -> duration = "
                + durationMS
                + " bitmapResName = " + bitmapResourceName
                + " act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        // The resource name is resolved inside SplashUtils, not here.
        SplashUtils.popUpSplashByResName(act, durationMS, bitmapResourceName, listener);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act == null
                ? "Null" : act.getClass().getSimpleName()));
        fields.add("duration:" + durationMS);
        fields.add("bitmapResName:" + bitmapResourceName);
        SdkUtils.showSnackbar("splashPopUp", fields);
    }

    @Override
    public void splashRecoUp(Activity act) {
        currentActivity = act;
        CoreLog.debug("splashRecoup -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        // Logged as splashRecoup; restoreSplashForActivity receives act as the only argument.
        SplashUtils.restoreSplashForActivity(act);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act == null
                ? "Null" : act.getClass().getSimpleName()));
        SdkUtils.showSnackbar("splashRecoUp", fields);
    }

    /* SDK RecordScreen 相关接口 */
    @Override
    public boolean recordScreenInit(Activity act, ISDK.RecordListener listener) {
        currentActivity = act;
        CoreLog.debug("recordscreenInit -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        // Returns RecordScreenControl's init result after the snackbar. The recorder is also
        // driven by the lifecycle: onResume puts it on standby, onPause sets it idle, onDestroy
        // releases it, and onActivityResult is forwarded to it.
        boolean ret = RecordScreenControl.init(act, listener);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("listener:" + (listener != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("recordScreenInit", fields);
        return ret;
    }

    @Override
    public void recordScreenStart(Activity act) {
        currentActivity = act;
        CoreLog.debug("recordScreenStart -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        RecordScreenControl.startRecording(act);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        SdkUtils.showSnackbar("recordScreenStart", fields);
    }

    @Override
    public void recordScreenResume(Activity act) {
        currentActivity = act;
        CoreLog.debug("recordScreenResume -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        // Resume, pause and stop take no activity; act is only stored and logged.
        RecordScreenControl.resumeRecording();

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        SdkUtils.showSnackbar("recordScreenResume", fields);
    }

    @Override
    public void recordScreenPause(Activity act) {
        currentActivity = act;
        CoreLog.debug("recordScreenPause -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        RecordScreenControl.pauseRecording();

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        SdkUtils.showSnackbar("recordScreenPause", fields);
    }

    @Override
    public void recordScreenStop(Activity act) {
        currentActivity = act;
        CoreLog.debug("recordScreenStop -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        RecordScreenControl.stopRecording();

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        SdkUtils.showSnackbar("recordScreenStop", fields);
    }

    @Override
    public void setSubmitCpTradeSnFlow(ISDK.SubmitCpTradeSnListener listener) {
        CoreLog.debug("setSubmitCpTradeSnFlow");
        // Registers the listener with TradeFlow, the class that also handles the product queries,
        // the VIP query and the redeem-promo prompt. A null listener is passed through as well.
        TradeFlow.setSubmitCpTradeSnListener(listener);

        List<String> fields = new ArrayList<>();
        fields.add("listener:" + (listener != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("setSubmitCpTradeSnFlow", fields);
    }

    /* SDK 上报相关接口 */
    @Override
    public void reportServerSelect(Context ctx, String gameName, String serverId, String serverName, final ISDK.Callback<String> callback) {
        CoreLog.debug("reportSelectServer ->  gameName = " + gameName
                + " serverId = " + serverId + " serverName = " + serverName);
        // The two clear calls run before setBasicInfo, so the new game and server values are
        // written after the reset rather than being wiped by it.
        GamInfoManager.getInstance().clearGamInfo();
        RoleInfo.getInstance().clearRoleData();
        RoleInfo.getInstance().setBasicInfo(gameName, serverId, serverName);
        // reportRoleInfo gets no server arguments; the values it reports were placed in RoleInfo
        // just above. The event name here is select.
        LogReportControl.reportRoleInfo(ctx, "select", callback);

        List<String> fields = new ArrayList<>();
        fields.add("context:" + (ctx != null
                ? ctx.getClass().getSimpleName() : "Null"));
        fields.add("gameName:" + gameName);
        fields.add("serverId:" + serverId);
        fields.add("serverName:" + serverName);
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("reportSelectServer", fields);
    }

    @Override
    public void reportServerEnter(Context ctx, String gameName, String serverId, String serverName, final ISDK.Callback<String> callback) {
        CoreLog.debug("reportServerEnter ->  gameName = " + gameName
                + " serverId = " + serverId + " serverName = " + serverName);
        // Runs the same reset and setBasicInfo steps as reportServerSelect, and also passes the
        // event name select to reportRoleInfo.
        GamInfoManager.getInstance().clearGamInfo();
        RoleInfo.getInstance().clearRoleData();
        RoleInfo.getInstance().setBasicInfo(gameName, serverId, serverName);
        LogReportControl.reportRoleInfo(ctx, "select", callback);

        List<String> fields = new ArrayList<>();
        fields.add("ctx:" + (ctx != null
                ? ctx.getClass().getSimpleName() : "Null"));
        fields.add("gameName:" + gameName);
        fields.add("serverId:" + serverId);
        fields.add("serverName:" + serverName);
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("reportServerEnter", fields);
    }

    @Override
    public void reportRoleEnter(Context ctx, String gameName, String serverId,
                                String serverName, String roleId, String roleName,
                                String roleLevel, ISDK.Callback<String> callback) {
        CoreLog.debug("reportEnterRole -> gameName = " + gameName
                + " serverId = " + serverId + " serverName = " + serverName
                + " roleId = " + roleId + " roleName = " + roleName
                + " roleLevel = " + roleLevel);
        // Stores the full role info before any report, because reportRoleInfo and the helpers
        // after it receive only ctx. It then reports enter and starts the online helper, the VIP
        // query, the event-list load and the red-point update.
        RoleInfo.getInstance().setRoleInfo(gameName, serverId, serverName,
                roleId, roleName, roleLevel);
        LogReportControl.reportRoleInfo(ctx, "enter", callback);
        LogReportControl.startRoleOnlineHelper(ctx);
        TradeFlow.queryRoleVip(ctx);
        GameEventControl.loadEventList(ctx);
        RedPointControl.updateCustomerRedPoint(ctx);

        List<String> fields = new ArrayList<>();
        fields.add("context:" + (ctx != null
                ? ctx.getClass().getSimpleName() : "Null"));
        fields.add("gameName:" + gameName);
        fields.add("serverId:" + serverId);
        fields.add("serverName:" + serverName);
        fields.add("roleId:" + roleId);
        fields.add("roleName:" + roleName);
        fields.add("roleLevel:" + roleLevel);
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("reportEnterRole", fields);

        // After the snackbar, the float ball is told that a role entered, and the redeem-promo
        // prompt starts with getGameActivity(). That value is null if no live activity has been
        // stored; ctx is not used for the prompt.
        FloatBallControl.afterEnterGameRole();
        TradeFlow.startAskRedeemPromo(getGameActivity());
    }

    @Override
    public void reportRoleCreate(Context ctx, String gameName, String serverId,
                                 String serverName, String roleId, String roleName,
                                 String roleLevel, ISDK.Callback<String> callback) {
        CoreLog.debug("reportCreateRole -> gameName = " + gameName
                + " serverId = " + serverId + " serverName = " + serverName
                + " roleId = " + roleId + " roleName = " + roleName
                + " roleLevel = " + roleLevel);
        RoleInfo.getInstance().setRoleInfo(gameName, serverId, serverName,
                roleId, roleName, roleLevel);
        // Reports create and starts the online helper, as enter and levelup do. Unlike enter, it
        // does not query VIP, load events or update the red point.
        LogReportControl.reportRoleInfo(ctx, "create", callback);
        LogReportControl.startRoleOnlineHelper(ctx);

        List<String> fields = new ArrayList<>();
        fields.add("context:" + (ctx != null
                ? ctx.getClass().getSimpleName() : "Null"));
        fields.add("gameName:" + gameName);
        fields.add("serverId:" + serverId);
        fields.add("serverName:" + serverName);
        fields.add("roleId:" + roleId);
        fields.add("roleName:" + roleName);
        fields.add("roleLevel:" + roleLevel);
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("reportCreateRole", fields);
    }

    @Override
    public void reportRoleLevelUp(Context ctx, String gameName, String serverId,
                                 String serverName, String roleId, String roleName,
                                 String roleLevel, ISDK.Callback<String> callback) {
        CoreLog.debug("reportLevelUpRole -> gameName = " + gameName +
                " serverId = " + serverId + " serverName = " + serverName
                + " roleId = " + roleId + " roleName = " + roleName
                + " roleLevel = " + roleLevel);
        RoleInfo.getInstance().setRoleInfo(gameName, serverId, serverName,
                roleId, roleName, roleLevel);
        // Event name levelup; role info is stored first and the online helper is started again,
        // just as create does.
        LogReportControl.reportRoleInfo(ctx, "levelup", callback);
        LogReportControl.startRoleOnlineHelper(ctx);

        List<String> fields = new ArrayList<>();
        fields.add("context:" + (ctx != null
                ? ctx.getClass().getSimpleName() : "Null"));
        fields.add("gameName:" + gameName);
        fields.add("serverId:" + serverId);
        fields.add("serverName:" + serverName);
        fields.add("roleId:" + roleId);
        fields.add("roleName:" + roleName);
        fields.add("roleLevel:" + roleLevel);
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("reportLevelUpRole", fields);
    }

    @Override
    public void reportRoleQuit(Context ctx, String gameName, String serverId,
                               String serverName, String roleId, String roleName,
                               String roleLevel, ISDK.Callback<String> callback) {
        CoreLog.debug("reportQuitRole -> gameName = " + gameName
                + " serverId = " + serverId + " serverName = " + serverName
                + " roleId = " + roleId + " roleName = " + roleName
                + " roleLevel = " + roleLevel);
        RoleInfo.getInstance().setRoleInfo(gameName, serverId, serverName,
                roleId, roleName, roleLevel);
        // Order matters here. The quit event is reported while RoleInfo still holds this role,
        // then the online helper stops, and only then are GAM info and role data cleared, so a
        // later call starts from empty state.
        LogReportControl.reportRoleInfo(ctx, "quit", callback);
        LogReportControl.stopRoleOnlineHelper();
        GamInfoManager.getInstance().clearGamInfo();
        RoleInfo.getInstance().clearRoleData();

        List<String> fields = new ArrayList<>();
        fields.add("context:" + (ctx != null
                ? ctx.getClass().getSimpleName() : "Null"));
        fields.add("gameName:" + gameName);
        fields.add("serverId:" + serverId);
        fields.add("serverName:" + serverName);
        fields.add("roleId:" + roleId);
        fields.add("roleName:" + roleName);
        fields.add("roleLevel:" + roleLevel);
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("reportQuitRole", fields);
    }

    @Override
    public void reportRoleCompleteNewbie(Context ctx, String gameName, String serverId,
                                         String serverName, String roleId, String roleName,
                                         String roleLevel, ISDK.Callback<String> callback) {
        CoreLog.debug("reportCompleteNewbieRole -> gameName = " + gameName
                + " serverId = " + serverId + " serverName = " + serverName
                + " roleId = " + roleId + " roleName = " + roleName
                + " roleLevel = " + roleLevel);
        RoleInfo.getInstance().setRoleInfo(gameName, serverId, serverName,
                roleId, roleName, roleLevel);
        // After the role report, EventControl gets its own completed-newbie call with ctx.
        LogReportControl.reportRoleInfo(ctx, "completenewbie", callback);
        EventControl.reportCompleteNewbieTask(ctx);

        List<String> fields = new ArrayList<>();
        fields.add("context:" + (ctx != null
                ? ctx.getClass().getSimpleName() : "Null"));
        fields.add("gameName:" + gameName);
        fields.add("serverId:" + serverId);
        fields.add("serverName:" + serverName);
        fields.add("roleId:" + roleId);
        fields.add("roleName:" + roleName);
        fields.add("roleLevel:" + roleLevel);
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("reportCompleteNewbieRole", fields);
    }

    @Override
    public void reportRoleJoinGameGuild(Context ctx, String gameName, String serverId,
                                        String serverName, String roleId, String roleName,
                                        String roleLevel, ISDK.Callback<String> callback) {
        CoreLog.debug("reportRoleJoinGameGuild -> gameName = " + gameName
                + " serverId = " + serverId + " serverName = " + serverName
                + " roleId = " + roleId + " roleName = " + roleName
                + " roleLevel = " + roleLevel);
        RoleInfo.getInstance().setRoleInfo(gameName, serverId, serverName,
                roleId, roleName, roleLevel);
        // Event name joingameguild, followed by EventControl.reportJoinGameGuild.
        LogReportControl.reportRoleInfo(ctx, "joingameguild", callback);
        EventControl.reportJoinGameGuild(ctx);

        List<String> fields = new ArrayList<>();
        fields.add("context:" + (ctx != null
                ? ctx.getClass().getSimpleName() : "Null"));
        fields.add("gameName:" + gameName);
        fields.add("serverId:" + serverId);
        fields.add("serverName:" + serverName);
        fields.add("roleId:" + roleId);
        fields.add("roleName:" + roleName);
        fields.add("roleLevel:" + roleLevel);
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("reportRoleJoinGameGuild", fields);
    }

    @Override
    public void reportRoleCompleteAllDailyTask(Context ctx, String gameName, String serverId,
                                               String serverName, String roleId, String roleName,
                                               String roleLevel, ISDK.Callback<String> callback) {
        CoreLog.debug("reportRoleCompleteAllDailyTask -> gameName = "
                + gameName + " serverId = " + serverId + " serverName = " + serverName
                + " roleId = " + roleId + " roleName = " + roleName
                + " roleLevel = " + roleLevel);
        RoleInfo.getInstance().setRoleInfo(gameName, serverId, serverName,
                roleId, roleName, roleLevel);
        // Event name completealldaily, followed by EventControl.reportCompleteDailyTask.
        LogReportControl.reportRoleInfo(ctx, "completealldaily", callback);
        EventControl.reportCompleteDailyTask(ctx);

        List<String> fields = new ArrayList<>();
        fields.add("context:" + (ctx != null
                ? ctx.getClass().getSimpleName() : "Null"));
        fields.add("gameName:" + gameName);
        fields.add("serverId:" + serverId);
        fields.add("serverName:" + serverName);
        fields.add("roleId:" + roleId);
        fields.add("roleName:" + roleName);
        fields.add("roleLevel:" + roleLevel);
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("reportRoleCompleteAllDailyTask", fields);
    }

    @Override
    public String getGameInviteShareLink(Context ctx, String serverId, String serverName,
                                         String roleId, String roleName, String roleLevel,
                                         String callerUid)
    {
        // Returns an empty string unless the game id, user name, serverId, roleId, roleName,
        // roleLevel and callerUid are all non-empty. serverName is neither required nor added to
        // the link. For example, an empty roleLevel returns "" with no log and no snackbar, and
        // ctx is used only for the snackbar.
        String shareLink = "";
        String gameId = GameConfig.getGameId();
        String userId = UserInfoManager.getInstance().getUserName();
        if (!TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(serverId)
                && !TextUtils.isEmpty(roleId) && !TextUtils.isEmpty(roleName)
                && !TextUtils.isEmpty(roleLevel) && !TextUtils.isEmpty(callerUid)) {
            StringBuilder builder = new StringBuilder();
            // Each query part starts with "&", so the download URL is expected to carry its own
            // "?" already. Values are URL-encoded. For example, roleName "A B" goes in as
            // "&role_name=A%20B".
            builder.append(ApiUrls.getDownloadUrl());
            // user_id is filled from UserInfoManager.getUserName, and callerUid goes in as
            // invite_code.
            builder.append("&game_id=").append(Uri.encode(gameId));
            builder.append("&user_id=").append(Uri.encode(userId));
            builder.append("&server_id=").append(Uri.encode(serverId));
            builder.append("&role_id=").append(Uri.encode(roleId));
            builder.append("&role_name=").append(Uri.encode(roleName));
            builder.append("&role_level=").append(Uri.encode(roleLevel));
            builder.append("&invite_code=").append(Uri.encode(callerUid));
            shareLink = builder.toString();
            CoreLog.debug("getGameInviteShareLink -> GameInviteShareLink = " + shareLink);

            List<String> fields = new ArrayList<>();
            fields.add("context:" + (ctx != null
                    ? ctx.getClass().getSimpleName() : "Null"));
            fields.add("serverId:" + serverId);
            fields.add("serverName:" + serverName);
            fields.add("roleId:" + roleId);
            fields.add("roleName:" + roleName);
            fields.add("roleLevel:" + roleLevel);
            fields.add("inviteCode:" + callerUid);
            SdkUtils.showSnackbar("getGameInviteShareLink", fields);
        }
        return shareLink;
    }

    @Override
    public boolean getCurrentRoleVipLevelCompliance() {
        CoreLog.debug("getCurrentRoleVipLevelCompliance");

        List<String> fields = new ArrayList<>();
        SdkUtils.showSnackbar("getCurrentRoleVipLevelCompliance", fields);

        // Reads the flag RoleInfo holds now; this method starts no query, so the value reflects
        // whatever was last stored, for example after reportRoleEnter's TradeFlow.queryRoleVip.
        return RoleInfo.getInstance().isVipCompliance();
    }

    /* SDK 开放设置相关接口 */
    @Override
    public void setCustomerRedPointListener(ISDK.CustomerRedPointListener listener) {
        CoreLog.debug("setCustomerRedPointListener");
        // Registers the listener with RedPointControl; a null listener is passed through too.
        RedPointControl.setRedPointListener(listener);

        List<String> fields = new ArrayList<>();
        SdkUtils.showSnackbar("setCustomerRedPointListener", fields);
    }

    /* SDK 实时翻译相关接口 */
    @Override
    public void translateInit(Context ctx, ISDK.InitListener callback) {
        CoreLog.debug("translateInit");
        // The InitListener goes to TranslateControl unchanged; ctx is not stored here.
        TranslateControl.init(ctx, callback);

        List<String> fields = new ArrayList<>();
        fields.add("context:" + (ctx != null
                ? ctx.getClass().getSimpleName() : "Null"));
        fields.add("listener:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("translateInit", fields);
    }

    @Override
    public void translateText(Context ctx, String[] origin, String code, ISDK.Callback<String[]> callback) {
        CoreLog.debug("translateText");
        // Translation is started before the snackbar text is assembled, so the snackbar never
        // waits on the result.
        TranslateControl.translateText(ctx, origin, code, callback);

        List<String> fields = new ArrayList<>();
        fields.add("context:" + (ctx != null
                ? ctx.getClass().getSimpleName() : "Null"));
        // Joins the entries with a leading comma each, then drops the first character. For
        // example, {"hi","yo"} builds ",hi,yo" and shows "hi,yo". A null array shows an empty
        // entry.
        StringBuilder originText = new StringBuilder();
        if (origin != null) {
            for (String item : origin) {
                originText.append(",").append(item);
            }
        }
        String text = originText.toString();
        // The length check is greater than 1, so a single empty entry builds "," and is shown as
        // "," unchanged, while a single "a" builds ",a" and becomes "a".
        if (text.length() > 1) {
            text = text.substring(1);
        }
        fields.add("textEntry:" + text);
        fields.add("targetLanguageCode:" + code);
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("translateText", fields);
    }

    /* SDK Twitter 相关接口 */
    @Override
    public void twComposeTweets(Activity act, String text, Bitmap image, String[] hashTags,
                                boolean isDarkTheme, ISDK.Callback<String> callback) {
        currentActivity = act;
        CoreLog.debug("twComposeTweets -> text = "
                + text
                + " image = " + (image != null ? image.toString() : "null")
                + " act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));
        TwitterApi.getInstance().composeTweets(
                act, text, image, hashTags, isDarkTheme, callback);

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("text:" + text);
        fields.add("image:" + (image != null ? image.toString() : "null"));
        // Joins the tags with ", " and then trims the final separator. For example, {"a","b"}
        // builds "a, b, " and shows "a, b".
        StringBuilder builder = new StringBuilder();
        if (hashTags != null && hashTags.length > 0) {
            for (String str : hashTags) {
                builder.append(str).append(", ");
            }
        }
        String tags = builder.toString();
        // Trimming needs more than two characters, so a single empty tag leaves ", " as is; null
        // or empty arrays show nothing.
        if (tags.length() > 2) {
            tags = tags.substring(0, tags.length() - 2);
        }
        fields.add("hashTags:" + tags);
        fields.add("isDarkTheme:" + isDarkTheme);
        fields.add("callback:" + (callback != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("twComposeTweets", fields);
    }

    /* SDK Ads 相关接口 */
    @Override
    public boolean advertReady(Activity act, ISDK.AdsListener listener) {
        currentActivity = act;
        CoreLog.debug("AdvertReady -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        fields.add("callback:" + (listener != null ? "NotNull" : "Null"));
        SdkUtils.showSnackbar("advertReady", fields);

        // Returns AdsControl's readiness for act and hands it the listener; the snackbar comes
        // first. Ads are otherwise driven by onPause, onResume and onDestroy.
        return AdsControl.checkAdsReady(act, listener);
    }

    @Override
    public boolean advertShow(Activity act) {
        currentActivity = act;
        CoreLog.debug("AdvertShow -> act = " + (act != null
                ? act.getClass().getSimpleName() : "null"));

        List<String> fields = new ArrayList<>();
        fields.add("act:" + (act != null
                ? act.getClass().getSimpleName() : "Null"));
        SdkUtils.showSnackbar("advertShow", fields);

        // Returns AdsControl.showAd's result for act.
        return AdsControl.showAd(act);
    }

    /* 悬浮球相关接口 */
    @Override
    public void hideFloatBall() {
        CoreLog.debug("hideFloatBall");

        List<String> fields = new ArrayList<>();
        SdkUtils.showSnackbar("hideFloatBall", fields);

        // The snackbar is raised before the ball is hidden; nothing is returned.
        FloatBallControl.hideFloatBall();
    }

    @Override
    public boolean showFloatBall() {
        CoreLog.debug("showFloatBall");

        List<String> fields = new ArrayList<>();
        SdkUtils.showSnackbar("showFloatBall", fields);

        // Returns FloatBallControl's result. The ball is also started and stopped from onResume
        // and onPause, and told about role entry in reportRoleEnter.
        return FloatBallControl.showFloatBall();
    }

    @Override
    public boolean isShowFloatBall() {
        CoreLog.debug("isShowFloatBall");

        List<String> fields = new ArrayList<>();
        SdkUtils.showSnackbar("isShowFloatBall", fields);

        // Reports FloatBallControl's current showing state.
        return FloatBallControl.isFloatBallShowing();
    }

    /* 通知相关接口 */
    @Override
    public boolean sendLocalNotification(Context ctx, int smallIcon, String title,
                                         String message) {
        CoreLog.debug("sendLocalNotification");

        List<String> fields = new ArrayList<>();
        fields.add("context:" + (ctx != null
                ? ctx.getClass().getSimpleName() : "Null"));
        fields.add("smallIconResId:" + smallIcon);
        fields.add("title:" + title);
        fields.add("messageBody:" + message);
        SdkUtils.showSnackbar("sendLocalNotification", fields);

        // smallIcon is a drawable resource id, passed through unchecked. The boolean comes from
        // showNotification, and only a Context is taken, so currentActivity is not touched.
        return NotificationControl.showNotification(ctx, smallIcon, title, message);
    }
}
