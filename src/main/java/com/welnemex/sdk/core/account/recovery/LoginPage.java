/*
 * Runs the account login page inside a LoginDialog. initViews sets the layout and picks the
 * feedback label by device language. It then shows either a compact row of Facebook, Google and
 * guest icons or a full row of seven provider buttons, depending on GameConfig. It ends by calling
 * bindListeners, which prefills the credentials and opens the saved-accounts popup. Each login
 * action checks the terms box, records a numeric loginType and forwards to the LoginPresent
 * presenter, whose success and error callbacks return here. Before leaving for another page, the
 * presenter is detached and the typed username is kept in savedUsername so bindListeners can
 * restore it later.
 */
package com.welnemex.sdk.core.account.recovery;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.black.tools.res.DensityUtils;
import com.black.tools.res.SelectorUtils;
import com.black.tools.runtime.LanguageUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.ui.dropdown.AccountPopWindow;
import com.welnemex.sdk.core.base.BaseView;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.core.control.AccountControl;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.b.adapter.AccountDropAdapter;
import com.welnemex.sdk.core.presenter.LoginPresent;
import com.welnemex.sdk.core.api.AccountApi;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.core.ui.widget.ServiceTermView;
import com.welnemex.sdk.core.util.SdkUtils;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.core.common.ErrorCodes;

import java.util.Locale;

/**
 * One object receives the drop-down, focus, text-change and term-link callbacks of the input
 * views, and onClick dispatches clicks by comparing the clicked view with its fields.
 */
public class LoginPage extends BaseView implements EditInputView.OnDropTextChangedListener, EditInputView.OnEtFocusChangeListener, EditInputView.OnEtDropListener, ServiceTermView.OnTvClickListener {

    /**
     * login_page 内 component
     */
    private TextView loginTv;
    private TextView registerTv;
    private EditInputView usernameEt;
    private EditInputView pwdEt;
    private Button loginButton;
    /**
     * Points to one of two label views in the layout, chosen by language in initViews.
     */
    private TextView feedbackTv;
    private ServiceTermView termView;
    private LoginDialog dialog;
    private AccountPopWindow accountDropDown;
    /**
     * Full-row provider buttons, looked up only when GameConfig.getGoogleCommendControl() is
     * false; in the compact layout they stay null.
     */
    private ImageView facebookIv;
    private ImageView googleIv;
    private ImageView twitterIv;
    private ImageView naverIv;
    private ImageView amazonIv;
    private ImageView wechatIv;
    private ImageView playNowIv;
    /**
     * Set by attachPresenter; the login methods dereference it, so attachPresenter must have run
     * before any button can trigger a login.
     */
    private LoginPresent loginPresenter;

    /**
     * Holds "username" or "pwd", whichever field last gained focus; bindListeners reads it to
     * restore focus, and null is treated like "username".
     */
    private String focusedField;
    /**
     * Username captured by loadData just before another page is opened; bindListeners prefers it
     * over the last-login record when it is non-empty.
     */
    private String savedUsername;
    /**
     * Compact-row icons, looked up only when GameConfig.getGoogleCommendControl() is true.
     */
    private ImageView facebookIcon;
    private ImageView googleIcon;
    private ImageView playNowIcon;

    /**
     * Code of the latest login attempt as set below: 1 account, 2 Facebook, 3 Google, 4 guest, 5
     * Twitter, 6 WeChat, 7 Amazon, 9 Naver; onPresentError passes it to
     * LoginControl.logoutByUserType.
     */
    private int loginType = 1;

    public LoginPage(LoginDialog dialog,Activity context) {
        super(context);
        this.dialog = dialog;
    }

