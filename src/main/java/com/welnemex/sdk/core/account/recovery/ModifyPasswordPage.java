/*
 * Collects a new password twice and submits it, together with the dialog's user token, through
 * ChangePwdPresent. The success response is passed back to the dialog. The base class drives the
 * page: attachPresenter creates and attaches the presenter, and initViews inflates the layout and
 * ends by calling bindListeners, which fills in the email held by the dialog. The back button
 * detaches the presenter and returns to the login page.
 */
package com.welnemex.sdk.core.account.recovery;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.black.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseView;
import com.welnemex.sdk.core.presenter.ChangePwdPresent;
import com.welnemex.sdk.core.api.Login2;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.core.util.SdkUtils;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.core.common.ErrorCodes;

/**
 * 修改密码
 */
public class ModifyPasswordPage extends BaseView {

	private ImageView backImageView;
	private TextView titleView;
	private TextView bindingEmailView;
	private EditInputView passwordInput;
	private EditInputView confirmPasswordInput;
	private Button confirmButton;

	private LoginDialog dialog;
	private ChangePwdPresent passwordPresenter;

	public ModifyPasswordPage(LoginDialog dialog,Activity activity) {
		super(activity);
		this.dialog = dialog;
	}

	@Override
	protected void attachPresenter() {
		// The presenter is created once per instance and attached again on every call.
		if(passwordPresenter == null){
			passwordPresenter = new ChangePwdPresent(context);
		}
		passwordPresenter.attachView(ModifyPasswordPage.this);
	}

	@Override
	protected void initViews() {
		// This replaces the dialog's content, so the views below must be looked up again from it.
		dialog.setContentView(R.layout.vsdk_layout_modifypwd);

		backImageView = (ImageView)dialog.findViewById(R.id.layout_modifypwd_back_iv);
		titleView = (TextView)dialog.findViewById(R.id.layout_modifypwd_title_tv);
		bindingEmailView = (TextView)dialog.findViewById(R.id.layout_modifypwd_bindingemail_tv);
		passwordInput = (EditInputView)dialog.findViewById(R.id.layout_modifypwd_inputpwd_eiv);
		confirmPasswordInput = (EditInputView)dialog.findViewById(R.id.layout_modifypwd_confirmpwd_eiv);
		confirmButton = (Button)dialog.findViewById(R.id.layout_modifypwd_confirm_btn);

		backImageView.setOnClickListener(this);
		backImageView.setOnTouchListener(this);
		titleView.setOnClickListener(this);
		titleView.setOnTouchListener(this);
		confirmButton.setTextColor(SelectorUtils.getColorSelector(activity, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
		confirmButton.setOnClickListener(this);
		confirmButton.setOnTouchListener(this);

		dialog.setTextResId(R.id.layout_modifypwd_title_tv, R.string.vsdk_modifypwd_tv_title);
		dialog.setTextResId(R.id.layout_modifypwd_mail_tv, R.string.vsdk_mail);
		// This placeholder text is replaced right away by bindListeners with the value from
		// dialog.takeBindingEmail().
		bindingEmailView.setText(R.string.vsdk_mail_content);
		passwordInput.setInputHint(context.getString(R.string.vsdk_password_et_hint));
		confirmPasswordInput.setInputHint(context.getString(R.string.vsdk_password_et_hint));
		confirmButton.setText(R.string.vsdk_modifypwd_btn_comfirm);

		bindListeners();
	}

	@Override
	protected void onCancelLoading() {
		passwordPresenter.cancelTask(1);
	}

	@Override
	protected void bindListeners() {
		// Shows whatever email the dialog currently holds for display. MailVerifyCodePage sets one
		// on the dialog on success before this page is reached.
		String bindingEmail = dialog.takeBindingEmail();
		bindingEmailView.setText(bindingEmail);
	}

	/**
	 * Nothing is saved on leaving, because going back always returns to the login page.
	 */
	@Override
	protected void loadData() {

	}

	/**
	 * 点击事件监听器
	 */
	@Override
	public void onClick(View v) {
		if(backImageView == v) {
			goBack();
		} else if(confirmButton == v) {
			submitPassword();
		}
	}

	private boolean isValidPassword(String str) {
		boolean isValid = true;
		// The length rule is applied to the trimmed text, but changePwd receives the password
		// exactly as typed.
		if(!SdkUtils.isValidLength(str.trim())){
			isValid = false;
			CustomLog.Toast(context, R.string.vsdk_login_password_format_error);
		}

		return isValid;
	}

	/**
	 * 提交密码
	 */
	private void submitPassword() {
		// Without a user token the submit does nothing and shows no message.
		String userToken = dialog.getUserToken();
		if(TextUtils.isEmpty(userToken)){
			return;
		}

		String password = passwordInput.getInputText();
		String confirmPwd = confirmPasswordInput.getInputText();

		// The match is checked before the format. For example, "abc123" against "abc124" gets only
		// the mismatch message, and the length rule is never checked.
		if(!password.equals(confirmPwd)){
			CustomLog.Toast(context, R.string.vsdk_password_notmatch_content);
			return;
		}else if(isValidPassword(password)){
			passwordPresenter.changePwd(password, userToken);
		}
	}

	/**
	 * 返回
	 */
	private void goBack() {
		// Detaching first keeps a pending change-password result from reaching this page after it
		// has been left.
		passwordPresenter.detachView(ModifyPasswordPage.this);;
		dialog.showLogin();
	}

	/**
	 * 事件分发
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(backImageView == v) {
			// A touch on the back image is also passed to the title view, so the base class's
			// touch handling runs for both views.
			super.onTouch(titleView, event);
		}
		return super.onTouch(v, event);
	}

	@Override
	public void onPresentError(int what, ErrorInfo error) {
		// Errors are mapped the same way as on the verify-code page: no response shows a network
		// error, a user cancel is only logged, and anything else shows the server's message.
		if(ErrorCodes.CODE_NO_RESPONSE == error.getState()){
			BlackLog.showLogE("response is null");
			CustomLog.Toast(context, R.string.vsdk_network_error);
		}else if(ErrorCodes.CODE_USER_CANCEL == error.getState()){
			BlackLog.showLogE("user cancel the task");
		}else{
			CustomLog.Toast(context, error.getMsg());
		}
	}

	@Override
	public void onPresentSuccess(int what, BaseEntity.Response value) {
		BlackLog.showLogD("edit pwd successfully, so dismiss the dialog's content view");
		passwordPresenter.detachView(ModifyPasswordPage.this);
		// Every success value is cast to LoginResponse, whatever its type code, because this page
		// only uses ChangePwdPresent.
		Login2.LoginResponse response = (Login2.LoginResponse)value;
		dialog.handleChangePasswordResponse(response);
	}

}
