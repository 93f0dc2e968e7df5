/*
 * Shows the welcome screen for an account that is already signed in, with choices to continue,
 * switch account or bind a security email. bindListeners fills in the nickname, shrinks it if the
 * text is cut off with an ellipsis, and picks which email row to show from bindEmail and a config
 * flag. Continue returns a result to the LoginDialog and closes it, Switch logs the user out and
 * shows the login screen, and the email button opens a MailVerifyCodePage. The presenter callbacks
 * pass user info to the dialog or show an error.
 */
package com.welnemex.sdk.core.account.recovery;

import android.app.Activity;
import android.text.Layout;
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
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseView;
import com.welnemex.sdk.core.control.AccountControl;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.api.AccountApi.UserInfoResponse;
import com.welnemex.sdk.core.presenter.LoginPresent;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.core.common.ErrorCodes;

/**
 * 切换登录界面
 */
public class SwitchLoginView extends BaseView {
	/**
	 * A bindEmail equal to this value hides both email rows, overriding the empty and non-empty
	 * checks in bindListeners.
	 */
	public static final String GONE_FLAG = "GONE";

	/**
	 * Created on the first email-button click and reused on later clicks.
	 */
	private MailVerifyCodePage securityEmailDialog;
	private LoginPresent presenter;
	private LoginDialog dialog;
	private String username = "";
	private String nickname = "";
	private String bindEmail = "";

	private LinearLayout switchLayout;
	private ImageView accountIcon;
	private TextView nicknameView;
	private TextView switchText;
	private LinearLayout emailTextLayout;
	private LinearLayout emailButtonLayout;
	private TextView emailText;
	private Button continueButton;

	public SwitchLoginView(LoginDialog dialog, Activity activity,
						   String username, String nickname, String bindEmail) {
		super(activity);
		this.dialog = dialog;
		this.username = username;
		this.nickname = nickname;
		this.bindEmail = bindEmail;
	}

	@Override
	protected void attachPresenter() {
		if (presenter == null) {
			presenter = new LoginPresent(context);
		}
		presenter.attachView(this);
	}

	@Override
	protected void initViews() {
		dialog.setContentView(R.layout.vsdk_layout_switchlogin);

		switchLayout = (LinearLayout) dialog
				.findViewById(R.id.layout_switchlogin_switch_ll);
		accountIcon = (ImageView) dialog
				.findViewById(R.id.layout_switchlogin_account_iv);
		nicknameView = (TextView) dialog
				.findViewById(R.id.layout_switchlogin_nickname_tv);
		switchText = (TextView) dialog
				.findViewById(R.id.layout_switchlogin_switch_tv);
		emailTextLayout = (LinearLayout) dialog
				.findViewById(R.id.layout_switchlogin_security_email_text_ll);
		emailButtonLayout = (LinearLayout) dialog
				.findViewById(R.id.layout_switchlogin_security_email_btn_ll);
		emailText = (TextView) dialog
				.findViewById(R.id.layout_switchlogin_security_email_tv);
		continueButton = (Button) dialog
				.findViewById(R.id.layout_switchlogin_continue_bt);

		SelectorUtils.setLayoutTextViewOnTouchTextColorSelector(
				activity, switchLayout, R.id.layout_switchlogin_switch_tv,
				R.color.vsdk_title_unfocus_text_color, R.color.vsdk_title_unfocus_text_pressed_color);
		switchLayout.setOnClickListener(this);
		switchLayout.setOnTouchListener(this);
		accountIcon.setOnClickListener(this);
		accountIcon.setOnTouchListener(this);
		continueButton.setOnClickListener(this);
		continueButton.setOnTouchListener(this);
		SelectorUtils.setLayoutImageViewOnTouchImageDrawableSelector(
				activity, emailButtonLayout, R.id.layout_switchlogin_security_email_btn_ll_iv,
				R.drawable.vsdk_vercode_white, R.drawable.vsdk_vercode_white_pressed);
		emailButtonLayout.setOnClickListener(this);
		emailButtonLayout.setOnTouchListener(this);
		((TextView) dialog.findViewById(R.id.layout_switchlogin_welcome_tv))
				.setText(context.getText(R.string.vsdk_welcome) + " ,");
		nicknameView
				.setText(R.string.vsdk_quicklogin_tv_nickname);
		switchText.setText(R.string.vsdk_switch);
		continueButton.setText(R.string.vsdk_selectbinding_button_content);
		continueButton.setTextColor(SelectorUtils.
				getColorSelector(activity, R.color.vsdk_white,
						R.color.vsdk_theme_main_pressed));
		// Called last so the nickname and email rows are set on the views found above.
		bindListeners();
	}