    /**
     * Counts the visible provider containers and gives them a common horizontal margin, so more
     * icons get less space each. Example: Facebook, Google and guest visible gives iconNum 3, so
     * each container gets 6dp on both sides; all seven visible falls to default and gets 0dp. It
     * must run after initViews has set the container visibilities.
     */
    private void adjustIconMargins() {
        LinearLayout parent_fb = (LinearLayout) facebookIv.getParent();
        LinearLayout parent_gg = (LinearLayout) googleIv.getParent();
        LinearLayout parent_tw = (LinearLayout) twitterIv.getParent();
        LinearLayout parent_nav = (LinearLayout) naverIv.getParent();
        LinearLayout parent_amz = (LinearLayout) amazonIv.getParent();
        LinearLayout parent_wc = (LinearLayout) wechatIv.getParent();
        LinearLayout parent_pn = (LinearLayout) playNowIv.getParent();
        int iconNum = 0;

        if (parent_fb.getVisibility() == View.VISIBLE) {
            iconNum++;
        }

        if (parent_gg.getVisibility() == View.VISIBLE) {
            iconNum++;
        }

        if (parent_tw.getVisibility() == View.VISIBLE) {
            iconNum++;
        }

        if (parent_nav.getVisibility() == View.VISIBLE) {
            iconNum++;
        }

        if (parent_amz.getVisibility() == View.VISIBLE) {
            iconNum++;
        }

        if (parent_wc.getVisibility() == View.VISIBLE) {
            iconNum++;
        }

        if (parent_pn.getVisibility() == View.VISIBLE) {
            iconNum++;
        }

        BlackLog.showLogI("iconNum = " + iconNum);

        // The Facebook container's params are edited once and then set on all seven containers, so
        // every container gets the same margins; each parent is cast to LinearLayout, so the
        // layout must nest each button in one.
        LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) parent_fb.getLayoutParams();

        switch (iconNum) {
            case 0:
                // With nothing visible, the margins are left unchanged and the guest container
                // becomes INVISIBLE rather than GONE, so it still takes up its space.
                parent_pn.setVisibility(View.INVISIBLE);
                break;
            case 1:
            case 2:
            case 3:
                lps.leftMargin = DensityUtils.dip2px(activity, 6);
                lps.rightMargin = DensityUtils.dip2px(activity, 6);
                break;
            case 4:
                lps.leftMargin = DensityUtils.dip2px(activity, 4);
                lps.rightMargin = DensityUtils.dip2px(activity, 4);
                break;
            case 5:
                lps.leftMargin = DensityUtils.dip2px(activity, 3);
                lps.rightMargin = DensityUtils.dip2px(activity, 3);
                break;
            case 6:
                lps.leftMargin = DensityUtils.dip2px(activity, 1);
                lps.rightMargin = DensityUtils.dip2px(activity, 1);
                break;
            default:
                lps.leftMargin = DensityUtils.dip2px(activity, 0);
                lps.rightMargin = DensityUtils.dip2px(activity, 0);
                break;
        }

