/*
 * Lets the user enter an email, request a verification code for it and submit that code, either to
 * bind a security email (BINDSECURITYEMAIL) or to check a password-recovery code (any other flow).
 * Send and submit requests go to one of two presenters, chosen by flowType, and their results come
 * back through onPresentSuccess and onPresentError, which hand responses to the dialog. The
 * entered email and the countdown are static, so they outlive this page: when the page is rebuilt,
 * bindListeners restores the email text and the send-button state from them. A self-rescheduling
 * Handler message ticks the countdown once a second and re-enables sending at zero.
 */
package com.welnemex.sdk.core.account.recovery;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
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
import com.welnemex.sdk.core.ui.dropdown.AccountPopWindow;
import com.welnemex.sdk.core.base.BaseView;
import com.welnemex.sdk.core.b.adapter.AccountDropAdapter;
import com.welnemex.sdk.core.presenter.ChangePwdPresent;
import com.welnemex.sdk.core.presenter.SafeMailPresent;
import com.welnemex.sdk.core.api.AccountBinding;
import com.welnemex.sdk.core.api.Login2;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.core.util.SdkUtils;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.core.common.ErrorCodes;

/**
 * 验证邮箱验证码
 */
public class MailVerifyCodePage extends BaseView implements EditInputView.OnEtDropListener {

	/**
	 * Shared by every instance. It is written when a code is sent and when the user navigates
	 * back, and submitVerifyCode compares the current input against it.
	 */
	private static String bindingEmail = ""; //绑定邮箱
	private FlowType flowType;
	private String accountId;
	private String authKey;

	private ImageView backImageView;
	private TextView titleView;

	private EditInputView emailInput;
	private EditInputView vercodeInput;
	/**
	 * Static because the countdown handler updates it from outside any one page instance; initViews
	 * reassigns it each time the layout is inflated.
	 */
	private static Button sendCodeButton;
	private Button confirmButton;

	private LoginDialog dialog;
	private ChangePwdPresent passwordPresenter;
	private SafeMailPresent bindEmailPresenter;
	private AccountPopWindow emailSuggestPopup;

