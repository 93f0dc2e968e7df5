/*
 * Drives account sign-in for a view. Each public entry point either builds an account request from
 * the caller's credentials, or first runs a provider sign-in through the matching third-party
 * singleton and passes the resulting code or token to executeLogin. executeLogin starts an
 * AccountTask with this presenter as listener. The task's outcome returns through onModelSuccess
 * or onModelFail, which update LoginControl, close the loading indicator and notify the view with
 * type 1. The attached view, the latest task and the stored account and password are shared by all
 * flows, so a new login replaces the task that cancelTask would stop. Provider failures and
 * cancels reach onModelFail with a fixed negative code for each provider.
 */
package com.welnemex.sdk.core.presenter;

import android.app.Activity;
import android.content.Context;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.Core;
import com.welnemex.sdk.core.base.PresentView;
import com.welnemex.sdk.core.base.Presenter;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.core.api.AccountApi.AccountLoginRequest;
import com.welnemex.sdk.core.api.AccountApi.AccountRegisterRequest;
import com.welnemex.sdk.core.api.AccountApi.GuestBaseRequest;
import com.welnemex.sdk.core.api.AccountApi.OpenLoginBindingRequest;
import com.welnemex.sdk.core.api.AccountApi.PasswordLoginRequest;
import com.welnemex.sdk.core.api.AccountApi.PasswordResetRequest;
import com.welnemex.sdk.core.api.AccountApi.UserInfoResponse;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.task.AccountTask;
import com.welnemex.sdk.core.thirdparty.amazon.AmazonApi;
import com.welnemex.sdk.core.thirdparty.facebook.FacebookApi;
import com.welnemex.sdk.core.thirdparty.google.GoogleApi;
import com.welnemex.sdk.core.thirdparty.naver.NaverApi;
import com.welnemex.sdk.core.thirdparty.twitter.TwitterApi;
import com.welnemex.sdk.core.thirdparty.wechat.WechatApi;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class LoginPresent implements Presenter {
    private Context context;
    private PresentView view;
    private final String tag = "LoginPresent";
    /**
     * Passed to LoginControl.clearUserData on every failure that reaches the view; true unless the
     * two-argument constructor sets it.
     */
    private boolean autoLogin = true;
    /**
     * Holds the task started by the most recent executeLogin; each call overwrites it, so
     * cancelTask reaches only the latest one.
     */
    private AccountTask task;

    /**
     * These are the credentials that onModelSuccess hands to LoginControl.onLoginSuccess. Only
     * sdkLogin, sdkRegister, signUpBinding and sdkBinding set them, so the auto and provider flows
     * pass on whatever an earlier call stored, or null if none did.
     */
    private String account;
    private String password;

    public LoginPresent(Context context) {
        this.context = context;
    }

    public LoginPresent(Context context, boolean autoLogin) {
        this(context);
        this.autoLogin = autoLogin;
    }

    @Override
    public void attachView(PresentView view) {
        // A view must be attached before any login starts, since executeLogin and both result
        // callbacks check for one.
        this.view = view;
    }

    @Override
    public boolean isViewAttached() {
        return view != null;
    }

    @Override
    public void detachView(PresentView view) {
        // The argument is ignored; whichever view is attached is cleared, and later results are
        // dropped.
        this.view = null;
    }

    /**
     * 停止当前执行的任务
     */
    @Override
    public void cancelTask(int type) {
        BlackLog.showLogD(tag, "user cancel the task of the LoginPresent");
        // task is null until the first executeLogin, so cancelling before any login only resets
        // LoginControl and notifies the view.
        if (task != null) {
            task.cancelTask();
        }

        // LoginControl is reset even when no task was running.
        LoginControl.init();

        if (isViewAttached()) {
            view.dismissLoading();
            // The caller's type is echoed back, unlike model results, which always use type 1.
            view.onPresentError(type, ErrorCodes.ERROR_USER_CANCEL);
        }
    }

    @Override
    public void onModelSuccess(BaseEntity.Response response) {
        // Results that arrive after detachView are dropped entirely, including the LoginControl
        // update.
        if (isViewAttached()) {
            // The cast requires every request sent through executeLogin to yield a
            // UserInfoResponse; any other response type throws ClassCastException here.
            // LoginControl is updated before the view is told, so the view already sees the stored
            // login.
            LoginControl.onLoginSuccess(context, (UserInfoResponse) response, account, password);
            view.dismissLoading();
            view.onPresentSuccess(1, response);
        }
    }

    @Override
    public void onModelFail(ErrorInfo info) {
        if (isViewAttached()) {
            // User data is cleared according to autoLogin before the view hears of the failure.
            LoginControl.clearUserData(autoLogin);
            view.dismissLoading();
            view.onPresentError(1, info);
            // The error is reported for logging only after the view has been notified, and only
            // while a view is attached.
            LogReportControl.reportUserLoginError(context, info);
        }
    }

    /**
     * 发起登录请求
     */
    private void executeLogin(final BaseEntity.Request request, boolean isLoading) {
        BlackLog.showLogD(tag, "executeLogin() is called");
        if (isViewAttached()) {
            // Auto flows pass false, so they run without a loading indicator, though
            // dismissLoading is still called when the result arrives.
            if (isLoading)
                view.showLoading();
            // This presenter is the task's listener, so its result comes back through
            // onModelSuccess or onModelFail.
            task = new AccountTask(this, request);
            task.executeTask();
        } else {
            // The failure goes to onModelFail, which acts only while a view is attached, so with
            // no view this call has no visible effect.
            onModelFail(ErrorCodes.ERROR_VIEW_DETACHED);
        }
    }

    private void executeLogin(BaseEntity.Request request) {
        // Interactive flows show the loading indicator.
        executeLogin(request, true);
    }

    public void sdkLogin(String account, String password) {
        BlackLog.showLogD(tag, "doSdkLogin() is called");
        // Stored before the request is sent so that onModelSuccess can hand them to LoginControl.
        this.account = account;
        this.password = password;
        executeLogin(new PasswordLoginRequest(context, account, password));
    }

    public void sdkRegister(String account, String password) {
        BlackLog.showLogD(tag, "doSdkRegister() is called");
        this.account = account;
        this.password = password;
        // Sent as a PasswordResetRequest built from the same two values; success and failure take
        // the same path as sdkLogin.
        executeLogin(new PasswordResetRequest(context, account, password));
    }

    public void wechatLogin() {
        BlackLog.showLogD(tag, "doWechatLogin() is called");
        // The provider's code, not user credentials, goes to the server; account and password are
        // left as they were.
        WechatApi.getInstance().startLogin(context, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String code) {
                // A GuestBaseRequest carrying a provider name and code; guestLogin builds the same
                // request type without them.
                GuestBaseRequest request = new GuestBaseRequest(context, "wechat", code);
                executeLogin(request);
            }

            @Override
            public void onError(ErrorInfo info) {
                // A null info is reported as the text "Null"; every WeChat failure and cancel uses
                // -1005.
                LoginPresent.this.onModelFail(new ErrorInfo(-1005, info != null ? info.toString() : "Null"));
            }

            @Override
            public void onCancel() {
                // %1$s takes the provider name, giving for example "User cancels Wechat login".
                String msg = String.format("User cancels %1$s login", "Wechat");
                LoginPresent.this.onModelFail(new ErrorInfo(-1005, msg));
            }
        });
    }

    public void guestLogin() {
        BlackLog.showLogD(tag, "doGuestLogin() is called");
        // The request carries only the context, with no provider name and no credentials.
        executeLogin(new GuestBaseRequest(context));
    }

    public void autoGuestLogin() {
        BlackLog.showLogD(tag, "doAutoGuestLogin() is called");
        // Same request as guestLogin but without the loading indicator.
        executeLogin(new GuestBaseRequest(context), false);
    }

    public void facebookLogin(final Activity act) {
        BlackLog.showLogD(tag, "doFacebookLogin() is called");
        FacebookApi.getInstance().startLogin(act, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String token) {
                GuestBaseRequest request = new GuestBaseRequest(context, "facebook", token);
                executeLogin(request);
            }

            @Override
            public void onError(ErrorInfo info) {
                // Facebook failures and cancels all use -1003.
                LoginPresent.this.onModelFail(new ErrorInfo(-1003, info != null ? info.toString() : "Null"));
            }

            @Override
            public void onCancel() {
                // A cancel while a Facebook session is still active logs out and reruns the whole
                // login on a new thread after a one-second sleep, reusing act.
                if (FacebookApi.getInstance().isLogin()) {
                    FacebookApi.getInstance().logOut();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // If the sleep is interrupted, the stack trace is printed and
                                // neither a retry nor a failure reaches the view.
                                Thread.sleep(1000);
                                facebookLogin(act);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    // Only a cancel with no active session is reported to the view as a failure.
                    String msg = String.format("User cancels %1$s login", "Facebook");
                    LoginPresent.this.onModelFail(new ErrorInfo(-1003, msg));
                }
            }
        });
    }

    public void autoFacebookLogin() {
        BlackLog.showLogD(tag, "doAutoFacebookLogin() is called");
        // This quickLogin takes the context rather than an Activity, unlike the other quick
        // logins.
        FacebookApi.getInstance().quickLogin(context, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String token) {
                GuestBaseRequest request = new GuestBaseRequest(context, "facebook", token);
                // false: the auto flow runs without a loading indicator; failures still reach the
                // view through onModelFail.
                executeLogin(request, false);
            }

            @Override
            public void onError(ErrorInfo info) {
                LoginPresent.this.onModelFail(new ErrorInfo(-1003, info != null ? info.toString() : "Null"));
            }

            @Override
            public void onCancel() {
                String msg = String.format("User cancels %1$s login", "Facebook");
                LoginPresent.this.onModelFail(new ErrorInfo(-1003, msg));
            }
        });
    }

    public void twitterLogin(Activity activity) {
        BlackLog.showLogD(tag, "doTwitterLogin() is called");
        // Twitter failures and cancels all use -1007.
        TwitterApi.getInstance().startLogin(activity, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String code) {
                GuestBaseRequest request = new GuestBaseRequest(context, "twitter", code);
                executeLogin(request);
            }

            @Override
            public void onError(ErrorInfo info) {
                LoginPresent.this.onModelFail(new ErrorInfo(-1007, info != null ? info.toString() : "Null"));
            }

            @Override
            public void onCancel() {
                String msg = String.format("User cancels %1$s login", "Twitter");
                LoginPresent.this.onModelFail(new ErrorInfo(-1007, msg));
            }
        });
    }

    public void autoTwitterLogin(Activity activity) {
        BlackLog.showLogD(tag, "doAutoTwitterLogin() is called");
        // Same Twitter flow through quickLogin, and the request is sent without a loading
        // indicator.
        TwitterApi.getInstance().quickLogin(activity, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String code) {
                GuestBaseRequest request = new GuestBaseRequest(context, "twitter", code);
                executeLogin(request, false);
            }

            @Override
            public void onError(ErrorInfo info) {
                LoginPresent.this.onModelFail(new ErrorInfo(-1007, info != null ? info.toString() : "Null"));
            }

            @Override
            public void onCancel() {
                String msg = String.format("User cancels %1$s login", "Twitter");
                LoginPresent.this.onModelFail(new ErrorInfo(-1007, msg));
            }
        });
    }

    public void googleLogin(Activity activity) {
        BlackLog.showLogD(tag, "doGoogleLogin() is called");
        // Google failures and cancels all use -1004.
        GoogleApi.getInstance().startLogin(activity, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String code) {
                GuestBaseRequest request = new GuestBaseRequest(context, "google", code);
                executeLogin(request);
            }

            @Override
            public void onError(ErrorInfo info) {
                LoginPresent.this.onModelFail(new ErrorInfo(-1004, info != null ? info.toString() : "Null"));
            }

            @Override
            public void onCancel() {
                String msg = String.format("User cancels %1$s login", "Google");
                LoginPresent.this.onModelFail(new ErrorInfo(-1004, msg));
            }
        });
    }

    public void autoGoogleLogin(Activity activity) {
        BlackLog.showLogD(tag, "doAutoGoogleLogin() is called");
        // Same Google flow through quickLogin, and the request is sent without a loading
        // indicator.
        GoogleApi.getInstance().quickLogin(activity, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String code) {
                GuestBaseRequest request = new GuestBaseRequest(context, "google", code);
                executeLogin(request, false);
            }

            @Override
            public void onError(ErrorInfo info) {
                LoginPresent.this.onModelFail(new ErrorInfo(-1004, info != null ? info.toString() : "Null"));
            }

            @Override
            public void onCancel() {
                String msg = String.format("User cancels %1$s login", "Google");
                LoginPresent.this.onModelFail(new ErrorInfo(-1004, msg));
            }
        });
    }

    public void amazonLogin(Activity activity) {
        BlackLog.showLogD(tag, "doAmazonLogin() is called");
        // Amazon failures and cancels all use -1006.
        AmazonApi.getInstance().startLogin(activity, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String code) {
                GuestBaseRequest request = new GuestBaseRequest(context, "amazon", code);
                executeLogin(request);
            }

            @Override
            public void onError(ErrorInfo info) {
                LoginPresent.this.onModelFail(new ErrorInfo(-1006, info != null ? info.toString() : "Null"));
            }

            @Override
            public void onCancel() {
                String msg = String.format("User cancels %1$s login", "Amazon");
                LoginPresent.this.onModelFail(new ErrorInfo(-1006, msg));
            }
        });
    }

    public void naverLogin(Activity activity) {
        BlackLog.showLogD(tag, "doNaverLogin() is called");
        // Naver hands back a token; failures and cancels all use -1008.
        NaverApi.getInstance().startLogin(activity, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String token) {
                GuestBaseRequest request = new GuestBaseRequest(context, "naver", token);
                executeLogin(request);
            }

            @Override
            public void onError(ErrorInfo info) {
                LoginPresent.this.onModelFail(new ErrorInfo(-1008, info != null ? info.toString() : "Null"));
            }

            @Override
            public void onCancel() {
                String msg = String.format("User cancels %1$s login", "Naver");
                LoginPresent.this.onModelFail(new ErrorInfo(-1008, msg));
            }
        });
    }

    public void autoNaverLogin(Activity activity) {
        BlackLog.showLogD(tag, "doAutoNaverLogin() is called");
        // Same Naver flow through quickLogin, and the request is sent without a loading indicator.
        NaverApi.getInstance().quickLogin(activity, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String token) {
                GuestBaseRequest request = new GuestBaseRequest(context, "naver", token);
                executeLogin(request, false);
            }

            @Override
            public void onError(ErrorInfo info) {
                LoginPresent.this.onModelFail(new ErrorInfo(-1008, info != null ? info.toString() : "Null"));
            }

            @Override
            public void onCancel() {
                String msg = String.format("User cancels %1$s login", "Naver");
                LoginPresent.this.onModelFail(new ErrorInfo(-1008, msg));
            }
        });
    }

    public void autoSdkLogin(String account, String password) {
        BlackLog.showLogD(tag, "doAutoSdkLogin() is called");
        // Unlike sdkLogin, account and password are not stored, so onModelSuccess passes on those
        // left by an earlier call.
        executeLogin(new PasswordLoginRequest(context, account, password), false);
    }

    public void signUpBinding(String account, String password, String ticket) {
        BlackLog.showLogD(tag, "doSignUpBinding() is called");
        this.account = account;
        this.password = password;
        // The request is an AccountLoginRequest carrying the ticket as well as the credentials.
        executeLogin(new AccountLoginRequest(context, account, password, ticket));
    }

    public void sdkBinding(String account, String password, String ticket) {
        BlackLog.showLogD(tag, "doSdkBinding() is called");
        this.account = account;
        this.password = password;
        // The request is an AccountRegisterRequest, again carrying the ticket.
        executeLogin(new AccountRegisterRequest(context, account, password, ticket));
    }

    public void facebookBinding(final Activity act, final String oldToken) {
        BlackLog.showLogD(tag, "doFacebookBinding() is called");
        // The current Facebook session is ended before startLogin, and the token from this sign-in
        // is sent together with oldToken in an OpenLoginBindingRequest.
        FacebookApi.getInstance().logOut();
        FacebookApi.getInstance().startLogin(act, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String token) {
                OpenLoginBindingRequest request = new OpenLoginBindingRequest(context, "facebook", token, oldToken);
                executeLogin(request);
            }

            @Override
            public void onError(ErrorInfo info) {
                // Binding failures share -1003 with Facebook login, so the view cannot tell the
                // two apart by code.
                LoginPresent.this.onModelFail(new ErrorInfo(-1003, info != null ? info.toString() : "Null"));
            }

            @Override
            public void onCancel() {
                // Unlike facebookLogin, a cancel here is reported at once, with no
                // logout-and-retry.
                String msg = String.format("User cancels %1$s login", "Facebook");
                LoginPresent.this.onModelFail(new ErrorInfo(-1003, msg));
            }
        });
    }

    public void twitterBinding(final String oldToken) {
        BlackLog.showLogD(tag, "doTwitterBinding() is called");
        // No Activity is passed in; the game activity held by Core is used for the Twitter
        // sign-in.
        final Activity activity = Core.getGameActivity();
        // The Twitter session is ended first; the new code and oldToken then go into the binding
        // request.
        TwitterApi.getInstance().logOut();
        TwitterApi.getInstance().startLogin(activity, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String code) {
                OpenLoginBindingRequest request = new OpenLoginBindingRequest(context, "twitter", code, oldToken);
                executeLogin(request);
            }

            @Override
            public void onError(ErrorInfo info) {
                LoginPresent.this.onModelFail(new ErrorInfo(-1007, info != null ? info.toString() : "Null"));
            }

            @Override
            public void onCancel() {
                String msg = String.format("User cancels %1$s login", "Twitter");
                LoginPresent.this.onModelFail(new ErrorInfo(-1007, msg));
            }
        });
    }

    public void googleBinding(Activity activity, final String oldToken) {
        BlackLog.showLogD(tag, "doGoogleBinding() is called");
        // Google's logOut takes the activity; the new code is sent together with oldToken.
        GoogleApi.getInstance().logOut(activity);
        GoogleApi.getInstance().startLogin(activity, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String code) {
                OpenLoginBindingRequest request = new OpenLoginBindingRequest(context, "google", code, oldToken);
                executeLogin(request);
            }

            @Override
            public void onError(ErrorInfo info) {
                LoginPresent.this.onModelFail(new ErrorInfo(-1004, info != null ? info.toString() : "Null"));
            }

            @Override
            public void onCancel() {
                String msg = String.format("User cancels %1$s login", "Google");
                LoginPresent.this.onModelFail(new ErrorInfo(-1004, msg));
            }
        });
    }

    public void amazonBinding(Activity activity, final String oldToken) {
        BlackLog.showLogD(tag, "doAmazonBinding() is called");
        // Amazon uses signOut rather than logOut before the new sign-in.
        AmazonApi.getInstance().signOut(activity);
        AmazonApi.getInstance().startLogin(activity, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String code) {
                OpenLoginBindingRequest request = new OpenLoginBindingRequest(context, "amazon", code, oldToken);
                executeLogin(request);
            }

            @Override
            public void onError(ErrorInfo info) {
                LoginPresent.this.onModelFail(new ErrorInfo(-1006, info != null ? info.toString() : "Null"));
            }

            @Override
            public void onCancel() {
                String msg = String.format("User cancels %1$s login", "Amazon");
                LoginPresent.this.onModelFail(new ErrorInfo(-1006, msg));
            }
        });
    }

    public void naverBinding(Activity activity, final String oldToken) {
        BlackLog.showLogD(tag, "doNaverBinding() is called");
        // Naver's logOut takes the activity; the new token is sent together with oldToken.
        NaverApi.getInstance().logOut(activity);
        NaverApi.getInstance().startLogin(activity, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String token) {
                OpenLoginBindingRequest request = new OpenLoginBindingRequest(context, "naver", token, oldToken);
                executeLogin(request);
            }

            @Override
            public void onError(ErrorInfo info) {
                LoginPresent.this.onModelFail(new ErrorInfo(-1008, info != null ? info.toString() : "Null"));
            }

            @Override
            public void onCancel() {
                String msg = String.format("User cancels %1$s login", "Naver");
                LoginPresent.this.onModelFail(new ErrorInfo(-1008, msg));
            }
        });
    }
}
