/*
 * Registration screen inside the login dialog: an email and password form with a terms checkbox.
 * Submitting validates both fields, requires the terms to be accepted, then asks the presenter to
 * register. On success the response goes to the dialog as user info; on error a toast is shown and
 * the form stays. The typed text and the last focused field are saved by loadData and restored by
 * bindListeners, so the form comes back filled when this screen is rebuilt.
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
import com.welnemex.sdk.core.api.AccountApi;
import com.welnemex.sdk.core.base.BaseView;
import com.welnemex.sdk.core.presenter.LoginPresent;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.core.ui.widget.ServiceTermView;
import com.welnemex.sdk.core.util.SdkUtils;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.core.common.ErrorCodes;

public class RegisterLayout extends BaseView implements
        ServiceTermView.OnTvClickListener,
        EditInputView.OnEtFocusChangeListener {
    private LoginDialog dialog;
    private LoginPresent registerTask;

    private EditInputView usernameInput;
    private EditInputView passwordInput;
    private Button signupBtn;
    private TextView loginTv;
    private ServiceTermView termView;

    /**
     * Input values saved when leaving the screen and restored on rebuild.
     */
    private String savedUsername;
    private String savedPassword;
    /**
     * Last field that gained focus: "username" or "pwd"; null before any focus.
     */
    private String focusedField;

    public RegisterLayout(LoginDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
    }

    @Override
    protected void attachPresenter() {
        // The presenter is created once and attached again on each call.
        if (registerTask == null) {
            registerTask = new LoginPresent(context);
        }
        registerTask.attachView(this);
    }

    @Override
    protected void initViews() {
        // Content view must be set before the views are looked up.
        dialog.setContentView(R.layout.vsdk_layout_register);
        loginTv = (TextView) dialog.findViewById(R.id.layout_register_login_tv);
        usernameInput = (EditInputView) dialog.findViewById(R.id.layout_register_username_eiv);
        passwordInput = (EditInputView) dialog.findViewById(R.id.layout_register_pwd_eiv);
        signupBtn = (Button) dialog.findViewById(R.id.layout_register_signup_btn);
        termView = (ServiceTermView) dialog.findViewById(R.id.layout_register_term_tsv);

        // Colour selectors give each text a different colour when pressed.
        loginTv.setTextColor(SelectorUtils.getColorSelector(activity, R.color.vsdk_title_unfocus_text_color, R.color.vsdk_theme_main));
        loginTv.setOnClickListener(this);
        usernameInput.setOnEtFocusChangeListener(this);
        passwordInput.setOnEtFocusChangeListener(this);
        signupBtn.setTextColor(SelectorUtils.getColorSelector(activity, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
        signupBtn.setOnClickListener(this);
        signupBtn.setOnTouchListener(this);
        termView.setOnTvClickListener(this);

        loginTv.setText(R.string.vsdk_login_tv_title);
        dialog.setTextResId(R.id.layout_register_register_tv, R.string.vsdk_register_tv_title);
        usernameInput.setInputHint(context.getString(R.string.vsdk_user_et_hint));
        passwordInput.setInputHint(context.getString(R.string.vsdk_password_et_hint));
        signupBtn.setText(R.string.vsdk_signup_button_content);
        // Restores the saved inputs and focus after the views are set up.
        bindListeners();
    }

    @Override
    protected void onCancelLoading() {
        registerTask.cancelTask(1);
    }

    @Override
    protected void bindListeners() {
        if (!TextUtils.isEmpty(savedUsername)) {
            usernameInput.setInputText(savedUsername);
        }
        // A saved password is put back as typed; setPwdOn is called only when there is none.
        if (!TextUtils.isEmpty(savedPassword)) {
            passwordInput.setInputText(savedPassword);
        } else {
            passwordInput.setPwdOn();
        }

        // Only "pwd" moves focus to the password field; null or "username" focuses the username.
        if ("pwd".equals(focusedField)) {
            passwordInput.requestEtFocus();
        } else {
            // username will be used for every default field
            usernameInput.requestEtFocus();
        }
    }

    @Override
    protected void loadData() {
        // Called by switchToLogin before leaving, so the inputs survive the switch.
        savedUsername = usernameInput.getInputText();
        savedPassword = passwordInput.getInputText();
    }

    @Override
    public void onClick(View v) {
        if (loginTv == v) {
            switchToLogin();
        } else if (signupBtn == v) {
            submit();
        }
    }

    @Override
    public void onEtFocusChange(View v, boolean hasFocus) {
        // Only gaining focus is recorded; losing focus keeps the previous value.
        if (usernameInput == v) {
            if (hasFocus) {
                focusedField = "username";
            }
        } else if (passwordInput == v) {
            if (hasFocus) {
                focusedField = "pwd";
            }
        }
    }

    private boolean validateInputs(String account, String password) {
        // The && stops at the first failure, so an invalid email shows only the email toast and
        // the password is not checked.
        return checkEmail(account) && checkPassword(password);
    }

    private boolean checkPassword(String password) {
        // The check uses the trimmed text, while submit sends the text as entered.
        boolean passwordValid = SdkUtils.isValidPassword(password.trim());
        if (!passwordValid) {
            CustomLog.Toast(context, R.string.vsdk_login_password_format_error);
        }
        return passwordValid;
    }

    private boolean checkEmail(String email) {
        boolean emailValid = SdkUtils.isValidEmail(email.trim());
        if (!emailValid) {
            CustomLog.Toast(context, R.string.vsdk_login_email_format_error);
        }
        return emailValid;
    }

    private void submit() {
        String username = usernameInput.getInputText();
        String pwd = passwordInput.getInputText();
        if (validateInputs(username, pwd)) {
            // Valid input still needs the terms to be ticked before any request is sent.
            if (termView.isTermIvClicked()) {
                registerTask.sdkRegister(username, pwd);
            } else {
                CustomLog.Toast(context, R.string.vsdk_read_accepted_terms);
            }
        }
    }

    private void switchToLogin() {
        // Detaches from the presenter and saves the inputs before showing the login screen.
        registerTask.detachView(this);
        loadData();
        dialog.showLogin();
    }

    @Override
    public void onPresentError(int errorId, ErrorInfo errorInfo) {
        // Errors only show a toast or log; the form stays so the user can try again.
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
    public void onPresentSuccess(int successId, BaseEntity.Response response) {
        BlackLog.showLogD("register successfully, so dismiss the dialog");
        registerTask.detachView(this);
        // The response is treated as a user-info response and handed to the dialog.
        dialog.handleUserInfo((AccountApi.UserInfoResponse) response);
    }

    @Override
    public void onTvClick(View v) {
        // Any click on the terms text passes the term view to the dialog to handle.
        dialog.bindServiceTerm(termView);
    }
}
