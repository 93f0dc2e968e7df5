/*
 * Implements account take-over operations: linking and unlinking third-party logins, reading the
 * link state, checking a take-over password, and logging in with an imported account or a
 * third-party login. Every server call goes through executeRequest. It refuses a second request to
 * the same URL until the first one answers, and it turns a non-success server body into onError.
 * Third-party flows first run a provider login through OuterLoginHelper, then send the provider's
 * result string to the server. One shared instance holds the current Activity and the set of
 * pending URLs, so callers obtain it through getInstance.
 */
package com.welnemex.sdk.core.takeover.client;

import android.app.Activity;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.component.TakeOverClient;
import com.welnemex.sdk.core.control.BulletinControl;
import com.welnemex.sdk.core.control.FloatBallControl;
import com.welnemex.sdk.core.control.GuestUidControl;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.control.RequestControl;
import com.welnemex.sdk.core.api.AccountApi;
import com.welnemex.sdk.core.api.AuthEntities.GuestPasswordRequest;
import com.welnemex.sdk.core.api.AuthEntities.GuestTokenRequest;
import com.welnemex.sdk.core.api.AuthEntities.LoginRequest;
import com.welnemex.sdk.core.api.AuthEntities.OpenConnectRequest;
import com.welnemex.sdk.core.api.AuthEntities.OpenTypeRequest;
import com.welnemex.sdk.core.api.AuthEntities.PasswordCheckResponse;
import com.welnemex.sdk.core.api.AuthEntities.TakeOverOuterConnectRequest;
import com.welnemex.sdk.core.api.AuthEntities.TakeOverResponse;
import com.welnemex.sdk.core.api.AuthEntities.UserInfoResponse;
import com.welnemex.sdk.core.session.GamInfoManager;
import com.welnemex.sdk.core.session.RoleInfo;
import com.welnemex.sdk.core.util.SdkUtils;
import com.welnemex.sdk.core.thirdparty.amazon.AmazonApi;
import com.welnemex.sdk.core.thirdparty.facebook.FacebookApi;
import com.welnemex.sdk.core.thirdparty.google.GoogleApi;
import com.welnemex.sdk.core.thirdparty.naver.NaverApi;
import com.welnemex.sdk.core.thirdparty.twitter.TwitterApi;
import com.welnemex.sdk.core.thirdparty.wechat.WechatApi;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

public class ActivityTakeOverClient extends TakeOverClient {
    private static final String LOG_TAG = "TakeOverClient";
    /**
     * Context for every request and provider login. Callbacks read this field when they run, so a
     * reply that arrives late uses whichever Activity getInstance stored most recently.
     */
    private Activity activity;

    private static ActivityTakeOverClient instance; //单例对象
    /**
     * URLs of requests that were sent but not yet answered, created lazily on the first request
     * and shared by every method. Two different operations that build the same URL therefore block
     * each other.
     */
    private List<String> pendingRequestUrls;

