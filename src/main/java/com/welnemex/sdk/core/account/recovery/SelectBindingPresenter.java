/*
 * Shows the account-linking screen inside a LoginDialog: the current nickname, a switch-account
 * link, a sign-up row, and one row per platform login, shown or hidden from
 * LaunchState.LoginTypes. initViews() inflates and wires every view, then showSwitch() and
 * bindListeners() fill in the nickname. A platform row attaches this view to the shared
 * LoginPresent and starts that platform's binding with the session token, and the outcome arrives
 * in onPresentSuccess or onPresentError. The switchHidden flag, set only by
 * hideSwitch()/showSwitch(), decides whether Continue and a successful binding end the dialog with
 * a cancel or result, or pass the data back for the dialog to go on. Switch and sign-up detach
 * from the presenter before asking the dialog for another screen.
 */
package com.welnemex.sdk.core.account.recovery;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.black.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseView;
import com.welnemex.sdk.core.control.AccountControl;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.api.AccountApi;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.core.presenter.LoginPresent;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.core.common.ErrorCodes;

/**
 * Screen that offers to link the current account to a platform login or to sign up. All views come
 * from the dialog's content, so fields stay null until initViews() runs.
 */
public class SelectBindingPresenter extends BaseView {

    private LoginDialog dialog;
    /**
     * One LoginPresent per screen instance; attached before each binding and detached on success,
     * switch or sign-up.
     */
    private LoginPresent presenter;
    private TextView accountTextView;
    private LinearLayout switchLayout;
    private RelativeLayout signupLayout;
    private RelativeLayout facebookLayout;
    private View facebookLinkView;
    private RelativeLayout googleLayout;
    private View googleLinkView;
    private RelativeLayout twitterLayout;
    private View twitterLinkView;
    private RelativeLayout naverLayout;
    private View naverLinkView;
    private RelativeLayout amazonLayout;
    private View amazonLinkView;
    private Button continueButton;
    /**
     * initViews() resets this through showSwitch(), so hideSwitch() takes effect only when called
     * after initViews().
     */
    private boolean switchHidden = false;

    public SelectBindingPresenter(LoginDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
    }

