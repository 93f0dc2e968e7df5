/*
 * Wraps the Naver OAuth login library as a lazily created singleton. Each public entry first asks
 * isClassRun whether the library classes can be loaded and returns early when they cannot,
 * reporting ERROR_NAVER_MISSING_FRAME where a callback is given. init must run first so OAuthLogin
 * holds the client id and secret. After that, startLogin opens the Naver login screen and
 * LoginHandler turns its outcome into a callback, quickLogin refreshes the stored token on a
 * worker thread, and logOut drops the stored token on a worker thread.
 */
package com.welnemex.sdk.core.thirdparty.naver;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.google.gson.Gson;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.welnemex.sdk.core.base.ClassRunChecker;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.core.store.StoragePaths;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

public class NaverApi extends ClassRunChecker {

    public static final String TAG = "NaverApi";

    private static NaverApi instance;

    private NaverApi() { }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test keeps two threads that both saw null from building two instances.
     */
    public static NaverApi getInstance() {
        if(null == instance) {
            synchronized (NaverApi.class) {
                if(null == instance) {
                    instance = new NaverApi();
                }
            }
        }
        return instance;
    }

    public  void init(Context context) {

        // The base class init runs before the class check, so it happens even when the Naver
        // library is absent.
        super.init();

        if(!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }

        BlackLog.showLogD(TAG, "OAuthLogin.getVersion() = " + OAuthLogin.getVersion());

        // Registers the app's Naver client id and secret and the label "Naver Account" with the
        // library; the later OAuthLogin calls in this class rely on this setup.
        OAuthLogin.getInstance().init(context,
                GameConfig.getNaverClientId(),
                GameConfig.getNaverClientSecret(),
                "Naver Account");

        OAuthLogin.getInstance().showDevelopersLog(StoragePaths.debugMode);
    }

    @Override
    public boolean isClassRun(StackTraceElement ele, Class... classes) {
        try {

            // Naming OAuthLogin and Gson here can itself fail when either library is not packaged;
            // the catch below turns that NoClassDefFoundError, or any Exception, into false.
            return super.isClassRun(ele, OAuthLogin.class, Gson.class);

        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, e.toString());
        }

        return false;
    }

    public void logOut(final Activity act) {

        if(!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }

        BlackLog.showLogD(TAG, "logOut() ");
        // With no stored access token there is nothing to revoke, so no thread is started.
        if (TextUtils.isEmpty(OAuthLogin.getInstance().getAccessToken(act))) {
            return;
        }

        //网络操作需要在分线程中
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Both logout and logoutAndDeleteToken are called, but only the second one's
                // boolean result is checked; on false the library's last error code and
                // description are logged.
                OAuthLogin.getInstance().logout(act);

                boolean isRemove = OAuthLogin.getInstance().logoutAndDeleteToken(act);
                if (isRemove) {
                    BlackLog.showLogD(TAG, "logOut logoutAndDeleteToken -> success");
                } else {
                    String errorCode = String.valueOf(OAuthLogin.getInstance().getLastErrorCode(act));
                    String errorDesc = OAuthLogin.getInstance().getLastErrorDesc(act);
                    BlackLog.showLogE(TAG, "logOut logoutAndDeleteToken -> errorCode:" + errorCode + " errorDesc:" + errorDesc);
                }

            }
        }).start();
    }

    public void quickLogin(final Activity act, final ISDK.Callback<String> callback) {

        if(!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if(null != callback) {
                callback.onError(ErrorCodes.ERROR_NAVER_MISSING_FRAME);
            }
            return;
        }

        BlackLog.showLogD(TAG, "quickLogin() called in the thread " + Thread.currentThread().getId());

        // Null arguments end the call after a log line and invoke no callback at all, unlike the
        // missing-library case above.
        if (null == act || null == callback) {
            BlackLog.showLogE(TAG, "quickLogin() called with null arguments");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The callback runs on this new thread, not on the thread that called quickLogin.
                // A null or empty refreshed token counts as failure.
                String token = OAuthLogin.getInstance().refreshAccessToken(act);
                if(TextUtils.isEmpty(token)) {
                    callback.onError(ErrorCodes.ERROR_NAVER_AUTH);
                } else {
                    callback.onSuccess(token);
                }
            }
        }).start();

    }

    public void startLogin(Activity act, final ISDK.Callback<String> callback) {

        if(!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if(null != callback) {
                callback.onError(ErrorCodes.ERROR_NAVER_MISSING_FRAME);
            }
            return;
        }

        BlackLog.showLogD(TAG, "startLogin() called in the thread " + Thread.currentThread().getId());

        if (null == act || null == callback) {
            BlackLog.showLogE(TAG, "startLogin() called with null arguments");
            return;
        }

        // No result comes back here; the login activity reports to LoginHandler.run, which keeps
        // this activity as the context for reading the stored token.
        OAuthLogin.getInstance().startOauthLoginActivity(act, new LoginHandler(act, callback));

    }

    /**
     * Bridges the library's success flag to the SDK callback. Only the access token is passed on;
     * the other token fields are only logged.
     */
    private static class LoginHandler extends OAuthLoginHandler {

        private ISDK.Callback<String> callback;
        private Context context;

        LoginHandler(Context context, ISDK.Callback<String> callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void run(boolean success) {
            BlackLog.showLogI(TAG, "LoginHandler run -> success = " + success);
            if(null == callback) {
                return;
            }
            if (success) {
                String accessToken = OAuthLogin.getInstance().getAccessToken(context);
                String refreshToken = OAuthLogin.getInstance().getRefreshToken(context);
                long expiresAt = OAuthLogin.getInstance().getExpiresAt(context);
                String tokenType = OAuthLogin.getInstance().getTokenType(context);
                String state = OAuthLogin.getInstance().getState(context).toString();

                // Token values are not written to the log, only whether they are present
                BlackLog.showLogI(TAG, "LoginHandler -> hasAccessToken=" + !TextUtils.isEmpty(accessToken)
                        + ", hasRefreshToken=" + !TextUtils.isEmpty(refreshToken)
                        + ", expiresAt=" + expiresAt
                        + ", tokenType=" + tokenType
                        + ", state=" + state
                );

                // Even a reported success becomes ERROR_NAVER_AUTH when the stored access token is
                // empty.
                if (TextUtils.isEmpty(accessToken)) {
                    callback.onError(ErrorCodes.ERROR_NAVER_AUTH);
                } else {
                    callback.onSuccess(accessToken);
                }
            } else {
                String errorCode = OAuthLogin.getInstance().getLastErrorCode(context).getCode();
                String errorCodeDesc = OAuthLogin.getInstance().getLastErrorCode(context).getDesc();
                String errorDesc = OAuthLogin.getInstance().getLastErrorDesc(context);

                BlackLog.showLogE(TAG, "LoginHandler -> errorCode=" + errorCode
                        + ", errorCodeDesc=" + errorCodeDesc
                        + ", errorDesc=" + errorDesc
                );

                // A failure is sorted by the library's error code string. "user_cancel" maps to
                // onCancel, and "activity_is_single_task" calls no callback method. Any other code
                // gives error -5600, whose message carries the code and description.
                if ("activity_is_single_task".equals(errorCode)) {
                    //OAuthLoginActivity android:launchMode problem.
                } else if ("user_cancel".equals(errorCode)) {
                    //Login cancelled.
                    callback.onCancel();
                } else {
                    callback.onError(new ErrorInfo(-5600, "ErrorCode:"+errorCode+" -> "+errorDesc));
                }
            }
        }
    }

}
