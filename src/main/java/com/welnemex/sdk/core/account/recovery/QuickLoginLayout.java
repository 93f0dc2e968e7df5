/*
 * Shows a banner that slides in with the last login nickname, a spinner and an animated "logging
 * in" text while a stored login is replayed. initViews binds the views, then bindListeners starts
 * the spinner and a background thread that cycles dots until loggingIn is cleared. Starting the
 * spinner fires onAnimationStart, which chooses a login call from the stored login type unless
 * fromAutoLogin is set. Presenter results arrive in onPresentSuccess or onPresentError. Success
 * runs autoDismiss, which either opens binding selection or slides the banner out and passes the
 * token to the dialog. The switch button leaves the flow at any time.
 */
package com.welnemex.sdk.core.account.recovery;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.black.tools.res.DensityUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.api.AccountApi;
import com.welnemex.sdk.core.base.BaseView;
import com.welnemex.sdk.core.control.AccountControl;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.presenter.LoginPresent;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.core.common.ErrorCodes;

import java.util.Locale;

public class QuickLoginLayout extends BaseView implements Animation.AnimationListener {

    private LoginDialog dialog;
    /**
     * Keeps the dot-animation thread running; set in bindListeners and cleared on switch, error,
     * other login types and on each dismiss path.
     */
    private boolean loggingIn;
    /**
     * When true, onAnimationStart starts no login request; it is also set after the first login
     * starts, so a restarted spinner cannot send a second request.
     */
    private boolean fromAutoLogin;
    private LoginPresent loginTask;
    private AccountApi.UserInfoResponse loginEntity;
    private RotateAnimation rotateAnimation;
    /**
     * Enables the binding-selection path on success and changes the switch button into an
     * account-settings entry.
     */
    private boolean quickLoginEnabled;

    private LinearLayout rootLayout;
    private ImageView loadingIv;
    private TextView accountTv;
    private String account;
    private TextView inLoginTv;
    private String loginText;
    private LinearLayout switchLayout;
    private TextView switchTv;
    private ImageView switchIv;
    /**
     * Set once quick login has finished and the switch button was relabelled; onClick then opens
     * binding selection instead of logging out.
     */
    private boolean autoLogin;

    public QuickLoginLayout(LoginDialog dialog, Activity activity) {
        // Defaults: not from auto login, no prior response, quick login disabled.
        this(dialog, activity, false, null, false);
    }

    public QuickLoginLayout(LoginDialog dialog, Activity activity, boolean autoLogin) {
        // The boolean given here becomes quickLoginEnabled (the last parameter), while
        // fromAutoLogin stays false.
        this(dialog, activity, false, null, autoLogin);
    }

    /**
     * 快速登录
     *
     * @param dialog         对话框
     * @param activity       activity
     * @param autoLogin      自动登录
     * @param response       响应数据
     * @param quickLoginFlag 快速登录
     */
    public QuickLoginLayout(LoginDialog dialog, Activity activity, boolean autoLogin,
                            final AccountApi.UserInfoResponse response, boolean quickLoginFlag) {
        super(activity);
        this.dialog = dialog;
        this.fromAutoLogin = autoLogin;
        this.loginEntity = response;
        this.quickLoginEnabled = quickLoginFlag;
    }

    @Override
    protected void initViews() {
        // Content view must be set before the views are looked up.
        dialog.setContentView(R.layout.vsdk_layout_quicklogin);

        rootLayout = (LinearLayout) dialog.findViewById(R.id.layout_quicklogin_ll);
        loadingIv = (ImageView) dialog.findViewById(R.id.layout_quicklogin_loading_iv);
        accountTv = (TextView) dialog.findViewById(R.id.layout_quicklogin_account_tv);
        inLoginTv = (TextView) dialog.findViewById(R.id.layout_quicklogin_in_login);
        switchLayout = (LinearLayout) dialog.findViewById(R.id.layout_quicklogin_switch_ll);
        switchTv = (TextView) dialog.findViewById(R.id.layout_quicklogin_switch_tv);
        switchIv = (ImageView) dialog.findViewById(R.id.layout_quicklogin_switch_iv);

        // Posted so it runs after layout, when the text view has a real width and text size.
        inLoginTv.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // 修改语言为ja才要修改日文字号
                    if ("ja".equals(Locale.getDefault().getLanguage())) {
                        // getTextSize returns pixels, so it is converted to sp before setTextSize
                        // (which takes sp) lowers it by 2; any failure leaves the size unchanged.
                        float loginTvTextSize = DensityUtils.px2sp(activity, inLoginTv.getTextSize());
                        inLoginTv.setTextSize(loginTvTextSize - 2);
                    }
                } catch (Exception e) {

                }

                // Fixes the width to the laid-out value so appending one to three dots does not
                // resize the view.
                int width = inLoginTv.getWidth();
                inLoginTv.setWidth(width);

