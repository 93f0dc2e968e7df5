/*
 * Shows a sign-up form that binds a new email and password account to the token currently held by
 * UserInfoManager. initViews finds the inputs and wires the listeners, then calls bindListeners.
 * bindListeners restores the text saved by loadData and refocuses whichever field onEtFocusChange
 * last recorded. The sign-up button checks email format, password length and term acceptance, in
 * that order, before LoginPresent sends the request. The result returns through onPresentSuccess
 * or onPresentError.
 */
package com.welnemex.sdk.core.account.recovery;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.black.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseView;
import com.welnemex.sdk.core.api.AccountApi.UserInfoResponse;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.core.presenter.LoginPresent;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.core.ui.widget.ServiceTermView;
import com.welnemex.sdk.core.util.SdkUtils;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.core.common.ErrorCodes;

/**
 * 注册界面
 */
public class SignupBindingView extends BaseView implements
		ServiceTermView.OnTvClickListener, EditInputView.OnEtFocusChangeListener {
	private LoginDialog dialog;
	private Activity hostActivity;
	/**
	 * When true, a successful sign-up hands only the token back to the dialog and closes it;
	 * otherwise the full user info goes to the dialog.
	 */
	private boolean returnTokenOnly = false;

	public SignupBindingView(LoginDialog dialog, Activity activity,
			boolean returnTokenOnly) {
		super(activity);
		this.dialog = dialog;
		this.hostActivity = activity;
		this.returnTokenOnly = returnTokenOnly;
	}

	private LoginPresent presenter;
	private TextView loginLinkView;
	private EditInputView usernameInput;
	private EditInputView passwordInput;
	private Button signupButton;
	private ServiceTermView termView;
	private TextView backToGameView;

	/**
	 * Holds "username" or "pwd" for the last field that gained focus. It is null until then, and
	 * bindListeners treats null as the username field.
	 */
	private String focusedField;
	private String savedUsername, savedPassword;

	@Override
	protected void attachPresenter() {
		// Reused across calls so a rebuilt view keeps one presenter, which is attached again each
		// time.
		if (presenter == null) {
			presenter = new LoginPresent(context, false);
		}
		presenter.attachView(this);
	}

	@Override
	protected void initViews() {
		dialog.setContentView(R.layout.vsdk_layout_signupbinding);

		loginLinkView = (TextView) dialog
				.findViewById(R.id.layout_signupbinding_login_tv);
		usernameInput = (EditInputView) dialog
				.findViewById(R.id.layout_signupbinding_username_eiv);
		passwordInput = (EditInputView) dialog
				.findViewById(R.id.layout_signupbinding_pwd_eiv);
		signupButton = (Button) dialog
				.findViewById(R.id.layout_signupbinding_signup_btn);
		termView = (ServiceTermView) dialog
				.findViewById(R.id.layout_signupbinding_term_tsv);
		backToGameView = (TextView) dialog
				.findViewById(R.id.layout_signupbinding_backtogame_tv);

		loginLinkView.setOnClickListener(this);
		usernameInput.setOnEtFocusChangeListener(this);
		passwordInput.setOnEtFocusChangeListener(this);
		signupButton.setOnClickListener(this);
		signupButton.setOnTouchListener(this);
		termView.setOnTvClickListener(this);
		backToGameView.setOnClickListener(this);
		loginLinkView.setText(R.string.vsdk_login_tv_title);
		dialog.setTextResId(R.id.layout_signupbinding_register_tv,
				R.string.vsdk_register_tv_title);
		usernameInput.setInputHint(context
				.getString(R.string.vsdk_user_et_hint));
		passwordInput.setInputHint(context
				.getString(R.string.vsdk_password_et_hint));
		signupButton.setText(R.string.vsdk_signupbinding_button_content);
		signupButton.setTextColor(SelectorUtils.
				getColorSelector(hostActivity, R.color.vsdk_white,
						R.color.vsdk_theme_main_pressed));
		backToGameView.setText(R.string.vsdk_binding_tv_back);
		backToGameView.setTextColor(SelectorUtils.
				getColorSelector(hostActivity, R.color.vsdk_termservice_begin_color,
						R.color.vsdk_termservice_begin_pressed_color));
		// Runs last because it writes into the input views found above.
		bindListeners();
	}

	@Override
	protected void onCancelLoading() {
		presenter.cancelTask(1);
	}

	@Override
	protected void bindListeners() {
		// Restores the saved text. When no password was saved, setPwdOn is called on the password
		// field instead.
		if (!TextUtils.isEmpty(savedUsername)) {
			usernameInput.setInputText(savedUsername);
		}
		if (!TextUtils.isEmpty(savedPassword)) {
			passwordInput.setInputText(savedPassword);
		} else {
			passwordInput.setPwdOn();
		}
		if ("pwd".equals(focusedField))
			passwordInput.requestEtFocus();
		else
			usernameInput.requestEtFocus();
	}

	@Override
	protected void loadData() {
		// Reads the current inputs into the saved fields, so the views found by initViews must
		// already exist; bindListeners writes the values back.
		savedUsername = usernameInput.getInputText();
		savedPassword = passwordInput.getInputText();
	}

	@Override
	public void onClick(View v) {
		if (loginLinkView == v) {
			// 点击登录标题不做处理
		} else if (signupButton == v) {
			onSignupClick();
		} else if (backToGameView == v) {
			// Blocks the UI thread for 300ms before closing; a pending login token is handed on,
			// else the user went back without binding and the call ends as a cancel.
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (dialog.hasResultToken()) {
				dialog.handleResult(0, "");
			} else {
				dialog.notifyCancel();
			}
			dialog.dismiss();
		}
	}

	private void onSignupClick() {
		String username = usernameInput.getInputText();
		String password = passwordInput.getInputText();
		// validateInputs stops at the first failure, so at most one error toast shows. The terms
		// check runs only after both inputs pass.
		if (validateInputs(username, password)) {
			if (termView.isTermIvClicked()) {
				// The username is trimmed only for validation; the raw text goes into the request,
				// together with the session token to bind to.
				presenter.signUpBinding(username, password,
						UserInfoManager.getInstance().getToken());
			} else {
				CustomLog.Toast(context, R.string.vsdk_read_accepted_terms);
			}
		}
	}

	private boolean validateInputs(String username, String password) {
		return isEmailValid(username) && isPasswordValid(password);
	}

	private boolean isEmailValid(String username) {
		if (!SdkUtils.isValidEmail(username.trim())) {
			CustomLog.Toast(context, R.string.vsdk_login_email_format_error);
			return false;
		}
		return true;
	}

	private boolean isPasswordValid(String password) {
		if (!SdkUtils.isValidLength(password.trim())) {
			CustomLog.Toast(context, R.string.vsdk_login_password_format_error);
			return false;
		}
		return true;
	}

	@Override
	public void onEtFocusChange(View v, boolean hasFocus) {
		// Only gains of focus are recorded, so losing focus leaves the previous value in place.
		if (usernameInput == v) {
			if (hasFocus)
				focusedField = "username";
		} else if (passwordInput == v) {
			if (hasFocus)
				focusedField = "pwd";
		}
	}

	@Override
	public void onPresentSuccess(int requestCode, BaseEntity.Response t) {
		BlackLog.showLogD("register successfully, so dismiss the dialog");
		presenter.detachView(this);
		// The response is cast to UserInfoResponse, so the sign-up request must answer with that
		// type.
		UserInfoResponse userInfo = (UserInfoResponse) t;
		// In token-only mode the dialog gets code 1 with the new token and closes. Otherwise
		// handleUserInfo takes over, and this view leaves the dialog open.
		if (returnTokenOnly) {
			dialog.handleResult(1, userInfo.getToken());
			dialog.dismiss();
		}
		else {
			dialog.handleUserInfo(userInfo);
		}
	}

	@Override
	public void onPresentError(int requestCode, ErrorInfo error) {
		// A missing response shows the network error toast, a user cancel is only logged, and any
		// other state shows the server's message.
		if (ErrorCodes.CODE_NO_RESPONSE == error.getState()) {
			BlackLog.showLogE("response is null");
			CustomLog.Toast(context, R.string.vsdk_network_error);
		} else if (ErrorCodes.CODE_USER_CANCEL == error.getState()) {
			BlackLog.showLogE("user cancel the task");
		} else {
			CustomLog.Toast(context, error.getMsg());
		}
	}

	@Override
	public void onTvClick(View v) {
		// Tapping the terms text hands the term view to the dialog.
		dialog.bindServiceTerm(termView);
	}
}