	/**
	 * 120 means no countdown is running. bindListeners and sendVerifyCode both test against
	 * exactly 120 to choose between the idle and the running state.
	 */
	private static int countdownSeconds = 120; //重新发送验证码倒计时时间(120秒)
	/**
	 * This no-argument Handler binds to the looper of the thread that creates the page. Message 1
	 * is the single tick message that it keeps posting to itself.
	 */
	private Handler countdownHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Starting from 120, each tick shows the value and then decrements it, so the
				// button reads "120S" down to "1S". At 0 the else branch restores the button, one
				// second after "1S" was shown.
				if (countdownSeconds > 0) {
					sendCodeButton.setText(countdownSeconds + "S");
					countdownSeconds--;
					// A new tick is posted only while the count is positive, so the loop stops by
					// itself once the button is restored.
					countdownHandler.sendEmptyMessageDelayed(1, 1000);
				} else {
					try {
						sendCodeButton.setText(R.string.vsdk_btn_sendcode);
						sendCodeButton.setBackgroundResource(R.drawable.vsdk_button_bg);
						sendCodeButton.setEnabled(true);
						// Resetting to 120 marks the countdown idle again, which lets the next
						// sendVerifyCode start a fresh loop.
						countdownSeconds = 120;
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	public MailVerifyCodePage(LoginDialog dialog,Activity activity,FlowType flowType,String accountId,String authKey) {
		super(activity);
		this.dialog = dialog;
		this.flowType = flowType;
		this.accountId = accountId;
		this.authKey = authKey;
	}

	@Override
	protected void attachPresenter() {
		// Each presenter is created once per instance, but it is attached on every call, so the
		// page is attached again after an earlier detach.
		if(passwordPresenter == null){
			passwordPresenter = new ChangePwdPresent(context);
		}
		passwordPresenter.attachView(MailVerifyCodePage.this);

		if(bindEmailPresenter == null){
			bindEmailPresenter= new SafeMailPresent(context);
		}
		bindEmailPresenter.attachView(MailVerifyCodePage.this);
	}

	@Override
	protected void initViews() {
		// This replaces the dialog's whole content, so every view below must be looked up again
		// after it.
		dialog.setContentView(R.layout.vsdk_layout_mailverifycode);

		backImageView = (ImageView)dialog.findViewById(R.id.layout_mailverifycode_back_iv);
		titleView = (TextView)dialog.findViewById(R.id.layout_mailverifycode_title_tv);
		emailInput = (EditInputView)dialog.findViewById(R.id.layout_mailverifycode_bindingemail_eiv);
		vercodeInput = (EditInputView)dialog.findViewById(R.id.layout_mailverifycode_vercode_eiv);
		sendCodeButton = (Button)dialog.findViewById(R.id.layout_mailverifycode_sendcode_btn);
		confirmButton = (Button)dialog.findViewById(R.id.layout_mailverifycode_confirm_btn);

		backImageView.setOnClickListener(this);
		backImageView.setOnTouchListener(this);
		titleView.setOnClickListener(this);
		titleView.setOnTouchListener(this);
		emailInput.setOnEtDropListener(this);
		sendCodeButton.setTextColor(SelectorUtils.getColorSelector(activity, R.color.vsdk_white,
				R.color.vsdk_theme_main_pressed));
		sendCodeButton.setOnClickListener(this);
		sendCodeButton.setOnTouchListener(this);
		confirmButton.setTextColor(SelectorUtils.getColorSelector(activity, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
		confirmButton.setOnClickListener(this);
		confirmButton.setOnTouchListener(this);

		emailInput.setBaseDialog(dialog);
		// Only the title and the customer-contact text differ between the two flows. Both flows
		// use the same layout.
		if(FlowType.BINDSECURITYEMAIL.equals(flowType)){
			dialog.setTextResId(R.id.layout_mailverifycode_title_tv, R.string.vsdk_bindmail_tv_title);
			dialog.setTextResId(R.id.layout_mailverifycode_contact_customer_tv, R.string.vsdk_bindmail_contact_customer);
		}else{
			dialog.setTextResId(R.id.layout_mailverifycode_title_tv, R.string.vsdk_retrievepwd_tv_title);
			dialog.setTextResId(R.id.layout_mailverifycode_contact_customer_tv, R.string.vsdk_retrievepwd_contact_customer);
		}

		emailInput.setInputHint(activity.getString(R.string.vsdk_email_et_hint));
		vercodeInput.setInputHint(activity.getString(R.string.vsdk_vercode_et_hint));
		sendCodeButton.setText(R.string.vsdk_btn_sendcode);
		confirmButton.setText(R.string.vsdk_btn_confirm);

		// This runs last so that the restored state overrides the defaults set above. For example,
		// a running countdown replaces the "send code" text set on the button just before.
		bindListeners();
	}

	@Override
	protected void onCancelLoading() {
		// Task id 1 is cancelled on both presenters, because either one may be running, depending
		// on the flow.
		passwordPresenter.cancelTask(1);
		bindEmailPresenter.cancelTask(1);
	}

	@Override
	protected void bindListeners() {
		if(!TextUtils.isEmpty(bindingEmail)) emailInput.setInputText(bindingEmail);
		emailInput.requestEtFocus();
		// Code entry stays disabled until a code has been requested, either here or during a
		// countdown carried over from an earlier page.
		vercodeInput.setEnabled(false);
		BlackLog.showLogI("mBindingEmail = " + bindingEmail + " mTime = " + countdownSeconds);
		// Example: if countdownSeconds is 95 when the page is rebuilt, the button shows "95S" and
		// stays disabled, while the handler keeps ticking through the static button reference that
		// initViews just reassigned.
		if(countdownSeconds < 120) {
			vercodeInput.setEnabled(true);
			sendCodeButton.setBackgroundResource(R.drawable.vsdk_button_bg_unenabled);
			sendCodeButton.setText(countdownSeconds+"S");
			sendCodeButton.setEnabled(false);
		} else if(countdownSeconds == 120) {
			sendCodeButton.setBackgroundResource(R.drawable.vsdk_button_bg);
			sendCodeButton.setText(activity.getString(R.string.vsdk_btn_sendcode));
			sendCodeButton.setEnabled(true);
		}
		setupEmailSuggest();
	}

	@Override
	protected void loadData() {
		// Saves the current email text into the static field so that it is shown again the next
		// time this page is built.
		bindingEmail = emailInput.getInputText();
	}

	/**
	 * 点击事件监听器
	 */
	@Override
	public void onClick(View v) {
		if(backImageView == v) {
			goBack();
		} else if(sendCodeButton == v) {
			sendVerifyCode();
		} else if(confirmButton == v) {
			submitVerifyCode();
		}
	}

	@Override
	public void onEtDrop(View view, boolean isShowEmailList) {
		// The popup is shown first if it is not showing yet, and is then positioned as a drop-down
		// under the email input.
		if (!emailSuggestPopup.isShown()) {
			emailSuggestPopup.show(emailInput);
		}
		emailSuggestPopup.showAsDropDown(emailInput);
	}

	private void setupEmailSuggest() {
		emailInput.refreshOperation("none");
		// Posting defers building and showing the popup until the input view's queue runs it,
		// after initViews has returned.
		emailInput.post(new Runnable() {
			@Override
			public void run() {
				// The popup is built once per page instance and reused. Choosing an item copies it
				// into the email input.
				if (emailSuggestPopup == null) {
					emailSuggestPopup = new AccountPopWindow(activity);
					emailSuggestPopup.setItemClickListener(new AccountDropAdapter.ItemClickListener() {
						@Override
						public void onItemClick(String item) {
							emailInput.setInputText(item);
						}
					});
				}
				emailSuggestPopup.show(emailInput);
			}
		});
	}

	private boolean isValidEmail(String email) {
		boolean isValid = true;

		// The format is checked on the trimmed text, while the caller keeps the untrimmed text.
		if (!SdkUtils.isValidEmail(email.trim())) {
			isValid = false;
			CustomLog.Toast(context, R.string.vsdk_login_email_format_error);
		}
		return isValid;
	}

	/**
	 * 发送验证码
	 */
	private void sendVerifyCode() {
		// The email is stored before it is validated, so even a rejected address replaces the
		// saved one.
		bindingEmail = emailInput.getInputText();
		if(!isValidEmail(bindingEmail)) return;

		if(FlowType.BINDSECURITYEMAIL.equals(flowType)){
			bindEmailPresenter.attachView(MailVerifyCodePage.this);
			bindEmailPresenter.sendBindCode(accountId, bindingEmail);
		}else{
			passwordPresenter.attachView(MailVerifyCodePage.this);
			passwordPresenter.sendChangePwdCode(bindingEmail);
		}

		// The UI switches to the "code sent" state as soon as the request is issued, without
		// waiting for the server's reply.
		vercodeInput.setEnabled(true);
		sendCodeButton.setEnabled(false);
		sendCodeButton.setBackgroundResource(R.drawable.vsdk_button_bg_unenabled);

		// The tick loop is started only when it is idle. Starting it while a countdown was running
		// would add a second loop and make the count drop two seconds per second.
		if(countdownSeconds == 120) {
			countdownHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * 提交验证码
	 */
	private void submitVerifyCode() {

		String vercode = vercodeInput.getInputText();
		if(TextUtils.isEmpty(vercode)){
			CustomLog.Toast(context, R.string.vsdk_vercode_email_not_obtain);
			return;
		}

		String email = emailInput.getInputText();
		if(!bindingEmail.equals(email)){
			CustomLog.Toast(context, R.string.vsdk_vercode_email_inconsistent);
			return;
		}

		if(FlowType.BINDSECURITYEMAIL.equals(flowType)){
			if(!TextUtils.isEmpty(vercode)){
				bindEmailPresenter.attachView(MailVerifyCodePage.this);
				bindEmailPresenter.bindSecurityEmail(accountId, bindingEmail, vercode);
			}else{
				CustomLog.Toast(context, R.string.vsdk_first_get_vercode);
			}
		}else{
			// In the password flow a pending token from the dialog is required. It is cleared
			// once the code is checked, so a failed check can be submitted again.
			String userToken = dialog.getPendingToken();
			if(!TextUtils.isEmpty(userToken)){
				if(FlowType.BINDSECURITYEMAIL.equals(flowType)){
					bindEmailPresenter.attachView(MailVerifyCodePage.this);
					bindEmailPresenter.bindSecurityEmail(accountId, bindingEmail, vercode);
				}else{
					passwordPresenter.attachView(MailVerifyCodePage.this);
					passwordPresenter.checkChangePwdCode(vercode, userToken);
				}
			}else{
				CustomLog.Toast(context, R.string.vsdk_first_get_vercode);
			}
		}
	}

	/**
	 * 返回
	 */
	private void goBack() {
		// Both presenters are detached before leaving, so late results do not reach this page.
		passwordPresenter.detachView(MailVerifyCodePage.this);;
		bindEmailPresenter.detachView(MailVerifyCodePage.this);;

		// Saves the email before the content is switched, so it can be restored when the user
		// returns.
		loadData();
		if(FlowType.BINDSECURITYEMAIL.equals(flowType)){
			// The binding flow returns to the account-switch login page with the same account id
			// and auth key. Every other flow returns to the plain login page.
			dialog.showSwitchLogin(accountId, authKey, "");
		}else{
			dialog.showLogin();
		}
	}

	/**
	 * 事件分发
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch on the back image is also passed to the title view, so the base class's touch
		// handling runs for both views.
		if(backImageView == v) {
			super.onTouch(titleView, event);
		}
		return super.onTouch(v, event);
	}

	@Override
	public void onPresentError(int what, ErrorInfo error) {
		if(ErrorCodes.CODE_NO_RESPONSE == error.getState()){
			BlackLog.showLogE("response is null");
			CustomLog.Toast(context, R.string.vsdk_network_error);
		}else if(ErrorCodes.CODE_USER_CANCEL == error.getState()){
			BlackLog.showLogE("user cancel the task");
		}else{
			CustomLog.Toast(context, error.getMsg());
		}
		// After any error, a countdown with fewer than 10 seconds left is raised to 10. For
		// example, 3 becomes 10, which keeps the button disabled for about ten more seconds.
		if(countdownSeconds < 10) {
			countdownSeconds = 10;
		}
	}

	@Override
	public void onPresentSuccess(int what, BaseEntity.Response value) {
		BlackLog.showLogD("edit pwd successfully, so dismiss the dialog's content view");
		passwordPresenter.detachView(MailVerifyCodePage.this);
		bindEmailPresenter.detachView(MailVerifyCodePage.this);
		// The email is handed to the dialog before the response is handled. ModifyPasswordPage
		// later reads an email from the dialog with takeBindingEmail.
		dialog.setBindingEmail(bindingEmail);
		// The request type decides the cast. Login2 types carry a LoginResponse, and
		// AccountBinding types carry an AuthAccountResponse. Any other type gets only the detach
		// and the email handoff.
		if(Login2.TYPE_PASSWORD_CHANGED == what || Login2.TYPE_MAIL_CODE_CHECKED == what
				|| Login2.TYPE_MAIL_CODE_SENT == what) {
			Login2.LoginResponse response = (Login2.LoginResponse)value;
			dialog.handleChangePasswordResponse(response);
		}else if(AccountBinding.AuthAccountResponse.AUTHACCOUNT_TYPE_BIND_FLAG == what
				|| AccountBinding.AuthAccountResponse.AUTHACCOUNT_TYPE_SENDCODE_FLAG == what){
			AccountBinding.AuthAccountResponse response = (AccountBinding.AuthAccountResponse)value;
			dialog.handleAuthAccountResponse(response);
		}
	}

	/**
	 * Code elsewhere tests only for BINDSECURITYEMAIL, so RETRIEVEPWD is handled by the else
	 * branches.
	 */
	public enum FlowType{
		BINDSECURITYEMAIL, RETRIEVEPWD;
	}

}