                String loginString = activity.getString(R.string.vsdk_quicklogin_tv_loggingin);
                // Drops the last character of the resource text; the dot thread then appends its
                // own dots to this base.
                loginText = loginString.substring(0, loginString.length() - 1);
                inLoginTv.setText(loginText);
            }
        });

        switchLayout.setOnClickListener(this);
        switchLayout.setOnTouchListener(this);

        // The dialog already holds a login result here, so no request is made; the banner is shown
        // and closed after 2000 ms.
        if (fromAutoLogin) {
            if (quickLoginEnabled) {
                if (switchTv == null) {
                    switchTv = (TextView) dialog.findViewById(R.id.layout_quicklogin_switch_tv);
                }
                if (switchIv == null) {
                    switchIv = (ImageView) dialog.findViewById(R.id.layout_quicklogin_switch_iv);
                }
                switchTv.setText(R.string.vsdk_account_settings);
                switchIv.setImageResource(R.drawable.vsdk_user_white);
                autoLogin = true;
            }

            autoDismiss(loginEntity, 2000);
        }

        // bindListeners starts the spinner, whose start callback sends the login request, so this
        // order also starts the login.
        bindListeners();
        slideIn();
    }

    @Override
    protected void attachPresenter() {
        // The presenter is created once and attached again on each call.
        if (loginTask == null) {
            loginTask = new LoginPresent(context);
        }
        loginTask.attachView(this);
    }

    public void slideIn() {
        if (rootLayout != null) {
            // Measuring with 0 (UNSPECIFIED) specs gives a height before layout. Example: height
            // 120px and 5dp = 10px at density 2 makes the banner start 130px above its place.
            rootLayout.measure(0, 0);
            int height = rootLayout.getMeasuredHeight();
            float yOffset = -(height + DensityUtils.dip2px(activity, 5));
            TranslateAnimation animation = new TranslateAnimation(0, 0, yOffset, 0);
            animation.setDuration(600);
            animation.setInterpolator(new OvershootInterpolator());
            rootLayout.startAnimation(animation);
        }
    }

    public void startLoadingAnim() {
        // Clears any running rotation so repeated calls do not stack animations.
        stopLoadingAnim();
        if (rotateAnimation == null) {
            // One full turn about the icon's centre every 1000 ms, repeated forever, with this
            // class as listener so its start triggers the login.
            rotateAnimation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setAnimationListener(this);
        }
        if (loadingIv != null) {
            loadingIv.startAnimation(rotateAnimation);
        }
    }

    private void stopLoadingAnim() {
        if (loadingIv != null) {
            loadingIv.clearAnimation();
        }
    }

    @Override
    protected void onCancelLoading() {
        // Cancels the presenter task with id 1.
        loginTask.cancelTask(1);
    }

    @Override
    protected void bindListeners() {
        startLoadingAnim();
        String currentNickname = AccountControl.getLastLoginNickname(context);
        // Only the part before the first "@" is shown, for example "abc@x" becomes "abc".
        if (!TextUtils.isEmpty(currentNickname) && currentNickname.contains("@")) {
            currentNickname = currentNickname.substring(0, currentNickname.indexOf("@"));
        }
        account = currentNickname;
        accountTv.setText(currentNickname);
        loggingIn = true;
        // Every 500 ms appends ".", "..", "..." in turn to the base text until loggingIn is false.
        // j runs 0, 1, 2 and is reset to 0 after 2 is used.
        new Thread(new Runnable() {
            String[] array = new String[]{".", "..", "..."};
            int j = 0;

            @Override
            public void run() {
                while (loggingIn) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (inLoginTv != null) {
                        final String cur = array[j++];

                        if (j > 2) {
                            j = 0;
                        }
                        // Views may only be changed on the UI thread, so the text update is posted
                        // to the view.
                        inLoginTv.post(new Runnable() {
                            @Override
                            public void run() {
                                inLoginTv.setText(loginText + cur);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    @Override
    protected void loadData() {
        stopLoadingAnim();
        account = accountTv.getText().toString();
    }

    @Override
    public void onClick(View v) {
        if (switchLayout == v) {
            // Detaches from the presenter and stops the dots before the screen is replaced.
            loginTask.detachView(this);
            loggingIn = false;
            // After a finished quick login the button opens binding selection, with the saved
            // token when one exists. Otherwise the current user is logged out and the login screen
            // is shown.
            if (quickLoginEnabled && autoLogin) {
                if (loginEntity == null) {
                    dialog.showSelectBinding();
                } else {
                    dialog.showSelectBindingWithToken(loginEntity.getToken());
                }
            } else {
                LoginControl.logoutCurrentUser(activity);
                dialog.showLogin();
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        BlackLog.showLogD("onAnimationStart");
        // Runs when the spinner starts. The stored login type picks the call: 1 stored account and
        // password, 2, 3, 4, 5 and 9 the matching helpers below; any other value goes back to the
        // login screen.
        if (!fromAutoLogin) {
            int type = AccountControl.getLoginType(activity);
            BlackLog.showLogD("onAnimationStart loginSuccessFlag");
            if (type == 1) {
                loginWithAccount();
            } else if (type == 2) {
                loginWithSession();
            } else if (type == 3) {
                loginWithPhone();
            } else if (type == 4) {
                loginWithGuest();
            } else if (type == 5) {
                loginWithOneKey();
            } else if (type == 9) {
                loginWithThirdParty();
            } else {
                dialog.showLogin();
                loggingIn = false;
            }

            fromAutoLogin = true;
        }
    }

    private void loginWithSession() {
        loginTask.autoFacebookLogin();
    }

    private void loginWithPhone() {
        loginTask.autoGoogleLogin(activity);
    }

    private void loginWithGuest() {
        loginTask.autoGuestLogin();
    }

    private void loginWithThirdParty() {
        loginTask.autoNaverLogin(activity);
    }

    private void loginWithAccount() {
        // Replays the last saved account and password.
        String account = AccountControl.getLastLoginAccount(context);
        String password = AccountControl.getLastLoginPassword(context);
        loginTask.autoSdkLogin(account, password);
    }

    private void loginWithOneKey() {
        loginTask.autoTwitterLogin(activity);
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onPresentError(int errorId, ErrorInfo errorInfo) {
        // Every error, including a user cancel, ends by returning to the login screen and stopping
        // the dots; state 102 shows a prompt instead of a toast.
        if (ErrorCodes.CODE_NO_RESPONSE == errorInfo.getState()) {
            BlackLog.showLogE("response is null");
            CustomLog.Toast(context, R.string.vsdk_network_error);
        } else if (ErrorCodes.CODE_USER_CANCEL == errorInfo.getState()) {
            BlackLog.showLogE("user cancel the task");
        } else if (102 == errorInfo.getState()) {
            PromptDialog promptDialog = PromptDialog.getInstance(activity);
            promptDialog.showAction("invalid_username_or_password").show();
        } else {
            CustomLog.Toast(context, errorInfo.getMsg());
        }
        dialog.showLogin();
        loggingIn = false;
    }

    @Override
    public void onPresentSuccess(int successId, BaseEntity.Response response) {
        BlackLog.showLogD("login successfully, so dismiss the dialog");
        loginTask.detachView(this);
        // The presenter result is treated as a user-info response and marked as an automatic login
        // before it is passed on.
        loginEntity = (AccountApi.UserInfoResponse) response;
        loginEntity.setIsAuto(true);
        // With quick login enabled, the switch button becomes an account-settings entry and
        // onClick switches to binding selection.
        if (quickLoginEnabled) {
            if (switchTv == null) {
                switchTv = (TextView) dialog.findViewById(R.id.layout_quicklogin_switch_tv);
            }
            if (switchIv == null) {
                switchIv = (ImageView) dialog.findViewById(R.id.layout_quicklogin_switch_iv);
            }
            switchTv.setText(R.string.vsdk_account_settings);
            switchIv.setImageResource(R.drawable.vsdk_user_white);
            autoLogin = true;
        }
        autoDismiss(loginEntity, 2000);
    }

    /**
     * Runs in two steps of delayTime / 2 (1000 ms each for 2000). If quick login is on and the
     * launch flag is not set, binding selection opens after the first step. Otherwise the banner
     * slides up after the second step. Nothing happens if rootLayout is null.
     */
    public void autoDismiss(final AccountApi.UserInfoResponse data,
                            final long delayTime) {
        if (rootLayout != null) {
            rootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (quickLoginEnabled && !LaunchState.isLaunchFlag()) {
                        if (data == null) {
                            dialog.showSelectBinding();
                        } else {
                            dialog.showSelectBindingWithToken(data.getToken());
                        }
                        loggingIn = false;
                    } else {
                        rootLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
                                        -(rootLayout.getHeight() + DensityUtils.dip2px(activity, 5)));
                                animation.setDuration(800);
                                animation.setInterpolator(new OvershootInterpolator());
                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        // The switch is disabled while the banner leaves, and the
                                        // token is handed to the dialog with code 1 as the slide
                                        // starts.
                                        switchLayout.setEnabled(false);
                                        dialog.handleResult(1, data.getToken());
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        loggingIn = false;
                                        switchLayout.setEnabled(true);
                                        // The dialog is dismissed only after the slide ends, so
                                        // the exit animation stays visible.
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });

                                rootLayout.startAnimation(animation);
                            }
                        }, delayTime / 2);
                    }
                }
            }, delayTime / 2);
        }
    }
}