	@Override
	protected void onCancelLoading() {
		presenter.cancelTask(1);
	}

	@Override
	protected void bindListeners() {
		// An empty nickname falls back to the last login nickname from AccountControl.
		if (TextUtils.isEmpty(nickname)) {
			nicknameView.setText(AccountControl.getLastLoginNickname(context));
		} else {
			nicknameView.setText(nickname);
		}
		// Posted so it runs after the text view is laid out; before that, getLayout can return
		// null and no ellipsis count is known.
		nicknameView.post(new Runnable() {

			@Override
			public void run() {
				Layout layout = nicknameView.getLayout();
				if (layout != null) {
					int lines = layout.getLineCount();
					if (lines > 0) {
						int ellipsisCount = layout.getEllipsisCount(lines - 1);
						if (ellipsisCount > 0) {
							int textLength = nicknameView.getText().toString()
									.length();
							float textSize = nicknameView.getTextSize();
							// Scales the size by the share of characters that still fit. Example:
							// 20 characters with 5 ellipsized at 40 px gives 15 * 40 / 20 = 30 px,
							// which is then converted to a whole sp value. This runs once, so the
							// new size is not checked for fit again.
							float newTextSize = (textLength - ellipsisCount)
									* textSize / textLength;
							int newSizeSp = DensityUtils.px2sp(
									nicknameView.getContext(), newTextSize);
							nicknameView.setTextSize(newSizeSp);
						}
					}
				}
			}
		});

		// With no bound email, the email text is hidden, and the bind button shows unless
		// getQualificationSafetyControl returns true.
		if (TextUtils.isEmpty(bindEmail)) {
			emailTextLayout.setVisibility(View.GONE);
			if (IConfig.getQualificationSafetyControl()) {
				emailButtonLayout.setVisibility(View.GONE);
			} else {
				emailButtonLayout.setVisibility(View.VISIBLE);
			}
		} else {
			// A bound email is shown after a leading space, and the bind button is hidden.
			emailTextLayout.setVisibility(View.VISIBLE);
			emailButtonLayout.setVisibility(View.GONE);
			emailText.setText(" " + bindEmail);
		}
		// Checked last so it takes precedence over both branches above.
		if (GONE_FLAG.equals(bindEmail)) {
			emailTextLayout.setVisibility(View.GONE);
			emailButtonLayout.setVisibility(View.GONE);
		}
		BlackLog.showLogI("Bindmail = " + bindEmail);
	}

	@Override
	protected void loadData() {
	}

	@Override
	public void onClick(View v) {
		// Continue reports code 0 with an empty string and closes the dialog.
		if (continueButton == v) {
			dialog.handleResult(0, "");
			dialog.dismiss();
		} else if (switchLayout == v) {
			// Logs the current user out before switching the dialog to the login screen.
			LoginControl.logoutCurrentUser(activity);
			dialog.showLogin();
		} else if (emailButtonLayout == v) {
			if (securityEmailDialog == null) {
				securityEmailDialog = new MailVerifyCodePage(dialog,
						activity, MailVerifyCodePage.FlowType.BINDSECURITYEMAIL,
						username, nickname);
			}
			// afterShow is called on every click, including when the page is reused.
			securityEmailDialog.afterShow(dialog);
		}
	}

	@Override
	public void onPresentSuccess(int requestCode, BaseEntity.Response t) {
		BlackLog.showLogD("login successfully, so dismiss the dialog");
		presenter.detachView(this);
		// The response is cast to UserInfoResponse and handed to the dialog, which decides what
		// happens next; this view does not dismiss it.
		UserInfoResponse userInfo = (UserInfoResponse) t;
		dialog.handleUserInfo(userInfo);
	}

	@Override
	public void onPresentError(int requestCode, ErrorInfo error) {
		if (ErrorCodes.CODE_NO_RESPONSE == error.getState()) {
			BlackLog.showLogE("response is null");
			CustomLog.Toast(context, R.string.vsdk_network_error);
		} else if (ErrorCodes.CODE_USER_CANCEL == error.getState()) {
			BlackLog.showLogE("user cancel the task");
		} else if (102 == error.getState()) {
			PromptDialog.getInstance(activity).
					showAction("invalid_username_or_password").show();
		} else {
			CustomLog.Toast(context, error.getMsg());
		}
	}
}