    private ActivityTakeOverClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sends a request at most once per URL at a time. It passes on the raw body only when the
     * server marks it successful, and reports cancel, transport error or server error otherwise.
     */
    private void executeRequest(final BaseEntity.Request request, final ISDK.Callback<String> callback) {
        BlackLog.showLogD(LOG_TAG, "executeRequest() is called");
        if (pendingRequestUrls == null) {
            pendingRequestUrls = new ArrayList<String>();
        }
        final String requestUrl = request.getRequestUrl();

        // A duplicate is rejected at once with code -1 and never reaches RequestControl. The
        // existing entry stays, so the outcome of the first request still clears it.
        if (pendingRequestUrls.contains(requestUrl)) {
            callback.onError(
                    new ErrorInfo(
                            -1,
                            "Interface cannot be called repeatedly, Please call the new request after the previous interface responds."));
            return;
        }
        pendingRequestUrls.add(requestUrl);

        // Each of the three outcomes removes the URL before notifying the caller, so a caller can
        // issue the same request again from inside its own callback.
        RequestControl.getInstance().request(request, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                pendingRequestUrls.remove(requestUrl);
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                pendingRequestUrls.remove(requestUrl);
                if (callback != null) {
                    callback.onError(errorInfo);
                }
            }

            @Override
            public void onSuccess(String data) {
                pendingRequestUrls.remove(requestUrl);
                // A transport-level success can still carry a server error. The body is parsed,
                // and when isSuccess is false the caller gets onError with the parsed error
                // instead of the data.
                BaseEntity.Response response = new BaseEntity.Response(data);
                if (response.isSuccess()) {
                    if (callback != null) {
                        // The raw body string is passed on, so each caller parses it again into
                        // its own response type.
                        callback.onSuccess(data);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getError());
                    }
                }
            }
        });
    }

    /**
     * Double-checked creation: the first call stores its Activity. Every later call keeps the same
     * instance, including its pending URLs, but swaps in the Activity just passed.
     */
    public static ActivityTakeOverClient getInstance(Activity activity) {
        if (instance == null) {
            synchronized (ActivityTakeOverClient.class) {
                if (instance == null) {
                    instance = new ActivityTakeOverClient(activity);
                }
            }
        } else {
            instance.activity = activity;
        }
        return instance;
    }

    /**
     * Links a third-party account in two stages. The provider login below yields a result string,
     * which onSuccess sends to the server as a TakeOverOuterConnectRequest.
     */
    @Override
    public void connectOuter(final String loginType, final ISDK.Callback<String> callback) {
        BlackLog.showLogI(LOG_TAG, "CoreInterface TakeOverClient.connectOuter -> loginType:" + loginType);
        ISDK.Callback<String> loginCallback = new ISDK.Callback<String>() {
            // Provider-stage outcomes are only logged and forwarded. The server is contacted only
            // when the provider login succeeds.
            @Override
            public void onCancel() {
                BlackLog.showLogW(LOG_TAG, "connectOuter onCancel");
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                BlackLog.showLogE(LOG_TAG,
                        "connectOuter onError -> ErrorInfo:" + ((errorInfo != null) ? errorInfo.toString() : "Null"));
                if (callback != null) {
                    callback.onError(errorInfo);
                }
            }

            @Override
            public void onSuccess(final String data) {
                // The activity field is read here, when the provider answers, not when
                // connectOuter was called.
                TakeOverOuterConnectRequest request =
                        new TakeOverOuterConnectRequest(
                                activity,
                                loginType,
                                data);
                executeRequest(request, new ISDK.Callback<String>() {
                    @Override
                    public void onCancel() {
                        BlackLog.showLogW(LOG_TAG, "connectOuter onCancel");
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        BlackLog.showLogE(LOG_TAG,
                                "connectOuter onError -> ErrorInfo:" + ((errorInfo != null) ? errorInfo.toString() : "Null"));
                        if (callback != null) {
                            callback.onError(errorInfo);
                        }
                        // After reporting the server failure, the provider session opened by the
                        // login stage is closed. Failures in the provider stage above do not
                        // trigger this logout.
                        LoginControl.logoutByLoginType(activity, loginType);
                    }

                    @Override
                    public void onSuccess(final String response) {
                        BlackLog.showLogI(LOG_TAG, "connectOuter onSuccess -> " + response);
                        if (callback != null) {
                            // The caller is told which type was linked. The server body is only
                            // logged.
                            callback.onSuccess(loginType);
                        }
                    }
                });
            }
        };
        // Only these six literal values start a login. Any other string matches no case, so
        // neither callback is ever called. A null loginType makes the switch throw
        // NullPointerException.
        switch (loginType) {
            case "google":    // 谷歌
                new OuterLoginHelper().doGoogleLogin(activity, loginCallback);
                break;
            case "facebook":  // Facebook
                new OuterLoginHelper().doFacebookLogin(activity, loginCallback);
                break;
            case "twitter":   // 推特
                new OuterLoginHelper().doTwitterLogin(activity, loginCallback);
                break;
            case "wechat":    // 微信
                new OuterLoginHelper().doWechatLogin(activity, loginCallback);
                break;
            case "amazon":    // 亚马逊
                new OuterLoginHelper().doAmazonLogin(activity, loginCallback);
                break;
            case "naver":     // Naver
                new OuterLoginHelper().doNaverLogin(activity, loginCallback);
                break;
        }
    }

    /**
     * Unlinks by sending only the login type to the server, with no provider login. The local
     * provider logout happens only when the server reports success.
     */
    @Override
    public void disConnectOuter(final String loginType, final ISDK.Callback<String> callback) {
        BlackLog.showLogI(LOG_TAG, "CoreInterface TakeOverClient.disConnectOuter -> loginType:" + loginType);
        OpenTypeRequest openTypeRequest =
                new OpenTypeRequest(
                        activity,
                        loginType);
        executeRequest(openTypeRequest, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                BlackLog.showLogW(LOG_TAG, "disConnectOuter onCancel");
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                BlackLog.showLogE(LOG_TAG,
                        "disConnectOuter onError -> ErrorInfo:" + ((errorInfo != null) ? errorInfo.toString() : "Null"));
                if (callback != null) {
                    callback.onError(errorInfo);
                }
            }

            @Override
            public void onSuccess(final String response) {
                BlackLog.showLogI(LOG_TAG, "disConnectOuter onSuccess -> " + response);
                if (callback != null) {
                    callback.onSuccess(loginType);
                }
                // Runs after callback.onSuccess, so the caller is notified before the local
                // provider session is cleared.
                LoginControl.logoutByLoginType(activity, loginType);
            }
        });
    }

    /**
     * Asks the server through GuestTokenRequest and maps the reply into a TakeOverConnectionState
     * holding the take-over user name and the Twitter link flag. The callback is called without a
     * null check, so callers must pass one.
     */
    @Override
    public void getConnectionState(final ISDK.Callback<TakeOverConnectionState> callback) {
        BlackLog.showLogI(LOG_TAG, "CoreInterface TakeOverClient.getConnectionState ");
        GuestTokenRequest request =
                new GuestTokenRequest(
                        activity);
        executeRequest(request, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callback.onError(errorInfo);
            }

            @Override
            public void onSuccess(final String data) {
                // This second parse is reached only after executeRequest has confirmed isSuccess
                // on the same body.
                TakeOverResponse response = new TakeOverResponse(data);
                String takeOverUserName = response.getTakeOverUserName();
                boolean isConnectTwitter = response.isConnectTwitter();
                TakeOverConnectionState connectionState = new TakeOverConnectionState();
                connectionState.setTakeOverUserName(takeOverUserName);
                connectionState.setConnectTwitter(isConnectTwitter);
                BlackLog.showLogI(LOG_TAG, "getConnectionState -> takeOverUserName:" + takeOverUserName + " isConnectTwitter:" + isConnectTwitter);
                callback.onSuccess(connectionState);
            }
        });
    }

    /**
     * Fetches the take-over user name for a password, with two checks. A local length check runs
     * before any request, and the server reply is then compared against the same password.
     */
    @Override
    public void getTakeOverAccount(final String password, final ISDK.Callback<String> callback) {
        BlackLog.showLogI(LOG_TAG, "CoreInterface TakeOverClient.getTakeOverAccount");
        // Fails fast with code -1 and a localized format message. An invalid password therefore
        // never reaches the server or the pending-URL set.
        if (!SdkUtils.isValidLength(password)) {
            final String errorMsg = activity.getString(R.string.vsdk_login_password_format_error);
            CustomLog.showLogW(LOG_TAG, errorMsg);
            callback.onError(new ErrorInfo(
                    -1,
                    errorMsg));
            return;
        }
        GuestPasswordRequest request =
                new GuestPasswordRequest(
                        activity,
                        password);
        executeRequest(request, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callback.onError(errorInfo);
            }

            @Override
            public void onSuccess(final String data) {
                PasswordCheckResponse checkResponse = new PasswordCheckResponse(data);
                // The reply is checked against the password the caller typed. A mismatch turns a
                // successful request into error -2, which the caller can tell apart from the -1
                // used by the length check and by duplicate requests.
                boolean isEqualsOfPassword = checkResponse.isEqualsOfPassword(password);
                if (isEqualsOfPassword) {
                    callback.onSuccess(checkResponse.getUserName());
                } else {
                    BlackLog.showLogE(LOG_TAG, "getTakeOverAccount -> " + "Password checksum does not pass");
                    callback.onError(new ErrorInfo(
                            -2,
                            "Password checksum does not pass"));
                }
            }
        });
    }

    /**
     * Logs in with an imported account name and password, replacing the current session.
     */
    @Override
    public void useAccountImport(final String account, final String password, final ISDK.Callback<String> callback) {
        BlackLog.showLogI(LOG_TAG,
                "CoreInterface TakeOverClient.useAccountImport -> username:" + account);
        // Session state is reset before the request: device activation is reported, cached game
        // and role data are cleared, and the role online helper is stopped. This data is dropped
        // whether or not the login then succeeds.
        LogReportControl.activeDevice(activity);
        GamInfoManager.getInstance().clearGamInfo();
        RoleInfo.getInstance().clearRoleData();
        LogReportControl.stopRoleOnlineHelper();
        final LoginRequest request =
                new LoginRequest(
                        activity,
                        account,
                        password);
        executeRequest(request, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                // A cancelled login re-initialises LoginControl, while an error clears stored user
                // data with false instead, so the two exits reset differently.
                LoginControl.init();
                callback.onCancel();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // 清理本地登录信息数据
                LoginControl.clearUserData(false);
                callback.onError(errorInfo);
            }

            @Override
            public void onSuccess(final String data) {
                // The same body is parsed twice. AccountApi.UserInfoResponse feeds LoginControl,
                // and the AuthEntities UserInfoResponse below supplies appOpenId and token.
                // onLoginSuccess runs first, so login state is set before the caller hears of it.
                LoginControl.onLoginSuccess(activity, new AccountApi.UserInfoResponse(data), null, null);
                final UserInfoResponse response = new UserInfoResponse(data);
                String appOpenId = response.getAppOpenId();
                String token = response.getToken();
                BlackLog.showLogI(LOG_TAG, "appOpenId:" + appOpenId + " updateAppOpenId:"
                        + GuestUidControl.saveAppOpenId(activity, appOpenId));

                // The caller receives the token. The float ball and the bulletin fetch start only
                // after this callback returns.
                callback.onSuccess(token);
                FloatBallControl.afterLogin();
                BulletinControl.fetchBulletinConfig(activity);
            }
        });
    }

    /**
     * Logs in through a third-party provider, then exchanges the provider's result for a session
     * with OpenConnectRequest. Success and failure handling mirror useAccountImport.
     */
    @Override
    public void useOuterImport(final String loginType, final ISDK.Callback<String> callback) {
        BlackLog.showLogI(LOG_TAG, "CoreInterface TakeOverClient.useOuterImport -> loginType:" + loginType);
        LogReportControl.activeDevice(activity);
        // Logs out of this provider before its new login starts below. The rest of the reset
        // matches useAccountImport.
        LoginControl.logoutByLoginType(activity, loginType);
        GamInfoManager.getInstance().clearGamInfo();
        RoleInfo.getInstance().clearRoleData();
        LogReportControl.stopRoleOnlineHelper();
        ISDK.Callback<String> loginCallback = new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            // A provider-stage cancel or error is passed straight on. No LoginControl reset runs
            // here, unlike the server-stage branches below.
            @Override
            public void onError(ErrorInfo errorInfo) {
                callback.onError(errorInfo);
            }

            @Override
            public void onSuccess(final String data) {
                final OpenConnectRequest request =
                        new OpenConnectRequest(
                                activity,
                                loginType,
                                data);
                executeRequest(request, new ISDK.Callback<String>() {

                    @Override
                    public void onCancel() {
                        BlackLog.showLogI(LOG_TAG, "TakeOverOuterImportRequest -> onCancel");
                        LoginControl.init();
                        callback.onCancel();
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        BlackLog.showLogI(LOG_TAG, "TakeOverOuterImportRequest -> onError error:" + errorInfo.toString());
                        // 清理本地登录信息数据
                        LoginControl.clearUserData(false);
                        callback.onError(errorInfo);
                        // On server failure the provider session is also closed, after local user
                        // data is cleared and the caller has been told.
                        LoginControl.logoutByLoginType(activity, loginType);
                    }

                    // This data parameter shadows the provider result of the enclosing onSuccess;
                    // here it is the server response body.
                    @Override
                    public void onSuccess(final String data) {
                        BlackLog.showLogI(LOG_TAG, "TakeOverOuterImportRequest -> onSuccess data:" + data);

                        LoginControl.onLoginSuccess(activity, new AccountApi.UserInfoResponse(data), null, null);
                        final UserInfoResponse response = new UserInfoResponse(data);
                        String appOpenId = response.getAppOpenId();
                        String token = response.getToken();
                        BlackLog.showLogI(LOG_TAG, "useOuterImport -> appOpenId:" + appOpenId + " updateAppOpenId:"
                                + GuestUidControl.saveAppOpenId(activity, appOpenId));
                        callback.onSuccess(token);
                        FloatBallControl.afterLogin();
                        BulletinControl.fetchBulletinConfig(activity);
                    }
                });
            }
        };
        // Same dispatch as connectOuter: an unknown type does nothing and never calls back, and a
        // null type throws.
        switch (loginType) {
            case "google":    // 谷歌
                new OuterLoginHelper().doGoogleLogin(activity, loginCallback);
                break;
            case "facebook":  // Facebook
                new OuterLoginHelper().doFacebookLogin(activity, loginCallback);
                break;
            case "twitter":   // 推特
                new OuterLoginHelper().doTwitterLogin(activity, loginCallback);
                break;
            case "wechat":    // 微信
                new OuterLoginHelper().doWechatLogin(activity, loginCallback);
                break;
            case "amazon":    // 亚马逊
                new OuterLoginHelper().doAmazonLogin(activity, loginCallback);
                break;
            case "naver":     // Naver
                new OuterLoginHelper().doNaverLogin(activity, loginCallback);
                break;
        }
    }

    /**
     * Adapter created fresh for each call, with no state besides its log tag. It starts one
     * provider's login and relays the cancel, error and success unchanged to the given callback.
     */
    private static class OuterLoginHelper {

        private final String logTag = "OuterLoginClient";

        /**
         * Amazon and WeChat always use startLogin, with no first-login check.
         */
        public void doAmazonLogin(final Activity activity, final ISDK.Callback<String> callback) {
            BlackLog.showLogD(logTag, "doAmazonLogin() is called");
            AmazonApi.getInstance().startLogin(activity, new ISDK.Callback<String>() {
                @Override
                public void onCancel() {
                    callback.onCancel();
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    callback.onError(errorInfo);
                }

                @Override
                public void onSuccess(String response) {
                    callback.onSuccess(response);
                }
            });
        }

        public void doFacebookLogin(final Activity act, final ISDK.Callback<String> callback) {
            BlackLog.showLogD(logTag, "doFacebookLogin() is called");
            // 检测用户是否曾经登录过
            boolean isFirstLogin = LoginControl.isFirstLoginOfType(act, 2);
            // quickLogin is chosen when isFirstLoginOfType returns true for code 2. Otherwise the
            // full startLogin flow runs, with its retry-on-cancel handling below.
            if (isFirstLogin) {
                FacebookApi.getInstance().quickLogin(act, new ISDK.Callback<String>() {
                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        callback.onError(errorInfo);
                    }

                    @Override
                    public void onSuccess(String response) {
                        callback.onSuccess(response);
                    }
                });
            } else {
                FacebookApi.getInstance().startLogin(act, new ISDK.Callback<String>() {
                    // A cancel while the provider still reports a session triggers a logout and a
                    // retry. Each retry can take the same path again, so the caller sees onCancel
                    // only once isLogin is false.
                    @Override
                    public void onCancel() {
                        // 仍处于登录状态时先登出，再重新登录
                        if (FacebookApi.getInstance().isLogin()) {
                            FacebookApi.getInstance().logOut(); //登出
                            // 延迟一秒后重新执行登录
                            new Thread(new Runnable() {
                                // The one-second wait runs on a new background thread, so the
                                // retried doFacebookLogin and its provider calls start on that
                                // thread, not on the one that delivered the cancel.
                                public void run() {
                                    try {
                                        Thread.sleep(1000);
                                        // 执行登录操作
                                        doFacebookLogin(act, callback);
                                    } catch (InterruptedException e) {
                                        // If the wait is interrupted, the retry is skipped and the
                                        // caller's callback is never invoked.
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        } else {
                            callback.onCancel();
                        }
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        callback.onError(errorInfo);
                    }

                    @Override
                    public void onSuccess(String response) {
                        callback.onSuccess(response);
                    }
                });
            }
        }

        /**
         * Picks quickLogin or startLogin from isFirstLoginOfType with code 3. The wrapper only
         * forwards each outcome.
         */
        public void doGoogleLogin(final Activity activity, final ISDK.Callback<String> callback) {
            BlackLog.showLogD(logTag, "doGoogleLogin() is called");
            ISDK.Callback<String> googleCallback = new ISDK.Callback<String>() {
                @Override
                public void onCancel() {
                    callback.onCancel();
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    callback.onError(errorInfo);
                }

                @Override
                public void onSuccess(String response) {
                    callback.onSuccess(response);
                }
            };
            // 检测用户是否曾经登录过
            boolean isFirstLogin = LoginControl.isFirstLoginOfType(activity, 3);
            if (isFirstLogin) {
                GoogleApi.getInstance().quickLogin(activity, googleCallback);
            } else {
                GoogleApi.getInstance().startLogin(activity, googleCallback);
            }
        }

        public void doNaverLogin(final Activity activity, final ISDK.Callback<String> callback) {
            BlackLog.showLogD(logTag, "doNaverLogin() is called");
            // 检测用户是否曾经登录过
            boolean isFirstLogin = LoginControl.isFirstLoginOfType(activity, 9);
            if (isFirstLogin) {
                // Unlike the other providers, the caller's callback goes to NaverApi directly,
                // without a forwarding wrapper.
                NaverApi.getInstance().quickLogin(activity, callback);
            } else {
                NaverApi.getInstance().startLogin(activity, callback);
            }
        }

        /**
         * Same quick-or-full choice as Google, keyed on code 5.
         */
        public void doTwitterLogin(final Activity activity, final ISDK.Callback<String> callback) {
            BlackLog.showLogD(logTag, "doTwitterLogin() is called");
            ISDK.Callback<String> twitterCallback = new ISDK.Callback<String>() {
                @Override
                public void onCancel() {
                    callback.onCancel();
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    callback.onError(errorInfo);
                }

                @Override
                public void onSuccess(String response) {
                    callback.onSuccess(response);
                }
            };
            // 检测用户是否曾经登录过
            boolean isFirstLogin = LoginControl.isFirstLoginOfType(activity, 5);
            if (isFirstLogin) {
                TwitterApi.getInstance().quickLogin(activity, twitterCallback);
            } else {
                TwitterApi.getInstance().startLogin(activity, twitterCallback);
            }
        }

        /**
         * Always runs the full startLogin flow, as Amazon does.
         */
        public void doWechatLogin(final Activity activity, final ISDK.Callback<String> callback) {
            BlackLog.showLogD(logTag, "doWechatLogin() is called");
            WechatApi.getInstance().startLogin(activity, new ISDK.Callback<String>() {
                @Override
                public void onCancel() {
                    callback.onCancel();
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    callback.onError(errorInfo);
                }

                @Override
                public void onSuccess(String response) {
                    callback.onSuccess(response);
                }
            });
        }
    }
}