        parent_fb.setLayoutParams(lps);
        parent_gg.setLayoutParams(lps);
        parent_tw.setLayoutParams(lps);
        parent_nav.setLayoutParams(lps);
        parent_amz.setLayoutParams(lps);
        parent_wc.setLayoutParams(lps);
        parent_pn.setLayoutParams(lps);
    }

    private void loginWithAmazon() {
        BlackLog.showLogD("doAmazonLogin() is called");

        // Every login path is gated on the terms box; when it is unchecked, only a toast is shown,
        // and neither loginType nor the presenter is touched.
        if (termView.isTermIvClicked()) {
            loginType = 7;
            loginPresenter.amazonLogin(activity);
        } else {
            CustomLog.Toast(context, R.string.vsdk_read_accepted_terms);
        }
    }

    private void loginWithFacebook() {
        BlackLog.showLogD("doFacebookLogin() is called");

        if (termView.isTermIvClicked()) {
            loginType = 2;
            loginPresenter.facebookLogin(activity);
        } else {
            CustomLog.Toast(context, R.string.vsdk_read_accepted_terms);
        }
    }

    private void loginWithGoogle() {
        BlackLog.showLogD("doGoogleLogin() is called");

        if (termView.isTermIvClicked()) {
            loginType = 3;
            loginPresenter.googleLogin(activity);
        } else {
            CustomLog.Toast(context, R.string.vsdk_read_accepted_terms);
        }
    }

    /**
     * 处理注册账号登录的逻辑
     */
    private void loginWithAccount() {
        // isCredentialsValid shows its own toast on failure, so this method shows nothing more
        // when the format check fails.
        String username = usernameEt.getInputText();
        String password = pwdEt.getInputText();

        // Format is checked before the terms box, so a malformed email shows the format error even
        // while the terms box is unchecked.
        if (isCredentialsValid(username, password)) {
            if (termView.isTermIvClicked()) {
                loginType = 1;
                loginPresenter.sdkLogin(username, password);
            } else {
                CustomLog.Toast(context, R.string.vsdk_read_accepted_terms);
            }
        }
    }

    /**
     * Sliding window of the four most recent tap times on the login title, oldest at index 0; it
     * starts as zeros.
     */
    long[] tapTimestamps = new long[4];

    /**
     * 600ms内连续点击4次时触发
     */
    private void onRepeatedTap() {
        // Shifts the window one step left, dropping the oldest time, and then stores the newest
        // uptime in the last slot.
        System.arraycopy(tapTimestamps, 1, tapTimestamps, 0, tapTimestamps.length - 1);
        tapTimestamps[tapTimestamps.length - 1] = SystemClock.uptimeMillis();
        // Fires when the oldest of the four taps is within 600 ms of now. Example: taps at 1000,
        // 1150, 1300 and 1450 ms leave 1000 at index 0, and 1000 >= 1450 - 600 = 850, so the log
        // page opens. A zero slot passes only while uptime is at most 600 ms.
        if (tapTimestamps[0] >= (SystemClock.uptimeMillis() - 600)) {
            openLogInfo();
            // A fresh zeroed window means the next tap cannot fire again at once; four new taps
            // are needed.
            tapTimestamps = null;
            tapTimestamps = new long[4];
        }
    }

    private void loginWithNaver() {
        // Same gate-and-forward pattern as the other providers, with loginType 9.
        BlackLog.showLogD("doNaverLogin() is called");

        if (termView.isTermIvClicked()) {
            loginType = 9;
            loginPresenter.naverLogin(activity);
        } else {
            CustomLog.Toast(context, R.string.vsdk_read_accepted_terms);
        }
    }

    /**
     * 处理guest用户登录的逻辑
     */
    private void loginAsGuest() {
        // The guest login passes no Activity, unlike the provider logins.
        BlackLog.showLogD("doGuestLogin() is called");

        if (termView.isTermIvClicked()) {
            loginType = 4;
            loginPresenter.guestLogin();
        } else {
            CustomLog.Toast(context, R.string.vsdk_read_accepted_terms);
        }
    }

    private void openFeedback() {
        dialog.showFeedback();
    }

    /**
     * 移除V绑定的P，保存输入的账号后切换页面
     */
    private void openLogInfo() {
        // Detaching first stops presenter results from reaching this page; loadData then keeps the
        // typed username for when this page is rebuilt.
        loginPresenter.detachView(this);
        loadData();
        dialog.showLogInfo();
    }

    private void openRegister() {
        // Same detach-and-save sequence as openLogInfo, but it opens the register page.
        loginPresenter.detachView(this);
        loadData();
        dialog.showRegister();
    }

    private void loginWithTwitter() {
        // Gate-and-forward with loginType 5.
        BlackLog.showLogD("doTwitterLogin() is called");

        if (termView.isTermIvClicked()) {
            loginType = 5;
            loginPresenter.twitterLogin(activity);
        } else {
            CustomLog.Toast(context, R.string.vsdk_read_accepted_terms);
        }
    }

    private void loginWithWechat() {
        // Gate-and-forward with loginType 6; like the guest login, it passes no Activity.
        BlackLog.showLogD("doWechatLogin() is called");

        if (termView.isTermIvClicked()) {
            loginType = 6;
            loginPresenter.wechatLogin();
        } else {
            CustomLog.Toast(context, R.string.vsdk_read_accepted_terms);
        }
    }


    /**
     * The popup work is posted to the username view, so it runs in a later main-thread message
     * after the current call, such as initViews, has returned.
     */
    private void setupAccountDropDown() {
        usernameEt.refreshOperation("none");
        usernameEt.post(new Runnable() {
            @Override
            public void run() {
                // The popup is created once and reused on later calls, so its item listener is
                // attached only once.
                if (accountDropDown == null) {
                    accountDropDown = new AccountPopWindow(activity, true);
                    accountDropDown.setItemClickListener(new AccountDropAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(String account) {
                            usernameEt.setInputText(account);
                            savedUsername = account;
                            // Choosing an account looks up its stored password. An empty result
                            // shows the expired-validation toast, clears the password field and
                            // calls setPwdOn; otherwise the stored password is filled in after
                            // setAutoPwd_On.
                            String password = AccountControl.getAccountPassword(activity, account);

                            if (TextUtils.isEmpty(password)) {
                                CustomLog.Toast(context, R.string.vsdk_alidation_information_expired);
                                pwdEt.setInputText("");
                                pwdEt.setPwdOn();
                            } else {
                                pwdEt.setAutoPwd_On();
                                pwdEt.setInputText(password);
                                pwdEt.setPwdOff();
                            }
                        }
                    });
                }

                accountDropDown.show(usernameEt);
            }
        });
    }

    /**
     * 如果用户是历史登录，自动填充最后一次登录账号密码
     */
    private void fillSavedAccount() {
        // Prefills from the last-login record. A saved user with no password shows the
        // expired-validation toast and leaves the password field alone. Whenever the saved
        // password is empty, including when there is no saved user, setInputTypeText is called on
        // the password field.
        String user = AccountControl.getLastLoginAccount(activity);
        String pass = AccountControl.getLastLoginPassword(activity);

        if (!TextUtils.isEmpty(user)) {
            usernameEt.setInputText(user);

            if (!TextUtils.isEmpty(pass)) {
                pwdEt.setAutoPwd_On();
                pwdEt.setInputText(pass);
            } else {
                CustomLog.Toast(context, R.string.vsdk_alidation_information_expired);
            }
        }

        if (TextUtils.isEmpty(pass)) {
            pwdEt.setInputTypeText();
        }
    }

    /**
     * 用于处理LogPage UI的逻辑，进行用户登录账号的填充等
     */
    @Override
    protected void bindListeners() {
        // Three cases. If savedUsername is empty, fields come from the last-login record. If it
        // equals the last-login account, the same prefill also restores the password. Otherwise
        // only the username is restored and setInputTypeText is called on the password field.
        if (!TextUtils.isEmpty(savedUsername)) {
            if (AccountControl.getLastLoginAccount(activity).equals(savedUsername)) {
                fillSavedAccount();
            } else {
                usernameEt.setInputText(savedUsername);
                pwdEt.setInputTypeText();
            }
        } else {
            fillSavedAccount();
        }

        // Focus returns to the field that last had it, so a page switch does not move the cursor.
        if ("pwd".equals(focusedField)) {
            pwdEt.requestEtFocus();
        } else {
            usernameEt.requestEtFocus();
        }

        // Runs on every bind, so the saved-accounts popup opens each time the page is built.
        setupAccountDropDown();
    }

    @Override
    protected void loadData() {
        // Only the username is kept; the password is read again from storage when the page is
        // rebuilt.
        savedUsername = usernameEt.getInputText();
    }

    @Override
    public void onClick(View v) {
        // Dispatch compares view identity. Fields for the unused icon layout stay null and never
        // match a clicked view. The full-row and compact-row Facebook, Google and guest views lead
        // to the same login methods.
        if (registerTv == v) {
            openRegister();
        } else if (loginTv == v) {
            onRepeatedTap();
        } else if (loginButton == v) {
            loginWithAccount();
        } else if (facebookIv == v) {
            loginWithFacebook();
        } else if (googleIv == v) {
            loginWithGoogle();
        } else if (twitterIv == v) {
            loginWithTwitter();
        } else if (naverIv == v) {
            loginWithNaver();
        } else if (wechatIv == v) {
            loginWithWechat();
        } else if (amazonIv == v) {
            loginWithAmazon();
        } else if (playNowIv == v) {
            loginAsGuest();
        } else if (feedbackTv == v) {
            openFeedback();
        } else if (facebookIcon == v) {
            loginWithFacebook();
        } else if (googleIcon == v) {
            loginWithGoogle();
        } else if (playNowIcon == v) {
            loginAsGuest();
        }
    }

    @Override
    public void onEtDrop(View view, boolean isShowing) {
        // Needs accountDropDown to have been created by the runnable posted in
        // setupAccountDropDown. It calls show first when the popup is hidden, then showAsDropDown
        // in every case.
        if (!accountDropDown.isShown()) {
            accountDropDown.show(usernameEt);
        }

        accountDropDown.showAsDropDown(usernameEt);
    }

    @Override
    public void onEtFocusChange(View v, boolean hasFocus) {
        // Losing focus is ignored, so focusedField keeps the last field that gained focus.
        if (usernameEt == v) {
            if (hasFocus) {
                focusedField = "username";
            }
        } else if (pwdEt == v) {
            if (hasFocus) {
                focusedField = "pwd";
            }
        }
    }

    /**
     * 处理错误结果
     */
    @Override
    public void onPresentError(int requestCode, ErrorInfo error) {
        // No response shows a network toast; a user cancel only logs; state 102 opens the
        // PromptDialog with the invalid_username_or_password action; anything else shows the
        // server message and runs the logout for loginType. The view stays attached in every case,
        // so the user can retry.
        if (ErrorCodes.CODE_NO_RESPONSE == error.getState()) {
            BlackLog.showLogE("response is null");
            CustomLog.Toast(context, R.string.vsdk_network_error);
        } else if (ErrorCodes.CODE_USER_CANCEL == error.getState()) {
            BlackLog.showLogE("user cancel the task");
        } else if (102 == error.getState()) {
            PromptDialog.getInstance(activity)
                    .showAction("invalid_username_or_password")
                    .show();
        } else {
            CustomLog.Toast(context, error.getMsg());
            // Uses the loginType of the latest attempt, so the logout matches the provider that
            // was just tried.
            LoginControl.logoutByUserType(activity, loginType);
        }
    }


    @Override
    public void onPresentSuccess(int requestCode, BaseEntity.Response response) {
        BlackLog.showLogD("login successfully, so dismiss the dialog");
        // Detaches before handing off, so no further results reach this page. requestCode is not
        // checked, so every success response must be a UserInfoResponse, or the cast throws.
        loginPresenter.detachView(this);
        dialog.handleUserInfo((AccountApi.UserInfoResponse) response);
    }

    @Override
    public void onTextChanged() {
        // A username edit clears the filled password and calls setPwdOn, so a saved password is
        // never sent with a different username.
        if (pwdEt != null) {
            pwdEt.setInputText("");
            pwdEt.setPwdOn();
            BlackLog.showLogI("onTextChanged -> mPwdEt != null");
        } else {
            BlackLog.showLogE("onTextChanged -> mPwdEt == null");
        }
    }

    @Override
    public void onTvClick(View v) {
        // A click on the term text is passed to the dialog along with the term view.
        dialog.bindServiceTerm(termView);
    }

    @Override
    protected void initViews() {
        // Views are looked up through the dialog after its content is set, so every id used below
        // must exist in vsdk_layout_login.
        dialog.setContentView(R.layout.vsdk_layout_login);

        loginTv = dialog.findViewById(R.id.layout_login_login_tv);
        registerTv = dialog.findViewById(R.id.layout_login_register_tv);
        usernameEt = dialog.findViewById(R.id.layout_login_username_eiv);
        usernameEt.setTag("UsernameEt");
        pwdEt = dialog.findViewById(R.id.layout_login_pwd_eiv);
        pwdEt.setTag("PwdEt");
        loginButton = dialog.findViewById(R.id.layout_login_login_btn);
        termView = dialog.findViewById(R.id.layout_login_term_tsv);

        // The language of the default locale picks the feedback label. Locale.CHINESE,
        // SIMPLIFIED_CHINESE and TRADITIONAL_CHINESE all have the language code "zh", so the three
        // checks compare against the same value.
        String lang = LanguageUtils.getLocaleDefault().getLanguage();

        if (Locale.JAPANESE.getLanguage().equals(lang)) {
            feedbackTv = dialog.findViewById(R.id.layout_login_feedback_tv_shape);
            // getTextSize returns pixels, so 2sp converted to pixels is subtracted and the result
            // converted back to sp; the label ends up 2sp smaller. This branch leaves both labels'
            // visibility as the layout declares it.
            feedbackTv.setTextSize(DensityUtils.px2sp(activity, feedbackTv.getTextSize()-DensityUtils.sp2px(activity,2)));
        } else if (Locale.CHINESE.getLanguage().equals(lang) ||
                Locale.SIMPLIFIED_CHINESE.getLanguage().equals(lang) ||
                Locale.TRADITIONAL_CHINESE.getLanguage().equals(lang)) {
            feedbackTv = dialog.findViewById(R.id.layout_login_feedback_tv_shape);
            // Chinese uses the shaped label and hides the plain one; other languages do the
            // reverse.
            dialog.findViewById(R.id.layout_login_feedback_tv).setVisibility(View.GONE);
            feedbackTv.setVisibility(View.VISIBLE);
        } else {
            feedbackTv = dialog.findViewById(R.id.layout_login_feedback_tv);
            dialog.findViewById(R.id.layout_login_feedback_tv_shape).setVisibility(View.GONE);
            feedbackTv.setVisibility(View.VISIBLE);
        }

        loginTv.setOnClickListener(this);

        registerTv.setTextColor(SelectorUtils.getColorSelector(activity,
                R.color.vsdk_title_unfocus_text_color, R.color.vsdk_theme_main));
        registerTv.setOnClickListener(this);
        usernameEt.setOnEtDropListener(this);
        usernameEt.setOnEtFocusChangeListener(this);
        usernameEt.setDropEtTextChangedListener(this);
        pwdEt.setOnEtFocusChangeListener(this);
        loginButton.setTextColor(SelectorUtils.getColorSelector(activity,
                R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
        termView.setOnTvClickListener(this);
        usernameEt.setBaseDialog(dialog);

        loginTv.setText(R.string.vsdk_login_tv_title);
        registerTv.setText(R.string.vsdk_register_tv_title);
        usernameEt.setInputHint(activity.getString(R.string.vsdk_user_et_hint));
        pwdEt.setInputHint(activity.getString(R.string.vsdk_password_et_hint));
        loginButton.setText(R.string.vsdk_login_button_content);
        feedbackTv.setText(R.string.vsdk_feedback);

        loginButton.setOnClickListener(this);
        feedbackTv.setOnClickListener(this);
        loginButton.setOnTouchListener(this);
        feedbackTv.setOnTouchListener(this);

        // Chooses the compact icon row or the full seven-provider row. Each provider is shown only
        // when its LaunchState.LoginTypes flag is true, and only the fields for the chosen row are
        // assigned.
        if (GameConfig.getGoogleCommendControl()) {
            dialog.findViewById(R.id.layout_login_other_login_methods).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.layout_login_type_icon_ll).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.layout_login_type_ll).setVisibility(View.GONE);

            facebookIcon = dialog.findViewById(R.id.layout_login_icon_facebook_iv);
            googleIcon = dialog.findViewById(R.id.layout_login_icon_google_iv);
            playNowIcon = dialog.findViewById(R.id.layout_login_icon_playnow_iv);

            facebookIcon.setImageResource(R.drawable.vsdk_login_icon_facebook);
            // Compact icons toggle their own visibility, and no margin adjustment is made for this
            // row.
            facebookIcon.setVisibility(LaunchState.LoginTypes.FACEBOOK?View.VISIBLE:View.GONE);
            googleIcon.setImageResource(R.drawable.vsdk_login_icon_google);
            googleIcon.setVisibility(LaunchState.LoginTypes.GOOGLE?View.VISIBLE:View.GONE);
            playNowIcon.setImageResource(R.drawable.vsdk_login_icon_play_now);
            playNowIcon.setVisibility(LaunchState.LoginTypes.GUEST?View.VISIBLE:View.GONE);

            facebookIcon.setOnClickListener(this);
            googleIcon.setOnClickListener(this);
            playNowIcon.setOnClickListener(this);
            facebookIcon.setOnTouchListener(this);
            googleIcon.setOnTouchListener(this);
            playNowIcon.setOnTouchListener(this);
        } else {
            facebookIv = dialog.findViewById(R.id.layout_login_facebook_iv);
            googleIv = dialog.findViewById(R.id.layout_login_google_iv);
            twitterIv = dialog.findViewById(R.id.layout_login_twitter_iv);
            naverIv = dialog.findViewById(R.id.layout_login_naver_iv);
            amazonIv = dialog.findViewById(R.id.layout_login_amazon_iv);
            wechatIv = dialog.findViewById(R.id.layout_login_wechat_iv);
            playNowIv = dialog.findViewById(R.id.layout_login_playnow_iv);

            // Each full-row button gets a normal and pressed drawable selector. Visibility is set
            // on its parent LinearLayout, which is what adjustIconMargins counts.
            facebookIv.setImageDrawable(SelectorUtils.getDrawableSelector(activity,
                    R.drawable.vsdk_login_facebook, R.drawable.vsdk_login_facebook_pressed));
            ((LinearLayout) facebookIv.getParent()).setVisibility(LaunchState.LoginTypes.FACEBOOK?View.VISIBLE:View.GONE);
            googleIv.setImageDrawable(SelectorUtils.getDrawableSelector(activity,
                    R.drawable.vsdk_login_google, R.drawable.vsdk_login_google_pressed));
            ((LinearLayout) googleIv.getParent()).setVisibility(LaunchState.LoginTypes.GOOGLE?View.VISIBLE:View.GONE);
            twitterIv.setImageDrawable(SelectorUtils.getDrawableSelector(activity,
                    R.drawable.vsdk_login_twitter, R.drawable.vsdk_login_twitter_pressed));
            ((LinearLayout) twitterIv.getParent()).setVisibility(LaunchState.LoginTypes.TWITTER?View.VISIBLE:View.GONE);
            naverIv.setImageDrawable(SelectorUtils.getDrawableSelector(activity,
                    R.drawable.vsdk_login_naver, R.drawable.vsdk_login_naver_pressed));
            ((LinearLayout) naverIv.getParent()).setVisibility(LaunchState.LoginTypes.NAVER?View.VISIBLE:View.GONE);
            amazonIv.setImageDrawable(SelectorUtils.getDrawableSelector(activity,
                    R.drawable.vsdk_login_amazon, R.drawable.vsdk_login_amazon_pressed));
            ((LinearLayout) amazonIv.getParent()).setVisibility(LaunchState.LoginTypes.AMAZON?View.VISIBLE:View.GONE);
            wechatIv.setImageDrawable(SelectorUtils.getDrawableSelector(activity,
                    R.drawable.vsdk_login_wechat, R.drawable.vsdk_login_wechat_pressed));
            ((LinearLayout) wechatIv.getParent()).setVisibility(LaunchState.LoginTypes.WECHAT?View.VISIBLE:View.GONE);
            playNowIv.setImageDrawable(SelectorUtils.getDrawableSelector(activity,
                    R.drawable.vsdk_login_playnow, R.drawable.vsdk_login_playnow_pressed));
            ((LinearLayout) playNowIv.getParent()).setVisibility(LaunchState.LoginTypes.GUEST?View.VISIBLE:View.GONE);

            // Must follow all seven visibility settings above, since it counts the visible
            // containers.
            adjustIconMargins();

            facebookIv.setOnClickListener(this);
            googleIv.setOnClickListener(this);
            twitterIv.setOnClickListener(this);
            naverIv.setOnClickListener(this);
            wechatIv.setOnClickListener(this);
            amazonIv.setOnClickListener(this);
            playNowIv.setOnClickListener(this);
            facebookIv.setOnTouchListener(this);
            googleIv.setOnTouchListener(this);
            twitterIv.setOnTouchListener(this);
            naverIv.setOnTouchListener(this);
            wechatIv.setOnTouchListener(this);
            amazonIv.setOnTouchListener(this);
            playNowIv.setOnTouchListener(this);
        }



        // Runs last because it uses fields assigned above, such as usernameEt, pwdEt and termView.
        bindListeners();
    }

    @Override
    protected void onCancelLoading() {
        // Passes request code 1 to cancelTask whatever login type is running.
        loginPresenter.cancelTask(1);
    }

    @Override
    protected void attachPresenter() {
        // The presenter is created once and reused; attachView reconnects it after the detachView
        // calls made on page switches and on success.
        if (loginPresenter == null) {
            loginPresenter = new LoginPresent(context);
        }
        loginPresenter.attachView(this);
    }

    /**
     * 判断用户名和密码的格式是否有效
     */
    private boolean isCredentialsValid(String mail, String password) {
        // The email is checked first, and && skips the password check when it fails, so only one
        // toast shows. Example: a bad email with a short password shows only the email error. Both
        // inputs must be non-null because trim is called on them.
        boolean cancel = !isEmailValid(mail);

        return !cancel && isPasswordValid(password);

    }

    private boolean isPasswordValid(String password) {
        boolean cancel = false;

        // Length is judged on the trimmed password, but loginWithAccount sends the untrimmed value
        // to sdkLogin.
        if (!SdkUtils.isValidLength(password.trim())) {
            cancel = true;
            CustomLog.Toast(context, R.string.vsdk_login_password_format_error);
        }

        return !cancel;

    }

    private boolean isEmailValid(String mail) {
        boolean cancel = false;

        // The email format is judged on the trimmed text by SdkUtils.isValidEmail, while the
        // untrimmed text is what gets sent.
        if (!SdkUtils.isValidEmail(mail.trim())) {
            cancel = true;
            CustomLog.Toast(context, R.string.vsdk_login_email_format_error);
        }

        return !cancel;

    }

}
