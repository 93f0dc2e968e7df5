/*
 * Drives sign-in, sign-out and session upkeep for an Android SDK: it sends each login to the
 * account server, either directly or after a third-party provider step, and then records the user
 * locally. Which providers are offered is kept in static LoginTypes switches.
 * fetchLoginTypeSwitches fills them from the server or from GameConfig defaults, then
 * checkPlatformAvailability turns off any provider whose SDK check fails. Entry points such as
 * loginByType and quickLoginByType clear game and role state, check for a crash bulletin, and hand
 * off to a fresh LoginFlow. Its callbacks turn a provider result into a server request and end in
 * onLoginSuccess or onModelFail. onLoginSuccess stores the user, starts a self-rescheduling token
 * refresh keyed by lastRefreshId, and fires login reports. Logout of a known type resets that id
 * so pending refreshes stop.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.api.AccountApi;
import com.welnemex.sdk.core.api.Misc;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.core.session.GamInfoManager;
import com.welnemex.sdk.core.session.RoleInfo;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.core.store.LaunchState.LoginTypes;
import com.welnemex.sdk.core.thirdparty.amazon.AmazonApi;
import com.welnemex.sdk.core.thirdparty.facebook.FacebookApi;
import com.welnemex.sdk.core.thirdparty.firebase.FirebaseApi;
import com.welnemex.sdk.core.thirdparty.google.GoogleApi;
import com.welnemex.sdk.core.thirdparty.naver.NaverApi;
import com.welnemex.sdk.core.thirdparty.twitter.TwitterApi;
import com.welnemex.sdk.core.thirdparty.wechat.WechatApi;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

public class LoginControl {
    /**
     * Format for provider cancel messages. %1$s takes the provider label, so "Google" gives "User
     * cancels Google login". Each LoginFlow cancel path pairs it with its own error code.
     */
    public final static String CANCEL_MESSAGE_FORMAT = "User cancels %1$s login";
    /**
     * One-shot latch shared by canAutoLogin and isFirstLoginOfType. Each returns true only while
     * it is clear and sets it when doing so, and nothing here clears it. So at most one call
     * across the two methods ever returns true in a process.
     */
    private static boolean loginTypeChecked;
    /**
     * Id of the most recently scheduled token refresh, a millisecond timestamp. A sleeping refresh
     * thread acts only if its own id still matches. Logout sets it to 0, which no timestamp id
     * equals, so pending refreshes are dropped.
     */
    private static long lastRefreshId;

    /**
     * Runs after the switches have been assigned. The checks can only set switches to false, so
     * they never re-enable a provider that the server or config turned off.
     */
    static void checkPlatformAvailability() {
        disableUnavailablePlatforms();
    }

    private static void disableUnavailablePlatforms() {
        // Snapshots the current stack. The one frame picked below is handed to every provider's
        // isClassRun, so all six checks are judged against the same caller.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // frame of the method that called checkPlatformAvailability()
        StackTraceElement element = stackTraceElements[2];
        // Each block clears its switch only when its check returns false, and a switch already
        // false stays false. The guest switch is not checked here and keeps whatever value was
        // assigned.
        boolean sdkPresent = GoogleApi.getInstance().isClassRun(element);
        if (!sdkPresent)
        {
            BlackLog.showLogW(
                    "GoogleApiLogin -> " + sdkPresent + " , So chang to No Open Google");
            LoginTypes.GOOGLE = false;
        }
        sdkPresent = FacebookApi.getInstance().isClassRun(element);
        if (!sdkPresent)
        {
            BlackLog.showLogW(
                    "FacebookApiLogin -> " + sdkPresent + " , So chang to No Open Facebook");
            LoginTypes.FACEBOOK = false;
        }
        sdkPresent = TwitterApi.getInstance().isClassRun(element);
        if (!sdkPresent)
        {
            BlackLog.showLogW(
                    "TwitterApiLogin -> " + sdkPresent + " , So chang to No Open Twitter");
            LoginTypes.TWITTER = false;
        }
        sdkPresent = NaverApi.getInstance().isClassRun(element);
        if (!sdkPresent)
        {
            BlackLog.showLogW("NaverApiLogin -> " + sdkPresent + " , So chang to No Open Naver");
            LoginTypes.NAVER = false;
        }
        sdkPresent = AmazonApi.getInstance().isClassRun(element);
        if (!sdkPresent)
        {
            BlackLog.showLogW(
                    "AmazonApiLogin -> " + sdkPresent + " , So chang to No Open Amazon");
            LoginTypes.AMAZON = false;
        }
        sdkPresent = WechatApi.getInstance().isClassRun(element);
        if (!sdkPresent)
        {
            BlackLog.showLogW("WechatApiLogin -> " + sdkPresent + " , So chang to No Open Wechat");
            LoginTypes.WECHAT = false;
        }


    }


    /**
     * Returns true only on the first call in the process, and only when the stored login type is
     * 9, 1, 2, 3, 4 or 5 (naver, account, facebook, google, guest, twitter per loginTypeName). The
     * latch is set even when the type does not match. For example, a first call with stored type 7
     * returns false and also stops any later isFirstLoginOfType call from returning true.
     */
    public static boolean canAutoLogin(Context ctx) {
        int loginType = AccountControl.getLoginType(ctx);
        if (!loginTypeChecked) {
            loginTypeChecked = true;
            if (loginType == 9
                    || loginType == 1
                    || loginType == 2
                    || loginType == 3
                    || loginType == 4
                    || loginType == 5) {
                return true;
            }
        }
        return false;
    }


    /**
     * Asynchronous: the switches are settled only once onSuccess or onError has run. A cancel
     * leaves the switches unchanged and skips the availability check.
     */
    public static void fetchLoginTypeSwitches(Context ctx) {
        Misc.LoginTypeRequest request = new Misc.LoginTypeRequest(ctx);
        BlackLog.showLogD("getLoginType is called");
        RequestControl.getInstance().request(request, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSuccess(String result) {
                Misc.LoginTypeResponse response = new Misc.LoginTypeResponse(result);
                // Server values are used only when the response reports success and the
                // qualification safety control is off. Otherwise the GameConfig defaults apply,
                // the same ones used after a network error.
                if (response.isSuccess() && !IConfig.getQualificationSafetyControl()) {
                    LoginTypes.GUEST = response.isOpenGuest();
                    LoginTypes.FACEBOOK = response.isOpenFacebook();
                    LoginTypes.GOOGLE = response.isOpenGoogle();
                    LoginTypes.TWITTER = response.isOpenTwitter();
                    LoginTypes.NAVER = response.isOpenNaver();
                    LoginTypes.WECHAT = response.isOpenWechat();
                    LoginTypes.AMAZON = response.isOpenAmazon();
                    BlackLog.showLogD(
                            "LoginType -> Facebook:" + LoginTypes.FACEBOOK
                                    + " Google:" + LoginTypes.GOOGLE
                                    + " Twitter:" + LoginTypes.TWITTER
                                    + " Naver:" + LoginTypes.NAVER
                                    + " Guest:" + LoginTypes.GUEST
                                    + " Wechat:" + LoginTypes.WECHAT
                                    + " Amazon:" + LoginTypes.AMAZON
                    );
                } else {
                    LoginTypes.GUEST = GameConfig.getLoginTypeSwitchGuest();
                    LoginTypes.FACEBOOK = GameConfig.getLoginTypeSwitchFacebook();
                    LoginTypes.GOOGLE = GameConfig.getLoginTypeSwitchGoogle();
                    LoginTypes.TWITTER = GameConfig.getLoginTypeSwitchTwitter();
                    LoginTypes.NAVER = GameConfig.getLoginTypeSwitchNaver();
                    LoginTypes.WECHAT = GameConfig.getLoginTypeSwitchWechat();
                    LoginTypes.AMAZON = GameConfig.getLoginTypeSwitchAmazon();
                    BlackLog.showLogI("LoginType -> Facebook:" + LoginTypes.FACEBOOK
                            + " Google:" + LoginTypes.GOOGLE
                            + " Twitter:" + LoginTypes.TWITTER
                            + " Naver:" + LoginTypes.NAVER
                            + " Guest:" + LoginTypes.GUEST
                            + " Wechat:" + LoginTypes.WECHAT
                            + " Amazon:" + LoginTypes.AMAZON);

                }
                // Runs after either branch, so a provider switched on by the server or by config
                // is still turned off when its SDK check fails.
                LoginControl.checkPlatformAvailability();
            }

            @Override
            public void onError(ErrorInfo error) {
                LoginTypes.GUEST = GameConfig.getLoginTypeSwitchGuest();
                LoginTypes.FACEBOOK = GameConfig.getLoginTypeSwitchFacebook();
                LoginTypes.GOOGLE = GameConfig.getLoginTypeSwitchGoogle();
                LoginTypes.TWITTER = GameConfig.getLoginTypeSwitchTwitter();
                LoginTypes.NAVER = GameConfig.getLoginTypeSwitchNaver();
                LoginTypes.WECHAT = GameConfig.getLoginTypeSwitchWechat();
                LoginTypes.AMAZON = GameConfig.getLoginTypeSwitchAmazon();
                // Same defaults and check as the rejected-response branch, so a transport error
                // and a server rejection leave the switches in the same state, only without the
                // log line.
                LoginControl.checkPlatformAvailability();

            }
        });
    }

    /**
     * Only a current session of type 4 (guest in loginTypeName) gets the upgrade dialog. Any other
     * type reports ERROR_NOT_GUEST_ACCOUNT, and only when a callback was given; with a null
     * callback nothing happens.
     */
    public static void showLoginTypeDialog(Activity act, ISDK.Callback<String> callback) {
        int loginType = UserInfoManager.getInstance().getLoginType();
        if (4 == loginType) {
            LoginDialog.create(act)
                    .guestUpgrade(callback)
                    .show();
        } else {
            if (callback != null) {
                callback.onError(ErrorCodes.ERROR_NOT_GUEST_ACCOUNT);
            }
        }
    }

    /**
     * True only when the stored type equals loginType and the latch is still clear. A mismatch
     * leaves the latch clear: a call for 2 with stored type 3 returns false, and a later call for
     * 3 can still return true. The do*Login methods use true to take the provider's quick-login
     * path instead of the full sign-in.
     */
    public static boolean isFirstLoginOfType(Context ctx, int loginType) {
        int prevLoginType = AccountControl.getLoginType(ctx);
        if (!loginTypeChecked) {
            if (prevLoginType == loginType) {
                loginTypeChecked = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a thread that sleeps delayTime ms and then sends a token refresh, but only if
     * lastRefreshId still equals refreshId, meaning no newer schedule or logout has happened
     * meanwhile. Each result schedules the next refresh through this same method under a fresh
     * timestamp id, so only the newest scheduled thread ever acts.
     */
    private static void scheduleTokenRefresh(Context ctx, long refreshId, long delayTime) {
        BlackLog.showLogD(
                "refreshToken -> LoginControl.refreshId:" + lastRefreshId + " refreshId:"
                        + refreshId + " delayTime:" + delayTime	);
        // Recording the id before the thread starts is what makes any older sleeping thread see a
        // mismatch and skip its request.
        lastRefreshId = refreshId;
        final long aRefreshId = refreshId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt only shortens the sleep. The id check below still runs, so an
                    // interrupted thread may refresh early.
                    Thread.sleep(delayTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Example: a refresh scheduled with id 1000, then a new login schedules id 2000.
                // When the first thread wakes, lastRefreshId is 2000, so it logs the mismatch and
                // exits without a request.
                if (lastRefreshId == aRefreshId) {
                    AccountApi.TokenRefreshRequest request =
                            new AccountApi.TokenRefreshRequest(ctx);
                    RequestControl.getInstance().request(request, new ISDK.Callback<String>() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onSuccess(String result) {
                            AccountApi.TokenResponse tokenResponse = new AccountApi.TokenResponse(result);
                            String msg;
                            // On success the next refresh waits 90 minutes (90 * 60 * 1000 =
                            // 5,400,000 ms). A rejected response only logs, so the chain stops
                            // there until the next login schedules a new one.
                            if (tokenResponse.isSuccess()) {
                                scheduleTokenRefresh(ctx, System.currentTimeMillis(), 90 * 60 * 1000);
                            } else {
                                msg = "refreshToken -> LoginControl.refreshId:" + lastRefreshId + " Fail~";
                                BlackLog.showLogE(msg);
                            }
                        }

                        @Override
                        public void onError(ErrorInfo error) {
                            // A network error retries sooner, after 5 minutes (300,000 ms), again
                            // under a fresh id.
                            scheduleTokenRefresh(ctx, System.currentTimeMillis(), 5 * 60 * 1000);
                        }
                    });
                } else {
                    BlackLog.showLogE("refreshToken -> LoginControl.refreshId:" + lastRefreshId + " != Thread.refreshId:"
                            + aRefreshId);
                }
            }
        }).start();

    }

    /**
     * Uses the stored login type, so it signs out of the provider used for the last saved login
     * rather than one passed in.
     */
    public static void logoutCurrentUser(Activity act) {
        int currentType = AccountControl.getLoginType(act);
        logoutByUserType(act, currentType);
    }


    /**
     * Signs out of the provider SDK matching the type code, then zeroes lastRefreshId to stop the
     * refresh chain. Types 1, 4 and 6 make no provider call but still stop the chain. Any unlisted
     * code returns early and leaves the chain running.
     */
    public static void logoutByUserType(Activity act, int userType) {
        CustomLog.showLogI("LoginControl -> logout userType:" + userType);
        switch (userType) {
            case 2:
                FacebookApi.getInstance().logOut();
                break;
            case 3:
                GoogleApi.getInstance().logOut(act);
                break;
            case 4:
            case 6:
                break;
            case 5:
                TwitterApi.getInstance().logOut();
                break;
            case 9:
                NaverApi.getInstance().logOut(act);
                break;
            case 7:
                AmazonApi.getInstance().signOut(act);
                break;
            case 1:
                break;
            default:
                return;
        }

        // Ids are current-time timestamps and never zero, so a sleeping refresh thread sees a
        // mismatch when it wakes and gives up.
        lastRefreshId = 0;
    }




    /**
     * Clears cached game and role info and stops the role-online helper before anything is shown,
     * so a new session starts without the previous role's data. If checkCrashBulletin returns
     * true, no login dialog is opened here.
     */
    public static void showLoginDialog(Activity act, ISDK.Callback<String> callback) {
        GamInfoManager.getInstance().clearGamInfo();
        RoleInfo.getInstance().clearRoleData();
        LogReportControl.stopRoleOnlineHelper();
        if (!BulletinControl.checkCrashBulletin(act, callback)) {
            LoginDialog.create(act)
                    .login(callback)
                    .show();
        }
    }

    /**
     * Maps the names produced by loginTypeName back to their type codes. An unknown name does
     * nothing, so the refresh chain also keeps running.
     */
    public static void logoutByLoginType(Activity act, String type) {
        CustomLog.showLogI("LoginControl -> logout loginType:" + type);
        switch (type) {
            case "account":
                logoutByUserType(act, 1);
                break;
            case "guest":
                logoutByUserType(act, 4);
                break;
            case "facebook":
                logoutByUserType(act, 2);
                break;
            case "google":
                logoutByUserType(act, 3);
                break;
            case "twitter":
                logoutByUserType(act, 5);
                break;
            case "naver":
                logoutByUserType(act, 9);
                break;
            case "amazon":
                logoutByUserType(act, 7);
                break;
            case "wechat":
                logoutByUserType(act, 6);
                break;
            default:
                break;
        }
    }

    /**
     * Same reset and bulletin check as showLoginDialog. "account" opens the account-login dialog
     * and each provider name starts a new LoginFlow. "guest" and any unrecognised name fall
     * through to a guest login, so an unexpected type still logs in as guest.
     */
    public static void loginByType(Activity act, String type, ISDK.Callback<String> callback) {
        GamInfoManager.getInstance().clearGamInfo();
        RoleInfo.getInstance().clearRoleData();
        LogReportControl.stopRoleOnlineHelper();
        if (!BulletinControl.checkCrashBulletin(act, callback)) {
            switch (type) {
                case "account":
                    LoginDialog.create(act)
                            .accountLogin(callback)
                            .show();
                    break;
                case "facebook":
                    new LoginFlow().doFacebookLogin(act, callback);
                    break;
                case "google":
                    new LoginFlow().doGoogleLogin(act, callback);
                    break;
                case "twitter":
                    new LoginFlow().doTwitterLogin(act, callback);
                    break;
                case "naver":
                    new LoginFlow().doNaverLogin(act, callback);
                    break;
                case "wechat":
                    new LoginFlow().doWechatLogin(act, callback);
                    break;
                case "amazon":
                    new LoginFlow().doAmazonLogin(act, callback);
                    break;
                case "guest":
                default:
                    new LoginFlow().doGuestLogin(act, callback);
                    break;

            }
        }
    }

    /**
     * Unlike loginByType, game and role state is cleared only when forSwitchAccount is true.
     * "account" replays the last saved credentials, and facebook, google, twitter and naver use
     * their quick-login calls. wechat and amazon run their normal login, since they have no quick
     * variant, and anything else logs in as guest.
     */
    public static void quickLoginByType(Activity act, String type, ISDK.Callback<String> callback, boolean forSwitchAccount) {
        if (forSwitchAccount) {
            GamInfoManager.getInstance().clearGamInfo();
            RoleInfo.getInstance().clearRoleData();
            LogReportControl.stopRoleOnlineHelper();
        }
        if (!BulletinControl.checkCrashBulletin(act, callback)) {
            switch (type) {
                case "account":
                    new LoginFlow().doSdkQuickLogin(act, callback);
                    break;
                case "facebook":
                    new LoginFlow().doFacebookQuickLogin(act, callback);
                    break;
                case "google":
                    new LoginFlow().doGoogleQuickLogin(act, callback);
                    break;
                case "twitter":
                    new LoginFlow().doTwitterQuickLogin(act, callback);
                    break;
                case "naver":
                    new LoginFlow().doNaverQuickLogin(act, callback);
                    break;
                case "wechat":
                    new LoginFlow().doWechatLogin(act, callback);
                    break;
                case "amazon":
                    new LoginFlow().doAmazonLogin(act, callback);
                    break;
                case "guest":
                default:
                    new LoginFlow().doGuestLogin(act, callback);
                    break;
            }
        }
    }

    /**
     * Reports device activation before the usual reset and bulletin check. When GameConfig enables
     * the app-guest terms popup, the stored flag defaults to false, so the terms prompt shows on
     * each attempt until the user accepts once.
     */
    public static void loginAsAppGuest(final Activity act, final ISDK.Callback<String> callback) {
        LogReportControl.activeDevice(act);
        GamInfoManager.getInstance().clearGamInfo();
        RoleInfo.getInstance().clearRoleData();
        LogReportControl.stopRoleOnlineHelper();
        if (!BulletinControl.checkCrashBulletin(act, callback)) {
            if (GameConfig.getAppGuestTermPopupControl()) {
                boolean appUserReadTremConfirm = PrefsStore.getBoolean(act, "App_User_Read_Trem_Confirm", false);
                if (appUserReadTremConfirm) {
                    new LoginFlow().doAppGuestLogin(act, callback);
                } else {
                    // If the prompt reports an error, it is forwarded to the caller and no login
                    // starts. A cancel starts no login and sends the caller nothing at all.
                    PromptDialog.getInstance(act).showActionWithCallback("prompt_app_user_terms", new ISDK.Callback<String>() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onSuccess(String result) {
                            // Acceptance is stored before the login request, so the prompt stays
                            // dismissed even if this login then fails.
                            PrefsStore.putBoolean(act, "App_User_Read_Trem_Confirm", true);
                            new LoginFlow().doAppGuestLogin(act, callback);
                        }

                        @Override
                        public void onError(ErrorInfo error) {
                            if (callback != null) {
                                callback.onError(error);
                            }
                        }
                    }).show();
                }
            } else {
                new LoginFlow().doAppGuestLogin(act, callback);
            }
        }
    }


    /**
     * Copies the server's user record into UserInfoManager and persistent storage, then restarts
     * the refresh chain and fires the login reports. LoginFlow supplies non-null account and
     * password only from doSdkQuickLogin; every other path passes null.
     */
    public static void onLoginSuccess(Context ctx, AccountApi.UserInfoResponse res,
                                      String account, String password)
    {
        String userId = res.getUserId();
        int userType = res.getUserType();
        String nickName = res.getNickName();
        String bindMail = res.getBindMail();
        String bindPhone = res.getBindPhone();
        String bindGiftCert = res.getBindGiftCert();
        // Tags Crashlytics reports with the user id so later crash reports carry this user.
        FirebaseApi.getInstance().setCrashlyticsUserIdentifier(userId);
        UserInfoManager.getInstance().setUserName(userId);
        UserInfoManager.getInstance().setToken(res.getToken());
        UserInfoManager.getInstance().setLoginType(userType);
        UserInfoManager.getInstance().setNickName(nickName);
        UserInfoManager.getInstance().setBindMail(bindMail);
        UserInfoManager.getInstance().setBindPhone(bindPhone);
        UserInfoManager.getInstance().setBindGiftCert(bindGiftCert);
        AccountControl.saveLoginSuccess(ctx, userType, nickName);
        AccountControl.saveLastLoginUserId(ctx, userId);
        // Only type 1 (account) logins store credentials. Other types leave any previously saved
        // account and password untouched.
        if (userType == 1) {
            AccountControl.saveAccountPassword(ctx, account, password);
            AccountControl.saveLastLoginAccount(ctx, account, password);
        }

        // A fresh timestamp id replaces any earlier chain, so logging in again while a refresh is
        // pending leaves only this one active. The first refresh comes 90 minutes after login.
        scheduleTokenRefresh(ctx, System.currentTimeMillis(), 90 * 60 * 1000);
        // Start report;
        BlackLog.showLogI("SDK LOGIN REPORT STATE");
        // sdk_login report
        LogReportControl.reportFirebasePushToken(ctx);
        EventControl.reportRegisterGameAccount(ctx);
        EventControl.reportLoginTwiceWithin5Days(ctx);
        EventControl.reportLoginAfter7Days(ctx);
        EventControl.reportFiveLoginsInDay(ctx);
        BlackLog.showLogI("SDK LOGIN REPORT END");
        LogReportControl.reRequestStoredReports(ctx);
        AccountControl.fetchAccountInfo(ctx);
    }

    /**
     * Clears the session's user info only when hasError is true; false leaves it unchanged.
     */
    public static void clearUserData(boolean hasError) {
        if (hasError) {
            UserInfoManager.getInstance().clearUserInfo();
        }
    }


    /**
     * Inverse of the name-to-code mapping in logoutByLoginType. Any code not listed, such as 0 or
     * 8, maps to "guest", which matches the guest fallback in loginByType.
     */
    public static String loginTypeName(int loginType) {
        switch (loginType) {
            case 1:
                return "account";
            case 2:
                return "facebook";
            case 3:
                return "google";
            case 4:
                return "guest";
            case 5:
                return "twitter";
            case 9:
                return "naver";
            case 6:
                return "wechat";
            case 7:
                return "amazon";
        }
        return "guest";
    }

    /**
     * Holds one login attempt. A do*Login method stores the activity, callback and credentials in
     * fields, and executeLogin, onModelFail and onModelSuccess read them when the async result
     * arrives. Each entry point creates a new instance, so attempts do not share these fields; a
     * second do* call on the same instance overwrites them.
     */
    private static class LoginFlow {
        private final String defaultValue = "";
        private Activity activity;
        private ISDK.Callback<String> callback;
        /**
         * Passed to onLoginSuccess, which stores them only for type 1 users. doSdkQuickLogin is
         * the only path that fills them; all others reset them to null.
         */
        private String savedAccount;
        private String savedPassword;

        /**
         * Sends the request and funnels every outcome into onModelSuccess or onModelFail. A cancel
         * becomes ERROR_USER_CANCEL, a parsed but unsuccessful response passes its own error, and
         * a transport error passes through unchanged.
         */
        private void executeLogin(BaseEntity.Request request) {

            BlackLog.showLogD("", "executeLogin() is called");
            RequestControl.getInstance().request(request, new ISDK.Callback<String>() {
                @Override
                public void onCancel() {
                    // A cancelled request is reported as a failure, so the caller's onError
                    // receives it, not onCancel.
                    onModelFail(ErrorCodes.ERROR_USER_CANCEL);
                }

                @Override
                public void onSuccess(String result) {
                    AccountApi.UserInfoResponse res = new AccountApi.UserInfoResponse(result);
                    if (res.isSuccess()) {
                        onModelSuccess(res);
                    } else {
                        onModelFail(res.getError());
                    }
                }

                @Override
                public void onError(ErrorInfo error) {
                    onModelFail(error);
                }
            });
        }



        /**
         * The provider step returns a string that is sent to the server in a GuestBaseRequest
         * tagged "amazon". A cancel becomes error -1006 with the formatted cancel message. An
         * error becomes -1006 with the error's text, or "Null" when the error is null. The other
         * provider methods follow this same pattern with their own tag and code.
         */
        public void doAmazonLogin(final Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD("", "doAmazonLogin() is called");
            activity = act;
            this.callback = callback;
            savedAccount = null;
            savedPassword = null;
            AmazonApi.getInstance().startLogin(act, new ISDK.Callback<String>() {
                @Override
                public void onCancel() {
                    String cancelMsg = String.format(CANCEL_MESSAGE_FORMAT, "Amazon");
                    onModelFail(new ErrorInfo(-1006, cancelMsg));
                }

                @Override
                public void onSuccess(String result) {
                    AccountApi.GuestBaseRequest request = new AccountApi.GuestBaseRequest(act,
                            "amazon", result);
                    executeLogin(request);
                }

                @Override
                public void onError(ErrorInfo error) {
                    onModelFail(new ErrorInfo(-1006, error != null ? error.toString() : "Null"));
                }
            });
        }

        /**
         * Skips any provider step and sends the app-guest form of GuestBaseRequest (the true flag)
         * straight to the server.
         */
        public void doAppGuestLogin(final Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD("", "doAppGuestLogin() is called");
            activity = act;
            this.callback = callback;
            savedAccount = null;
            savedPassword = null;
            AccountApi.GuestBaseRequest request = new AccountApi.GuestBaseRequest(act, true);
            executeLogin(request);
        }

        /**
         * Takes the quick-login path when isFirstLoginOfType reports stored type 2 (facebook) with
         * the latch still clear; otherwise runs the full provider sign-in. Failures carry -1003.
         */
        public void doFacebookLogin(final Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD("", "doFacebookLogin() is called");
            activity = act;
            this.callback = callback;
            savedAccount = null;
            savedPassword = null;
            boolean isFirstLogin = LoginControl.isFirstLoginOfType(act, 2);
            if (isFirstLogin) {
                doFacebookQuickLogin(act, callback);
            } else {
                FacebookApi.getInstance().startLogin(act, new ISDK.Callback<String>() {
                    @Override
                    public void onCancel() {
                        // A cancel while the Facebook SDK still reports a logged-in session is not
                        // passed to the caller. Instead it logs out, waits one second on a new
                        // thread and reruns this method. The latch and stored type are unchanged
                        // by then, so the rerun goes through the full sign-in again.
                        if (FacebookApi.getInstance().isLogin()) {
                            FacebookApi.getInstance().logOut();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(1000);
                                        doFacebookLogin(act,
                                                callback);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }).start();
                        } else {
                            String cancelMsg = String.format(CANCEL_MESSAGE_FORMAT, "Facebook");
                            onModelFail(new ErrorInfo(-1003, cancelMsg));
                        }

                    }

                    @Override
                    public void onSuccess(String result) {
                        AccountApi.GuestBaseRequest request = new AccountApi.GuestBaseRequest(act,
                                "facebook", result);
                        executeLogin(request);
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        onModelFail(new ErrorInfo(-1003, error != null ? error.toString() : "Null"));
                    }
                });
            }
        }

        /**
         * Same result handling and -1003 code as doFacebookLogin, but calls the provider's
         * quickLogin and has no logged-in retry on cancel.
         */
        public void doFacebookQuickLogin(final Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD("", "doFacebookQuickLogin() is called");
            activity = act;
            this.callback = callback;
            savedAccount = null;
            savedPassword = null;
            FacebookApi.getInstance().quickLogin(act, new ISDK.Callback<String>() {
                @Override
                public void onCancel() {
                    String cancelMsg = String.format(CANCEL_MESSAGE_FORMAT, "Facebook");
                    onModelFail(new ErrorInfo(-1003, cancelMsg));
                }

                @Override
                public void onSuccess(String result) {
                    AccountApi.GuestBaseRequest request = new AccountApi.GuestBaseRequest(act,
                            "facebook", result);
                    executeLogin(request);
                }

                @Override
                public void onError(ErrorInfo error) {
                    onModelFail(new ErrorInfo(-1003, error != null ? error.toString() : "Null"));
                }
            });
        }

        /**
         * Chooses quick or full sign-in using type 3 (google), as doFacebookLogin does with type
         * 2. Failures carry -1004.
         */
        public void doGoogleLogin(final Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD("", "doGoogleLogin() is called");
            activity = act;
            this.callback = callback;
            savedAccount = null;
            savedPassword = null;
            boolean isFirstLogin = LoginControl.isFirstLoginOfType(act, 3);
            if (isFirstLogin) {
                doGoogleQuickLogin(act, callback);
            } else {
                GoogleApi.getInstance().startLogin(act, new ISDK.Callback<String>() {
                    @Override
                    public void onCancel() {
                        String cancelMsg = String.format(CANCEL_MESSAGE_FORMAT, "Google");
                        onModelFail(new ErrorInfo(-1004, cancelMsg));
                    }

                    @Override
                    public void onSuccess(String result) {
                        AccountApi.GuestBaseRequest request = new AccountApi.GuestBaseRequest(act,
                                "google", result);
                        executeLogin(request);
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        onModelFail(new ErrorInfo(-1004, error != null ? error.toString() : "Null"));
                    }
                });
            }

        }

        /**
         * Quick variant of doGoogleLogin with the same "google" tag and -1004 code.
         */
        public void doGoogleQuickLogin(final Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD("", "doGoogleQuickLogin() is called");
            activity = act;
            this.callback = callback;
            savedAccount = null;
            savedPassword = null;
            GoogleApi.getInstance().quickLogin(act, new ISDK.Callback<String>() {
                @Override
                public void onCancel() {
                    String cancelMsg = String.format(CANCEL_MESSAGE_FORMAT, "Google");
                    onModelFail(new ErrorInfo(-1004, cancelMsg));
                }

                @Override
                public void onSuccess(String result) {
                    AccountApi.GuestBaseRequest request = new AccountApi.GuestBaseRequest(act,
                            "google", result);
                    executeLogin(request);
                }

                @Override
                public void onError(ErrorInfo error) {
                    onModelFail(new ErrorInfo(-1004, error != null ? error.toString() : "Null"));
                }
            });
        }


        /**
         * Sends a plain guest request with no provider step. It is reached for "guest" and for any
         * unrecognised type name.
         */
        public void doGuestLogin(Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD("", "doGuestLogin() is called");
            activity = act;
            this.callback = callback;
            savedAccount = null;
            savedPassword = null;
            BaseEntity.Request request = new AccountApi.GuestBaseRequest(act);
            executeLogin(request);
        }

        /**
         * Chooses quick or full sign-in using type 9 (naver). Failures carry -1008.
         */
        public void doNaverLogin(final Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD("", "doNaverLogin() is called");
            activity = act;
            this.callback = callback;
            savedAccount = null;
            savedPassword = null;
            boolean isFirstLogin = LoginControl.isFirstLoginOfType(act, 9);
            if (isFirstLogin) {
                doNaverQuickLogin(act, callback);
            } else {
                NaverApi.getInstance().startLogin(act, new ISDK.Callback<String>() {
                    @Override
                    public void onCancel() {
                        String cancelMsg = String.format(CANCEL_MESSAGE_FORMAT, "Naver");
                        onModelFail(new ErrorInfo(-1008, cancelMsg));
                    }

                    @Override
                    public void onSuccess(String result) {
                        AccountApi.GuestBaseRequest request = new AccountApi.GuestBaseRequest(act,
                                "naver", result);
                        executeLogin(request);
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        onModelFail(new ErrorInfo(-1008, error != null ? error.toString() : "Null"));
                    }
                });
            }
        }

        /**
         * Quick variant of doNaverLogin with the same "naver" tag and -1008 code.
         */
        public void doNaverQuickLogin(final Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD("", "doNaverQuickLogin() is called");
            activity = act;
            this.callback = callback;
            savedAccount = null;
            savedPassword = null;
            NaverApi.getInstance().quickLogin(act, new ISDK.Callback<String>() {
                @Override
                public void onCancel() {
                    String cancelMsg = String.format(CANCEL_MESSAGE_FORMAT, "Naver");
                    onModelFail(new ErrorInfo(-1008, cancelMsg));
                }

                @Override
                public void onSuccess(String result) {
                    AccountApi.GuestBaseRequest request = new AccountApi.GuestBaseRequest(act,
                            "naver", result);
                    executeLogin(request);
                }

                @Override
                public void onError(ErrorInfo error) {
                    onModelFail(new ErrorInfo(-1008, error != null ? error.toString() : "Null"));
                }
            });
        }

        /**
         * Replays the last saved account and password as a password login and keeps them in the
         * fields. On success, onLoginSuccess can then save them again for a type 1 user.
         */
        public void doSdkQuickLogin(Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD("", "doSdkQuickLogin() is called");
            activity = act;
            this.callback = callback;
            savedAccount = AccountControl.getLastLoginAccount(act);
            savedPassword = AccountControl.getLastLoginPassword(act);
            BaseEntity.Request request = new AccountApi.PasswordLoginRequest(act, savedAccount, savedPassword);
            executeLogin(request);
        }


        /**
         * Chooses quick or full sign-in using type 5 (twitter). Failures carry -1007.
         */
        public void doTwitterLogin(final Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD("", "doTwitterLogin() is called");
            activity = act;
            this.callback = callback;
            savedAccount = null;
            savedPassword = null;
            boolean isFirstLogin = LoginControl.isFirstLoginOfType(act, 5);
            if (isFirstLogin) {
                doTwitterQuickLogin(act, callback);
            } else {
                TwitterApi.getInstance().startLogin(act, new ISDK.Callback<String>() {
                    @Override
                    public void onCancel() {
                        String cancelMsg = String.format(CANCEL_MESSAGE_FORMAT, "Twitter");
                        onModelFail(new ErrorInfo(-1007, cancelMsg));
                    }

                    @Override
                    public void onSuccess(String result) {
                        AccountApi.GuestBaseRequest request = new AccountApi.GuestBaseRequest(act,
                                "twitter", result);
                        executeLogin(request);

                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        onModelFail(new ErrorInfo(-1007, error != null ? error.toString() : "Null"));
                    }
                });
            }
        }


        /**
         * Quick variant of doTwitterLogin with the same "twitter" tag and -1007 code.
         */
        public void doTwitterQuickLogin(final Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD("", "doTwitterQuickLogin() is called");
            activity = act;
            this.callback = callback;
            savedAccount = null;
            savedPassword = null;
            TwitterApi.getInstance().quickLogin(act, new ISDK.Callback<String>() {
                @Override
                public void onCancel() {
                    String cancelMsg = String.format(CANCEL_MESSAGE_FORMAT, "Twitter");
                    onModelFail(new ErrorInfo(-1007, cancelMsg));
                }

                @Override
                public void onSuccess(String result) {
                    AccountApi.GuestBaseRequest request = new AccountApi.GuestBaseRequest(act,
                            "twitter", result);
                    executeLogin(request);

                }

                @Override
                public void onError(ErrorInfo error) {
                    onModelFail(new ErrorInfo(-1007, error != null ? error.toString() : "Null"));
                }
            });
        }

        /**
         * Has no first-login check and no quick variant; quickLoginByType calls this same method.
         * Failures carry -1005.
         */
        public void doWechatLogin(final Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD("", "doWechatLogin() is called");
            activity = act;
            this.callback = callback;
            savedAccount = null;
            savedPassword = null;
            WechatApi.getInstance().startLogin(act, new ISDK.Callback<String>() {
                @Override
                public void onCancel() {
                    String cancelMsg = String.format(CANCEL_MESSAGE_FORMAT, "Wechat");
                    onModelFail(new ErrorInfo(-1005, cancelMsg));
                }

                @Override
                public void onSuccess(String result) {
                    AccountApi.GuestBaseRequest request = new AccountApi.GuestBaseRequest(act,
                            "wechat", result);
                    executeLogin(request);
                }

                @Override
                public void onError(ErrorInfo error) {
                    onModelFail(new ErrorInfo(-1005, error != null ? error.toString() : "Null"));
                }
            });
        }


        /**
         * Shows one user-facing notice chosen by the error state, then always passes the error to
         * the callback and reports it. A no-response state toasts the network-error string and a
         * user cancel is only logged. State 102 shows the invalid_username_or_password prompt, and
         * anything else toasts the error's own message. The activity comes from the do* method
         * that started the attempt.
         */
        public void onModelFail(ErrorInfo error) {
            if (ErrorCodes.CODE_NO_RESPONSE == error.getState()) {
                BlackLog.showLogE("response is null");
                CustomLog.Toast(activity, R.string.vsdk_network_error);
            } else if (ErrorCodes.CODE_USER_CANCEL == error.getState()) {
                BlackLog.showLogE("user cancel the task");
            } else if (102 == error.getState()) {
                PromptDialog.getInstance(activity).showAction("invalid_username_or_password")
                .show();
            } else {
                CustomLog.Toast(activity, error.getMsg());
            }
            clearUserData(false);
            if (callback != null) {
                callback.onError( error);
            }
            LogReportControl.reportUserLoginError(activity, error);
        }

        /**
         * Saves the session through onLoginSuccess before the caller hears of it, so the token is
         * already stored when the callback receives it. The float ball and bulletin steps run only
         * when a callback was supplied.
         */
        public void onModelSuccess(AccountApi.UserInfoResponse module) {
            onLoginSuccess(activity, module, savedAccount, savedPassword);
            if (callback != null) {
                callback.onSuccess( module.getToken());
                FloatBallControl.afterLogin();
                BulletinControl.showBulletinIfNeeded(activity);
            }
        }
    }



    public static void init() {
    }
}
