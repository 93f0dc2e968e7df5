/*
 * Runs the account login flow in one dialog that create reuses through DialogControl, swapping
 * pages by calling each page's afterShow(this). login and accountLogin store the callback, and
 * setupViews picks the first page from the guest flag and LoginControl state. Server replies come
 * back through handleUserInfo, handleChangePasswordResponse and handleAuthAccountResponse. These
 * either move to the next page or finish through handleResult, which reports to the callback.
 * pendingToken and userToken carry the password-reset steps, and resultToken holds a login token
 * until handleResult reports it. The host's onHide and onReShow hide a visible dialog and later
 * restore it.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Window;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.black.tools.runtime.SoftKeyboardUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.account.recovery.FeedbackPage;
import com.welnemex.sdk.core.account.recovery.LogInfoLayout;
import com.welnemex.sdk.core.account.recovery.LoginPage;
import com.welnemex.sdk.core.account.recovery.MailVerifyCodePage;
import com.welnemex.sdk.core.account.recovery.ModifyPasswordPage;
import com.welnemex.sdk.core.account.recovery.QuickLoginLayout;
import com.welnemex.sdk.core.account.recovery.RegisterLayout;
import com.welnemex.sdk.core.account.recovery.SelectBindingPresenter;
import com.welnemex.sdk.core.account.recovery.SignupBindingView;
import com.welnemex.sdk.core.account.recovery.SwitchLoginView;
import com.welnemex.sdk.core.account.recovery.TakeoverDialog;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.core.api.AccountApi.UserInfoResponse;
import com.welnemex.sdk.core.api.AccountBinding.AuthAccountResponse;
import com.welnemex.sdk.core.api.Login2;
import com.welnemex.sdk.core.api.Login2.LoginResponse;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.core.control.BulletinControl;
import com.welnemex.sdk.core.control.DialogControl;
import com.welnemex.sdk.core.control.FloatBallControl;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.control.PrefsStore;
import com.welnemex.sdk.core.store.ApiUrls;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.core.api.AccountBinding;

public class LoginDialog extends BaseDialog {
    public static final int IMPORT_MODE = 0;
    public static final int SHOW_MODE = 1;

    /**
     * Login, register, binding, password and feedback pages are built once and reused;
     * quickLoginView is replaced on every showQuickLogin.
     */
    private QuickLoginLayout quickLoginView;
    private RegisterLayout registerView;
    private SelectBindingPresenter selectBindingView;
    private LoginPage loginView;
    private ModifyPasswordPage modifyPasswordView;
    /**
     * Set when the mail code is checked and cleared to "" after the password change succeeds.
     */
    private String userToken;
    /**
     * Holds the token from the mail-code-sent reply until the code is checked.
     */
    private String pendingToken;
    private FeedbackPage feedbackView;
    private String bindingEmail;
    /**
     * True means nothing is waiting to be re-shown. It is false only between onHide hiding a
     * visible dialog and onReShow.
     */
    private boolean showing = true;
    private ISDK.Callback<String> loginCallback;
    /**
     * Only accountLogin sets this and nothing resets it, so afterwards every setupViews on this
     * instance goes straight to the login page.
     */
    private boolean guestLogin = false;
    /**
     * Filled by handleUserInfo or showSelectBindingWithToken and reported by handleResult with
     * type 0, which then clears it.
     */
    private String resultToken = "";

    private LoginDialog(Activity activity) {
        super(activity);
        dialog = this;
        setCanceledOnTouchOutside(false);
    }

    public static LoginDialog create(Activity activity) {
        LoginDialog pDialog = DialogControl.getInstance().findLoginDialog(activity);
        if(pDialog == null) {
            pDialog = new LoginDialog(activity);
            DialogControl.getInstance().addLoginDialog(pDialog);
        }
        return pDialog;
    }

    @Override
    public void onHide() {
        super.onHide();
        if (isShowing()) {
            showing = false;
            hide();
        } else {
            showing = true;
        }
    }


    @Override
    public void onReShow() {
        super.onReShow();
        if (!showing) {
            show();
            // If the plain login page was never built, the quick-login page is the one on screen,
            // so its loading animation is restarted after the re-show.
            if (loginView == null && quickLoginView != null) {
                quickLoginView.startLoadingAnim();
            }
            showing = true;
        }
    }

    public void notifyCancel() {
        if(loginCallback!= null) {
            loginCallback.onCancel();
        }
    }

    public void clearPendingToken() {
        // Cleared to "" rather than null, so getPendingToken never returns null after a clear.
        pendingToken = "";
    }

    public void clearUserToken() {
        userToken = "";
    }

    public void showFeedback() {
        // The cached page is reused until onFocusChange gains focus and drops it.
        if (feedbackView == null) {
            feedbackView = new FeedbackPage(this, activity);
        }
        feedbackView.afterShow(this);
    }

    public void showLogInfo() {
        new LogInfoLayout(this, activity).afterShow(this);
    }

    public void showLogin() {
        if (loginView == null) {
            loginView = new LoginPage(this, activity);
        }
        loginView.afterShow(this);
    }

    public void showRetrievePwd() {
        // A new page is built each time, starting the retrieve-password flow with two empty
        // strings.
        new MailVerifyCodePage(this, activity, MailVerifyCodePage.FlowType.RETRIEVEPWD, "", "").afterShow(this);
    }

    public void showModifyPassword() {
        if (modifyPasswordView == null) {
            modifyPasswordView = new ModifyPasswordPage(this, activity);
        }
        modifyPasswordView.afterShow(this);
    }

    public void showDefault() {
        showQuickLogin(false, null, false);
    }

    public void showRegister() {
        if (registerView == null) {
            registerView = new RegisterLayout(this, activity);
        }
        registerView.afterShow(this);
    }

    public void showSelectBinding() {
        if (selectBindingView == null) {
            selectBindingView = new SelectBindingPresenter(this, activity);
        }
        selectBindingView.afterShow(this);
    }

    public void showPhoneLogin() {
        showSignupBinding(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Window window = getWindow();
        // On finger release the soft keyboard is hidden and immersive mode is applied to the
        // window again.
        if (window != null && MotionEvent.ACTION_UP == event.getAction()) {
            SoftKeyboardUtils.hideFromDecorView(activity, window);
            DialogControl.getInstance().setImmersiveMode(getWindow());
        }
        return super.onTouchEvent(event);
    }

    /**
     * Returns the binding email at most once: after a read it is set to empty, and null comes back
     * as "".
     */
    public String takeBindingEmail() {
        String name = bindingEmail;
        if (name != null) {
            bindingEmail = "";
            return name;
        }
        return "";
    }

    public String getPendingToken() {
        return pendingToken;
    }

    public String getUserToken() {
        return userToken;
    }

    public boolean hasResultToken() {
        return !TextUtils.isEmpty(resultToken);
    }

    @Override
    public void show() {
        super.show();
        // Every show, including the one in onReShow, reports device activity through
        // LogReportControl.
        LogReportControl.activeDevice(activity);
    }

    /**
     * Left empty without calling super, so the back key neither closes nor cancels the login
     * dialog.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void setupViews() {
        // Order matters: the guest flag wins, then a first login of type 4 gives quick login with
        // auto-login on, then canAutoLogin gives quick login with auto-login off, and otherwise
        // the login page.
        if(guestLogin) {
            showLogin();
        } else if (LoginControl.isFirstLoginOfType(activity, 4)) {
            showQuickLoginFlag(true);
        } else if (LoginControl.canAutoLogin(activity)) {
            showDefault();
        } else {
            showLogin();
        }
    }

    public LoginDialog accountLogin(ISDK.Callback<String> extras) {
        guestLogin = true;
        return login(extras);
    }

    public LoginDialog guestUpgrade(ISDK.Callback<String> loginCallback) {
        this.loginCallback = loginCallback;
        showSelectBinding();
        // showSelectBinding has just created selectBindingView if it was null, so this call cannot hit
        // null.
        selectBindingView.hideSwitch();
        return this;
    }

    public LoginDialog withAction(String actionType, String param, ISDK.Callback<String> callback) {
        dispatchAction(actionType, param, callback);
        return this;
    }

    public void showQuickLoginFlag(boolean isAutoLogin) {
        showQuickLogin(false, null, isAutoLogin);
    }

    public void setBindingEmail(String bindingEmail) {
        this.bindingEmail = bindingEmail;
    }

    public void showSignupBinding(boolean forceShow) {
        new SignupBindingView(this, activity, forceShow).afterShow(this);
    }

    /**
     * Nothing happens without a callback, and resultToken is then kept. Type 0 reports the stored
     * token, or ERROR_NULL_RESPONSE when it is empty; any other type reports msg. Each success
     * also notifies FloatBallControl and fetches the bulletin config.
     */
    public void handleResult(int type, String msg) {
        if (loginCallback != null) {
            // Marks nothing as waiting, so a later onReShow does not bring back a finished dialog.
            showing = true;
            if (type == 0) {
                if (TextUtils.isEmpty(resultToken)) {
                    loginCallback.onError(ErrorCodes.ERROR_NULL_RESPONSE);
                } else {
                    loginCallback.onSuccess(resultToken);
                    FloatBallControl.afterLogin();
                    BulletinControl.fetchBulletinConfig(activity);
                }
            } else {
                loginCallback.onSuccess(msg);
                FloatBallControl.afterLogin();
                BulletinControl.fetchBulletinConfig(activity);
            }
            resultToken = "";
        }
    }

    public LoginDialog login(ISDK.Callback<String> loginCallback) {
        this.loginCallback = loginCallback;
        setupViews();
        return this;
    }

    public void dispatchAction(String actionType, String param, ISDK.Callback<String> loginCallback) {
        // A null actionType throws NullPointerException, because Java's switch on a String calls
        // hashCode. "import" passes the callback, "show" passes param, and any other value builds
        // the default takeover page.
        switch (actionType) {
            case "import":
                new TakeoverDialog(this, activity, loginCallback).afterShow(this);
                break;
            case "show":
                new TakeoverDialog(this, activity, param).afterShow(this);
                break;
            case "register":
            default:
                new TakeoverDialog(this, activity).afterShow(this);
                break;
        }
    }

    public void showQuickLogin(boolean isQuickLoginFlag, UserInfoResponse resp, boolean bind) {
        // The field is replaced each time, and onReShow uses it to restart the loading animation.
        quickLoginView = new QuickLoginLayout(this, activity, isQuickLoginFlag, resp, bind);
        quickLoginView.afterShow(this);
    }

    public void showSelectBindingWithToken(String result) {
        // An empty result keeps any token stored earlier rather than wiping it.
        if(!TextUtils.isEmpty(result)) {
            resultToken = result;
        }
        showSelectBinding();
    }

    public void showSwitchLogin(String userToken, String nickName, String emailBased) {
        new SwitchLoginView(this, activity, userToken, nickName, emailBased).afterShow(this);
    }

    /**
     * Every focus change shows the login page. Gaining focus also drops the cached bind-mail page,
     * so the next showFeedback builds a new one.
     */
    @Override
    public void onFocusChange(boolean hasFocus) {
        super.onFocusChange(hasFocus);
        if(hasFocus) {
            feedbackView = null;
        }
        showLogin();
    }

    /**
     * The user type picks the next step. Type 1 goes to the switch-login page. Types 2, 3, 5, 6, 7
     * and 9 go to quick login without binding. Any other non-guest type finishes at once. Guest
     * type 4 finishes only on the first guest login, when the stored id is empty. Without a
     * callback the method goes straight to finish and dismiss.
     */
    public void handleUserInfo(UserInfoResponse resp) {
        boolean needHandle = true;
        if (loginCallback != null) {
            resultToken = resp.getToken();
            if (resp.getUserType() == 4) {
                // The previous id and URL are read before they are overwritten. The id default is
                // empty, so the first guest login ends up with empty oldUserId.
                String oldUserId = PrefsStore.getString(activity, "GuestUserId", "");
                PrefsStore.putString(activity, "GuestUserId", resp.getUserId());
                String oldApiUrl = PrefsStore.getString(activity, "GuestApiUrl", ApiUrls.getThirdLoginUrl());
                PrefsStore.putString(activity, "GuestApiUrl", ApiUrls.getThirdLoginUrl());
                if (!TextUtils.isEmpty(oldUserId)) {
                    // For example, stored id "a", new id "b" and an unchanged URL give the switch
                    // page plus the already-bound prompt. A changed URL gives quick login with
                    // binding, as does the same id.
                    if (!oldUserId.equals(resp.getUserId())) {
                        BlackLog.showLogI("UserId 已更改 old = " + oldUserId + " new = " + resp.getUserId());
                        if (oldApiUrl.equals(ApiUrls.getThirdLoginUrl())) {
                            showSwitchLogin(resp.getToken(), resp.getNickName(), resp.getBindMail());
                            needHandle = false;
                            PromptDialog.getInstance(activity).showAction("already_binding_account").show();
                        } else {
                            showQuickLogin(true, resp, true);
                            needHandle = false;
                        }

                    } else {
                        showQuickLogin(true, resp, true);
                        needHandle = false;
                    }
                }
            } else {
                if (resp.getUserType() == 1) {
                    needHandle = false;
                    BlackLog.showLogI("!!mNickname = " + resp.getNickName());
                    showSwitchLogin(resp.getToken(), resp.getNickName(), resp.getBindMail());
                }
                else if(resp.getUserType() == 2 || resp.getUserType() == 3 || resp.getUserType() == 5 || resp.getUserType() == 9 || resp.getUserType() == 6 || resp.getUserType() == 7) {
                    needHandle = false;
                    BlackLog.showLogE("!!Third mNickname = " + resp.getNickName());
                    showQuickLogin(true, resp, false);
                }
            }
        }
        if (needHandle) {
            // Type 1 makes handleResult report the token passed in, not resultToken.
            handleResult(1, resp.getToken());
            dismiss();
        }
    }

    public void handleChangePasswordResponse(LoginResponse resp) {
        // Integer.parseInt throws NumberFormatException when the type is null or not numeric.
        int loginType = Integer.parseInt(resp.getType());
        switch (loginType) {
            case Login2.TYPE_MAIL_CODE_SENT:
                // The password-reset steps pass tokens along: the code-sent token becomes
                // pendingToken, and checking the code swaps it for userToken before the
                // new-password page opens.
                pendingToken = resp.getToken();
                break;
            case Login2.TYPE_MAIL_CODE_CHECKED:
                clearPendingToken();
                userToken = resp.getToken();
                BlackLog.showLogI(userToken);
                showModifyPassword();
                break;
            case Login2.TYPE_PASSWORD_CHANGED:
                // userToken is cleared once the change succeeds, so it cannot be reused for
                // another change.
                clearUserToken();
                showLogin();
                CustomLog.Toast(activity, R.string.vsdk_account_change_pwd_success);
                break;
            default:
                break;
        }
    }

    public void handleAuthAccountResponse(AuthAccountResponse resp) {
        int authAccountType = resp.getType();
        BlackLog.showLogD("authAccountType = " + authAccountType);
        // Any other type is logged and ignored.
        if (authAccountType == AccountBinding.AuthAccountResponse.AUTHACCOUNT_TYPE_SENDCODE_FLAG) {
            CustomLog.Toast(activity, R.string.vsdk_vercode_send_success);
        } else if (authAccountType == AccountBinding.AuthAccountResponse.AUTHACCOUNT_TYPE_BIND_FLAG) {
            // The arguments are passed as token "", then the nickname, then the binding email in
            // the emailBased position.
            showSwitchLogin("", UserInfoManager.getInstance().getNickName(), bindingEmail);
            CustomLog.Toast(activity, R.string.vsdk_security_bind_success);
        }
    }

    public void reportError(ErrorInfo response) {
        // Without a callback the error is dropped.
        if(loginCallback != null) {
            loginCallback.onError(response);
        }
    }
}