    @Override
    protected void attachPresenter() {
        // Created once and reused; attachPresenter() may run again, and attachView re-registers this
        // view each time.
        if (null == presenter) {
            presenter = new LoginPresent(context, false);
        }
        presenter.attachView(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {
        dialog.setContentView(R.layout.vsdk_layout_selectbinding);

        accountTextView = dialog.findViewById(R.id.layout_selectbinding_account_tv);
        switchLayout = dialog.findViewById(R.id.layout_selectbinding_switch_ll);
        signupLayout = dialog.findViewById(R.id.layout_selectbinding_signup_rl);
        facebookLayout = dialog.findViewById(R.id.layout_selectbinding_facebook_rl);
        facebookLinkView = dialog.findViewById(R.id.layout_selectbinding_facebook_link_v);
        // Facebook and Google rows always follow their login-type flags; each link view gets the
        // same visibility as its row.
        facebookLayout.setVisibility(LaunchState.LoginTypes.FACEBOOK ? View.VISIBLE : View.GONE);
        facebookLinkView.setVisibility(LaunchState.LoginTypes.FACEBOOK ? View.VISIBLE : View.GONE);
        googleLayout = dialog.findViewById(R.id.layout_selectbinding_google_rl);
        googleLinkView = dialog.findViewById(R.id.layout_selectbinding_google_link_v);
        googleLayout.setVisibility(LaunchState.LoginTypes.GOOGLE ? View.VISIBLE : View.GONE);
        googleLinkView.setVisibility(LaunchState.LoginTypes.GOOGLE ? View.VISIBLE : View.GONE);
        twitterLayout = dialog.findViewById(R.id.layout_selectbinding_twitter_rl);
        twitterLinkView = dialog.findViewById(R.id.layout_selectbinding_twitter_link_v);

        naverLayout = dialog.findViewById(R.id.layout_selectbinding_naver_rl);
        naverLinkView = dialog.findViewById(R.id.layout_selectbinding_naver_link_v);
        amazonLayout = dialog.findViewById(R.id.layout_selectbinding_amazon_rl);
        amazonLinkView = dialog.findViewById(R.id.layout_selectbinding_amazon_link_v);

        // Twitter, Naver and Amazon visibility is set only when this control is false; otherwise
        // those rows keep the visibility from the layout.
        if(!GameConfig.getGoogleCommendControl()) {
            twitterLayout.setVisibility(LaunchState.LoginTypes.TWITTER ? View.VISIBLE : View.GONE);
            twitterLinkView.setVisibility(LaunchState.LoginTypes.TWITTER ? View.VISIBLE : View.GONE);
            naverLayout.setVisibility(LaunchState.LoginTypes.NAVER ? View.VISIBLE : View.GONE);
            naverLinkView.setVisibility(LaunchState.LoginTypes.NAVER ? View.VISIBLE : View.GONE);
            amazonLayout.setVisibility(LaunchState.LoginTypes.AMAZON ? View.VISIBLE : View.GONE);
            amazonLinkView.setVisibility(LaunchState.LoginTypes.AMAZON ? View.VISIBLE : View.GONE);
        }

        continueButton = dialog.findViewById(R.id.layout_selectbinding_continue_bt);

        // Selectors switch the text colour or arrow drawable while a row is pressed; the click
        // itself is handled in onClick.
        SelectorUtils.setLayoutTextViewOnTouchTextColorSelector(context, switchLayout, R.id.layout_selectbinding_switch_tv,
                R.color.vsdk_title_unfocus_text_color, R.color.vsdk_title_unfocus_text_pressed_color);
        switchLayout.setOnClickListener(this);
        switchLayout.setOnTouchListener(this);

        SelectorUtils.setLayoutImageViewOnTouchImageDrawableSelector(context, signupLayout, R.id.layout_selectbinding_signup_go_iv,
                R.drawable.vsdk_binding_goto, R.drawable.vsdk_binding_goto_pressed);
        signupLayout.setOnClickListener(this);
        signupLayout.setOnTouchListener(this);

        SelectorUtils.setLayoutImageViewOnTouchImageDrawableSelector(context, facebookLayout, R.id.layout_selectbinding_facebook_go_iv,
                R.drawable.vsdk_binding_goweb, R.drawable.vsdk_binding_goweb_pressed);
        facebookLayout.setOnClickListener(this);
        facebookLayout.setOnTouchListener(this);

        SelectorUtils.setLayoutImageViewOnTouchImageDrawableSelector(context, googleLayout, R.id.layout_selectbinding_google_go_iv,
                R.drawable.vsdk_binding_goweb, R.drawable.vsdk_binding_goweb_pressed);
        googleLayout.setOnClickListener(this);
        googleLayout.setOnTouchListener(this);

        SelectorUtils.setLayoutImageViewOnTouchImageDrawableSelector(context, twitterLayout, R.id.layout_selectbinding_twitter_go_iv,
                R.drawable.vsdk_binding_goweb, R.drawable.vsdk_binding_goweb_pressed);
        twitterLayout.setOnClickListener(this);
        twitterLayout.setOnTouchListener(this);

        SelectorUtils.setLayoutImageViewOnTouchImageDrawableSelector(context, naverLayout, R.id.layout_selectbinding_naver_go_iv,
                R.drawable.vsdk_binding_goweb, R.drawable.vsdk_binding_goweb_pressed);
        naverLayout.setOnClickListener(this);
        naverLayout.setOnTouchListener(this);

        SelectorUtils.setLayoutImageViewOnTouchImageDrawableSelector(context, amazonLayout, R.id.layout_selectbinding_amazon_go_iv,
                R.drawable.vsdk_binding_goweb, R.drawable.vsdk_binding_goweb_pressed);
        amazonLayout.setOnClickListener(this);
        amazonLayout.setOnTouchListener(this);

        continueButton.setTextColor(SelectorUtils.getColorSelector(activity, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
        continueButton.setOnClickListener(this);
        continueButton.setOnTouchListener(this);

        dialog.setTextResId(R.id.layout_selectbinding_welcome_tv, R.string.vsdk_welcome);
        accountTextView.setText(R.string.vsdk_quicklogin_tv_nickname);
        dialog.setTextResId(R.id.layout_selectbinding_switch_tv, R.string.vsdk_switch);
        dialog.setTextResId(R.id.layout_selectbinding_user_tv, R.string.vsdk_selectbinding_user);
        dialog.setTextResId(R.id.layout_selectbinding_signup_tv, R.string.vsdk_selectbinding_user);
        dialog.setTextResId(R.id.layout_selectbinding_facebook_tv, R.string.vsdk_selectbinding_facebook);
        dialog.setTextResId(R.id.layout_selectbinding_google_tv, R.string.vsdk_selectbinding_google);
        dialog.setTextResId(R.id.layout_selectbinding_twitter_tv, R.string.vsdk_selectbinding_twitter);
        dialog.setTextResId(R.id.layout_selectbinding_naver_tv, R.string.vsdk_selectbinding_naver);
        dialog.setTextResId(R.id.layout_selectbinding_declaration_tv, R.string.vsdk_selectbinding_declaration);
        continueButton.setText(R.string.vsdk_selectbinding_button_content);

        // Called on every initViews(), so a rebuilt screen always starts with the switch shown and
        // switchHidden false.
        showSwitch();
        bindListeners();
    }

    @Override
    protected void onCancelLoading() {
        // presenter is created in attachPresenter(), so that must have run before this is reached.
        presenter.cancelTask(1);
    }

    @Override
    protected void bindListeners() {
        // The session nickname is used first; when it is null or empty, the last login nickname
        // stored for this activity is shown instead.
        String account = UserInfoManager.getInstance().getNickName();
        if (TextUtils.isEmpty(account)) {
            account = AccountControl.getLastLoginNickname(activity);
        }
        accountTextView.setText(account);
    }

    /**
     * 隐藏切换按钮
     */
    public void hideSwitch() {
        // INVISIBLE keeps the switch's space in the layout, so the other views do not move.
        switchLayout.setVisibility(View.INVISIBLE);
        switchHidden = true;
    }

    /**
     * 显示切换按钮
     */
    public void showSwitch() {
        switchLayout.setVisibility(View.VISIBLE);
        switchHidden = false;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity, so these fields must hold the same instances that got
        // this listener in initViews().
        if (switchLayout == v) {
            // The current user is logged out before the dialog switches to the login screen.
            LoginControl.logoutCurrentUser(activity);
            switchAccount();

        } else if (signupLayout == v) {
            goToSignup();

        } else if (facebookLayout == v) {
            bindFacebook();
        }else if (googleLayout == v) {
            bindGoogle();
        }else if (twitterLayout == v) {
            bindTwitter();
        }else if (naverLayout == v) {
            bindNaver();
        }else if (amazonLayout == v) {
            bindAmazon();
        } else if (continueButton == v) {
            // With the switch hidden, Continue cancels through notifyCancel(); otherwise it reports
            // result code 0 with an empty string. The dialog closes in both cases.
            if (switchHidden) {
                dialog.notifyCancel();
            } else {
                dialog.handleResult(0, "");
            }
            dialog.dismiss();
        }
    }

    @Override
    public void onPresentError(int requestID, ErrorInfo errorInfo) {
        // Same mapping as the country picker: missing response shows the network toast, user
        // cancel only logs, anything else shows the server message.
        if (ErrorCodes.CODE_NO_RESPONSE == errorInfo.getState()) {
            BlackLog.showLogE("response is null");
            CustomLog.Toast(context, R.string.vsdk_network_error);

        } else if (ErrorCodes.CODE_USER_CANCEL == errorInfo.getState()) {
            BlackLog.showLogE("user cancel the task");
        } else {
            CustomLog.Toast(context, errorInfo.getMsg());
        }
    }

    @Override
    public void onPresentSuccess(int requestID, BaseEntity.Response response) {
        BlackLog.showLogD("select binding successfully, so dismiss the dialog");
        // Detaching here means later callbacks no longer reach this view until another binding
        // attaches it again.
        presenter.detachView(this);
        // Every binding started from this screen must answer with an AccountApi.UserInfoResponse;
        // any other type makes this cast throw ClassCastException.
        AccountApi.UserInfoResponse userInfo = (AccountApi.UserInfoResponse) response;
        // With the switch hidden, the token is returned with result code 1 and the dialog closes;
        // otherwise the user info goes to the dialog, and this method leaves it open.
        if (switchHidden) {
            dialog.handleResult(1, userInfo.getToken());
            dialog.dismiss();
        } else {
            dialog.handleUserInfo(userInfo);
        }
    }

    private void bindFacebook() {
        // Each binding attaches first, because success, switch and sign-up detach this view from
        // the shared presenter.
        presenter.attachView(this);
        presenter.facebookBinding(activity, UserInfoManager.getInstance().getToken());
    }

    private void bindGoogle() {
        presenter.attachView(this);
        presenter.googleBinding(activity, UserInfoManager.getInstance().getToken());
    }

    private void bindTwitter() {
        presenter.attachView(this);
        // Unlike the other bindings, Twitter's is started with the token alone, without the
        // activity.
        presenter.twitterBinding(UserInfoManager.getInstance().getToken());
    }

    private void bindNaver() {
        presenter.attachView(this);
        presenter.naverBinding(activity, UserInfoManager.getInstance().getToken());
    }

    private void bindAmazon() {
        presenter.attachView(this);
        presenter.amazonBinding(activity, UserInfoManager.getInstance().getToken());
    }

    private void switchAccount() {
        // Detaching before showLogin() stops presenter callbacks from reaching this screen once
        // the dialog shows another one.
        presenter.detachView(this);
        dialog.showLogin();
    }

    private void goToSignup() {
        presenter.detachView(this);
        // switchHidden is passed on so the sign-up screen runs in the same mode this screen was
        // in.
        dialog.showSignupBinding(switchHidden);
    }
}
